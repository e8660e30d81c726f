/*
 * Sends the user to the main tabs or to sign-in, depending on the stored login, and closes itself
 * at once. A static flag makes sure only one splash moves on.
 */
package com.veltarex.scrm.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.veltarex.scrm.Model.UserModel;

/**
 * The launcher: moves on to the main tabs when signed in, else to sign-in, and closes.
 */
public class SplashActivity extends Activity {
    /**
     * Set from the moment a splash moves on until it closes, so it moves on only once; the screens
     * clear it before sending the user back through the splash.
     */
    public static boolean isClick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isClick) {
            isClick = true;
            Class<?> next = UserModel.getInstance(this).isLogin() ? MainActivity.class : SigninActivity.class;
            startActivity(new Intent(this, next));
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Clearing the flag here lets the next launch move on again.
        isClick = false;
        super.onDestroy();
    }
}
