/*
 * Base for app tests run under Robolectric: each test drives the real activities from the
 * launcher, following every started intent by hand and waiting on the main looper for network
 * answers. The server starts once per class, and its data is reset before every test along with
 * static app state, storage and permission grants. After each test, request threads are joined so
 * their answers do not spill into the next test.
 */
package com.veltarex.scrm;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.ZalteZa.model.BaseModel;
import com.veltarex.scrm.Activity.MainActivity;
import com.veltarex.scrm.Activity.SigninActivity;
import com.veltarex.scrm.Activity.SplashActivity;
import com.veltarex.stub.StoreServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs the app from its launcher against the stand-in store server, which every test starts from
 * its initial data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Credentials that signIn() uses when none are given; they must match an account in the
     * server's initial data.
     */
    public static final String ACCOUNT = "zhangwei";
    public static final String PASSWORD = "123456";

    /**
     * Every activity this class built, kept so next() can destroy those that finished. Because the
     * list is static, it is cleared before each test.
     */
    private static final List<ActivityController<?>> CONTROLLERS = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        StoreServer.ensureStarted();
    }

    @Before
    public void freshState() {
        StoreServer.reset();
        CONTROLLERS.clear();
        // A static flag in SplashActivity, reset here because it would otherwise carry over from
        // the previous test in the same process.
        SplashActivity.isClick = false;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Granted up front so permission checks pass without a system dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET, // normal ones: granted at install
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.VIBRATE);
    }

    /** Lets requests still under way answer now, before the next test's looper would get them. */
    @After
    public void finishRequests() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (BaseModel.REQUEST_THREAD.equals(thread.getName())) {
                // Waits up to 15 s per thread; a thread still running after that is left running.
                thread.join(15000);
            }
        }
    }

    /** Starts the app from SplashActivity and returns the screen it moves on to. */
    protected static Activity launch() {
        return next(start(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)));
    }

    /** Creates and resumes the activity that was started last, as the system would. */
    protected static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Intents without a component are skipped, so only explicit activity starts count.
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(from).getNextStartedActivity(); // the system's permission request
        }
        assertNotNull("no activity started by " + from.getClass().getSimpleName(), intent);
        // Iterates over a copy because finished controllers are removed from CONTROLLERS inside
        // the loop.
        for (ActivityController<?> controller : new ArrayList<>(CONTROLLERS)) {
            if (controller.get().isFinishing()) { // the system destroys what has finished
                CONTROLLERS.remove(controller);
                controller.destroy();
            }
        }
        return start(intent);
    }

    protected static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            CONTROLLERS.add(controller);
            // setup() takes the new activity through create, start, post-create, resume and
            // visible, as a real launch would.
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds (answers from the server come back there). */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                // Each round runs the queued main-looper tasks and then checks the condition,
                // giving up after 15 s. The timeout's AssertionError is an Error, so it passes the
                // catch unchanged, while exceptions thrown by the condition are wrapped in
                // AssertionErrors.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                assertTrue("timed out", System.currentTimeMillis() < end);
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected static void agreeConsent() {
        // Clears the first-run flag, so that launch() leads to the sign-in screen.
        RuntimeEnvironment.getApplication().getSharedPreferences("user_info", 0).edit()
                .putBoolean("FIRST", false).commit();
    }

    /** Signs in through the sign-in screen and returns the main tabs that the splash opens. */
    protected static MainActivity signIn(String account, String password) {
        agreeConsent();
        final Activity signin = launch();
        assertTrue(signin instanceof SigninActivity);
        ((EditText) signin.findViewById(R.id.et_mobile)).setText(account);
        ((EditText) signin.findViewById(R.id.et_verify_code)).setText(password);
        signin.findViewById(R.id.btn_login).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return signin.isFinishing();
            }
        });
        // Sign-in finishes into the splash screen, which then opens the main tabs, hence the two
        // next() calls.
        return (MainActivity) next(next(signin));
    }

    protected static MainActivity signIn() {
        return signIn(ACCOUNT, PASSWORD);
    }
}
