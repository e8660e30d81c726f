/*
 * Checks that startup installed ZhuanApp as the app instance and CrashHandler as the default
 * uncaught-exception handler, then which screen launch reaches before and after a sign-in.
 */
package com.veltarex.scrm;

import static org.junit.Assert.assertTrue;

import com.ZalteZa.ZalteZaApp;
import com.veltarex.scrm.Activity.MainActivity;
import com.veltarex.scrm.Activity.SigninActivity;
import com.veltarex.scrm.Model.UserModel;

import org.junit.Test;

/** The launcher opens sign-in when logged out and the main tabs when logged in. */
public class StartTest extends AppTestBase {

    @Test
    public void loggedOutStartOpensSignIn() {
        assertTrue(ZalteZaApp.getInstance() instanceof ZhuanApp);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertTrue(launch() instanceof SigninActivity);
    }

    @Test
    public void loggedInStartOpensMainTabs() {
        // Finishing the main activity keeps the login state, so the next launch goes straight to
        // the tabs.
        signIn().finish();
        assertTrue(UserModel.getInstance(ZalteZaApp.getInstance()).isLogin());
        assertTrue(launch() instanceof MainActivity);
    }
}
