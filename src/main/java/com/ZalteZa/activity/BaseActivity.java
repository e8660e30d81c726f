/*
 * Screen base class that colours the status bar through StatusBarUtil right after the framework's
 * onCreate.
 */
package com.ZalteZa.activity;

import android.app.Activity;
import android.os.Bundle;

import com.veltarex.scrm.R;
import com.veltarex.scrm.Utils.StatusBarUtil;

/**
 * Base of the app's screens: colours the status bar with getStatusBarColor(), dark icons on white.
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This call happens before a subclass's own onCreate body runs, so an override of
        // getStatusBarColor must not depend on state set there.
        StatusBarUtil.setScreenStatusBar(this, getStatusBarColor());
    }

    /** The status bar colour of this screen; screens override it. */
    public int getStatusBarColor() {
        return getResources().getColor(R.color.che_color);
    }
}
