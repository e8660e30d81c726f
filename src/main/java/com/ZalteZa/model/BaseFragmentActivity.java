/*
 * The FragmentActivity counterpart of BaseActivity: the same status bar colouring, with the colour
 * taken from an overridable getStatusBarColor.
 */
package com.ZalteZa.model;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.veltarex.scrm.R;
import com.veltarex.scrm.Utils.StatusBarUtil;

/**
 * Base of the screens that hold support fragments: colours the status bar like BaseActivity.
 */
public class BaseFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setScreenStatusBar(this, getStatusBarColor());
    }

    /**
     * Overrides are called during onCreate, before the subclass body runs, so they must not need
     * that body's state.
     */
    public int getStatusBarColor() {
        return getResources().getColor(R.color.che_color);
    }
}
