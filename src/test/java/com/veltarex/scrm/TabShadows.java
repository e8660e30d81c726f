/*
 * Empty @Implements classes take the place of Robolectric's shadows, so the framework's own tab
 * methods run. Two methods are overridden: getParent reads the real mParent field, and the SDK
 * sandbox check always answers false. The shadow chain runs TabActivity, ActivityGroup, Activity,
 * so ParentActivity's getParent also applies to the tab host activity.
 */
package com.veltarex.scrm;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's own shadows of TabActivity, ActivityGroup, TabHost and TabSpec are fakes that start no
 * child activity. These empty shadows replace them so the framework's real code runs MainActivity's tabs.
 */
public class TabShadows {

    /**
     * Extends RealActivityGroup in the same order as the framework class hierarchy, so a
     * TabActivity gets the group's and ParentActivity's behaviour.
     */
    @Implements(TabActivity.class)
    public static class RealTabActivity extends RealActivityGroup {
    }

    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends ParentActivity {
    }

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /**
     * Reports every intent as not an SDK sandbox activity intent.
     */
    @Implements(SdkSandboxActivityAuthority.class)
    public static class NoSdkSandbox {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }

    /** A tab's child activity finds its host through the real mParent. */
    @Implements(Activity.class)
    public static class ParentActivity extends ShadowActivity {
        @RealObject
        private Activity real;

        @Implementation
        @Override
        protected Activity getParent() {
            // The field is read by reflection on every call, so the result is whatever the
            // framework set when the child activity was attached.
            return ReflectionHelpers.getField(real, "mParent");
        }
    }
}
