/*
 * Drives the signed-in main tab screen under Robolectric and checks views, stored preferences and
 * the intents that clicks start. Each test starts from signIn() and then reaches screens through
 * the tab host or by relaunching. Between steps, the server data map from StoreServer.data() is
 * edited in place, so the next load sees different stores, ads or versions. Helpers click through
 * the guide banner page by page, pick a store from the home title list, and find the update dialog
 * among the dialogs Robolectric has shown. The guide and popup checks depend on state kept in
 * preferences across launches.
 */
package com.veltarex.scrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.ZalteZa.activity.WebViewActivity;
import com.minovel.plate.PlateActivity;
import com.minovel.vin.VinActivity;
import com.veltarex.scrm.Activity.IndexActivity;
import com.veltarex.scrm.Activity.MainActivity;
import com.veltarex.scrm.Activity.ProfileActivity;
import com.veltarex.scrm.Activity.ToolsActivity;
import com.veltarex.scrm.Model.HomeModel;
import com.veltarex.scrm.Model.UserModel;
import com.vondear.rxtool.RxSPTool;
import com.veltarex.stub.StoreServer;

import org.junit.Test;
import org.lzh.framework.updatepluginlib.UpdateConfig;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;
import java.util.Map;

public class MainTabsTest extends AppTestBase {

    /** Three tabs, one highlighted title, switched by click and by onNewIntent "tab". */
    @Test
    public void tabsShowAndSwitch() {
        MainActivity main = signIn();
        assertEquals(3, main.getTabWidget().getTabCount());
        assertTitles(main, 0, "首页");
        assertTrue(main.getCurrentActivity() instanceof IndexActivity);
        main.getTabWidget().getChildTabViewAt(1).performClick();
        assertTitles(main, 1, "工具");
        assertTrue(main.getCurrentActivity() instanceof ToolsActivity);
        // startActivity(main, 2) only records an intent on the shadow. Handing that intent to
        // onNewIntent by reflection replays how an already running main screen receives a tab
        // request, here for tab index 2.
        MainActivity.startActivity(main, 2);
        Intent intent = shadowOf((Activity) main).getNextStartedActivity();
        ReflectionHelpers.callInstanceMethod(main, "onNewIntent", ClassParameter.from(Intent.class, intent));
        assertTitles(main, 2, "我的");
        assertTrue(main.getCurrentActivity() instanceof ProfileActivity);
    }

    /** After an upgrade the six guide pages show, a click advances, the last stores the version and closes. */
    @Test
    public void upgradeGuideShowsOnceAfterUpgrade() {
        MainActivity main = signIn();
        BGABanner banner = main.findViewById(R.id.banner_guide_content);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(6, banner.getItemCount());
        finishGuide(main);
        assertEquals(View.GONE, banner.getVisibility());
        // Dismissing the last guide page stores 330 under oldVersionCode, so later launches keep
        // the guide hidden. Lowering the stored value to 329 makes the next launch show it again.
        assertEquals(330, RxSPTool.getInt(main, "oldVersionCode"));
        assertEquals(View.GONE, launch().findViewById(R.id.banner_guide_content).getVisibility());
        RxSPTool.putInt(main, "oldVersionCode", 329);
        assertEquals(View.VISIBLE, launch().findViewById(R.id.banner_guide_content).getVisibility());
    }

    /** The popup ad shows once per ad and user, its click opens its page, close hides, no image shows nothing. */
    @Test
    @SuppressWarnings("unchecked")
    public void popupAdShowsOncePerAdAndUser() {
        MainActivity main = signIn();
        final HomeModel home = HomeModel.getInstance(main);
        waitFor(() -> home.home_data != null);
        // Store row 1 has an empty popup image. Waiting until the loaded home data reflects that
        // proves the switch finished before the guide is dismissed and the popup is checked.
        pickStore(main, 1);
        waitFor(() -> home.home_data.popup_ad.image.isEmpty());
        finishGuide(main);
        assertEquals(View.GONE, main.findViewById(R.id.popup_ad).getVisibility());
        pickStore(main, 0);
        waitFor(() -> !home.home_data.popup_ad.image.isEmpty());
        // A fresh launch is needed for store 0's ad to be evaluated. Clicking the ad opens its
        // page and hides the popup, and the next launch keeps it hidden for the same ad and user.
        main = (MainActivity) launch();
        assertEquals(View.VISIBLE, main.findViewById(R.id.popup_ad).getVisibility());
        main.findViewById(R.id.ad_image).performClick();
        Intent page = shadowOf((Activity) main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(StoreServer.HOST + "mmalls/activity_summer.html", page.getStringExtra(WebViewActivity.WEBURL));
        assertEquals(View.GONE, main.findViewById(R.id.popup_ad).getVisibility());
        assertEquals(View.GONE, launch().findViewById(R.id.popup_ad).getVisibility());

        // Copying store 0's ad into the entry at index 2 gives the second account, signed in after
        // logout, the same ad. It must show again because the once-only record is kept per user.
        List<Map<String, Object>> stores = (List<Map<String, Object>>) StoreServer.data().get("stores");
        stores.get(2).put("popup_ad", stores.get(0).get("popup_ad"));
        UserModel.getInstance(main).manualLogout();
        signIn("lina", "654321");
        waitFor(() -> home.home_data != null);
        main = (MainActivity) launch();
        assertEquals(View.VISIBLE, main.findViewById(R.id.popup_ad).getVisibility());
        main.findViewById(R.id.close_ad).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.popup_ad).getVisibility());
    }

    /** A newer version on the server shows the update dialog, which downloads and installs; the same one does not. */
    @Test
    @SuppressWarnings("unchecked")
    public void newerVersionShowsUpdateDialog() {
        MainActivity main = signIn();
        // The startup update check runs in the background. Waiting for UpdateConfig's private busy
        // flag to clear ensures the check against the unchanged server version has finished
        // without a dialog before the version is raised to 331.
        waitFor(() -> !(Boolean) ReflectionHelpers.getField(UpdateConfig.getConfig(), "busy"));
        assertNull(updateDialog());
        ((Map<String, Object>) StoreServer.data().get("version")).put("version", 331);
        launch();
        waitFor(() -> updateDialog() != null);
        AlertDialog dialog = updateDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("新增VIN识别入口"));
        // The positive button starts the download. The install intent is started from the
        // application context, so it is read from the application's shadow rather than the
        // activity's.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final Application app = RuntimeEnvironment.getApplication();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("update_331.apk"));
    }

    /** The tools tab opens the VIN and the plate scanner. */
    @Test
    public void toolsTabOpensScanners() {
        MainActivity main = signIn();
        main.getTabHost().setCurrentTab(1);
        Activity tools = main.getCurrentActivity();
        tools.findViewById(R.id.tools_vin).performClick();
        assertTrue(next(tools) instanceof VinActivity);
        tools.findViewById(R.id.tools_plate).performClick();
        assertTrue(next(tools) instanceof PlateActivity);
    }

    /**
     * Checks three things: tab index current is selected, only its title uses the pressed color
     * while the other two use the normal color, and its title reads text. The loop bound 3 matches
     * the tab count asserted in tabsShowAndSwitch.
     */
    private static void assertTitles(MainActivity main, int current, String text) {
        assertEquals(current, main.getTabHost().getCurrentTab());
        for (int i = 0; i < 3; i++) {
            TextView title = main.getTabWidget().getChildTabViewAt(i).findViewById(R.id.ivTabTitle);
            int color = main.getResources().getColor(i == current ? R.color.main_tab_title_pressed : R.color.main_tab_title_normal);
            assertEquals(color, title.getCurrentTextColor());
        }
        assertEquals(text, ((TextView) main.getTabWidget().getChildTabViewAt(current).findViewById(R.id.ivTabTitle)).getText());
    }

    /**
     * ViewPager keeps its children in an order unrelated to their page position. So for each of
     * the six items, the child whose private LayoutParams position matches is found by reflection
     * and clicked. The per-step getCurrentItem check proves each click advanced by exactly one.
     * The click on item 5 does not advance, so the pager ends on 5.
     */
    private static void finishGuide(MainActivity main) {
        ViewPager pager = (ViewPager) ((BGABanner) main.findViewById(R.id.banner_guide_content)).getChildAt(0);
        for (int item = 0; item < 6; item++) {
            assertEquals(item, pager.getCurrentItem());
            for (int i = 0; i < pager.getChildCount(); i++) {
                View page = pager.getChildAt(i);
                if ((int) ReflectionHelpers.getField(page.getLayoutParams(), "position") == item) {
                    page.performClick();
                    break;
                }
            }
        }
        assertEquals(5, pager.getCurrentItem());
    }

    private static void pickStore(MainActivity main, int row) {
        // Hosted tab activities are looked up in the LocalActivityManager by the tab_title_1
        // string used as the tab's id. Clicking the home title opens the store list. The row view
        // is built from the adapter, with row passed as both position and id.
        Activity index = main.getLocalActivityManager().getActivity(main.getString(R.string.tab_title_1));
        index.findViewById(R.id.home_title_ll).performClick();
        ListView list = index.findViewById(R.id.list);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    private static AlertDialog updateDialog() {
        // Returns the first showing AlertDialog whose title starts with the new-version prefix, or
        // null if none does. String.valueOf turns a missing title into the text "null", so the
        // prefix test never throws.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()
                    && String.valueOf(shadowOf((AlertDialog) d).getTitle()).startsWith("发现新版本")) {
                return (AlertDialog) d;
            }
        }
        return null;
    }
}
