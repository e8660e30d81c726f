/*
 * Tests the home tab reached after sign-in: the store shown and the store picker; the pages opened
 * by banners, menu, tips and the message entry; pull to refresh and the logged-out guard; the
 * one-store layout with its double-back exit; and pushed messages. Each test first waits through
 * home() for the home data to load. Started screens are read through nextStarted(), which skips
 * intents without a component.
 */
package com.veltarex.scrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.ZalteZa.activity.WebViewActivity;
import com.minovel.plate.PlateActivity;
import com.minovel.vin.VinActivity;
import com.sunfusheng.marqueeview.MarqueeView;
import com.veltarex.scrm.Activity.IndexActivity;
import com.veltarex.scrm.Activity.MainActivity;
import com.veltarex.scrm.Activity.MessageActivity;
import com.veltarex.scrm.Activity.ScanCodeActivity;
import com.veltarex.scrm.Activity.SigninActivity;
import com.veltarex.scrm.Model.HomeModel;
import com.veltarex.scrm.Model.UserModel;
import com.veltarex.stub.StoreServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class HomeTest extends AppTestBase {
    /**
     * The base of every page URL the tests expect, so an opened page is compared as HOST plus its
     * path.
     */
    private static final String HOST = StoreServer.HOST;

    /** The home tab shows the current store's data, and the picker switches store and reloads. */
    @Test
    public void homeShowsStoreAndPickerSwitchesStore() {
        final IndexActivity home = home(signIn());
        TextView title = home.findViewById(R.id.home_title);
        assertEquals("维泰汽车服务（朝阳店）", title.getText().toString());
        // The arrow shows because this account has more than one store.
        assertEquals(View.VISIBLE, home.findViewById(R.id.arrow).getVisibility());
        assertEquals("[今日, 本月]", tabs(home));
        // The banner view's first child is its ViewPager, whose adapter count is the number of
        // banners: three in the initial data.
        assertEquals(3, ((ViewPager) ((ViewGroup) home.findViewById(R.id.banner_viewpager)).getChildAt(0))
                .getAdapter().getCount());
        // The unread badge appears only after the message count arrives, hence the wait.
        waitFor(visible(home, R.id.unread_message_num));

        View popview = home.findViewById(R.id.popview);
        // Tapping the title toggles the picker panel open; choosing an item closes it.
        home.findViewById(R.id.home_title_ll).performClick();
        assertEquals(View.VISIBLE, popview.getVisibility());
        ListView stores = popview.findViewById(R.id.list);
        // Clicks position 1, the second store. The title, the saved default store id and the
        // reloaded sections all follow that choice.
        stores.performItemClick(stores.getAdapter().getView(1, null, stores), 1, 1);
        assertEquals(View.GONE, popview.getVisibility());
        assertEquals("维泰汽车服务（海淀店）", title.getText().toString());
        assertEquals("12", UserModel.getDefault_store_id());
        // The reload is asynchronous: once the second store's data arrives, the tabs grow to
        // three, the menu shrinks to two items and the tips to one.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return tabs(home).equals("[今日, 本周, 本月]") && menu(home).getAdapter().getCount() == 2
                        && marquee(home).getChildCount() == 1;
            }
        });
        assertEquals("海淀店本月新客占比35%，可推送开业优惠", ((TextView) marquee(home).getChildAt(0)).getText().toString());
    }

    /** Banners, menu items, tips, "more" and the message entry open their pages or the scanner. */
    @Test
    public void homeItemsOpenTheirPages() {
        IndexActivity home = home(signIn());
        ViewPager banners = (ViewPager) ((ViewGroup) home.findViewById(R.id.banner_viewpager)).getChildAt(0);
        // Drops the intents started during sign-in, so nextStarted() sees only what the clicks
        // below start.
        clearStarted();
        banners.getChildAt(0).performClick();
        assertEquals(HOST + "mmalls/activity_summer.html", page());

        GridView menu = menu(home);
        List<View> items = new ArrayList<>();
        // Builds each menu item view from the adapter, as the grid would, so its title, red dot
        // and click can be checked.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            items.add(menu.getAdapter().getView(i, null, menu));
        }
        assertEquals("预约单", ((TextView) items.get(1).findViewById(R.id.tvItemTitle)).getText().toString());
        assertEquals(View.VISIBLE, items.get(1).findViewById(R.id.isreddot).getVisibility());
        assertEquals(View.GONE, items.get(0).findViewById(R.id.isreddot).getVisibility());
        items.get(1).performClick();
        Intent page = nextStarted();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(HOST + "mmalls/booking.html", page.getStringExtra("weburl"));
        // The opened page also receives the menu item's JSON, which carries the item's title.
        assertTrue(page.getStringExtra("menu").contains("\"url_title\":\"预约单\""));
        items.get(3).performClick();
        assertEquals(VinActivity.class.getName(), screen());
        // Items 3 and 4 open native screens, the VIN screen and the code scanner, instead of a web
        // page.
        items.get(4).performClick();
        Intent scan = nextStarted();
        assertEquals(ScanCodeActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(1005, scan.getIntExtra("requestCode", 0));

        waitFor(visible(home, R.id.ll_marquee));
        // Tips scroll once they are shown; tapping one opens its page, and "more" opens the tips
        // list.
        assertTrue(marquee(home).isFlipping());
        marquee(home).getChildAt(0).performClick();
        assertEquals(HOST + "mmalls/remind.html", page());
        home.findViewById(R.id.marqueeMore).performClick();
        assertEquals(HOST + "mmalls/ai_tips.html", page());
        home.findViewById(R.id.tomessage).performClick();
        assertEquals(MessageActivity.class.getName(), screen());
    }

    /** Pull to refresh reloads from the server (badge and tabs follow it); logged out, home sends to sign-in. */
    @Test
    @SuppressWarnings("unchecked")
    public void pullToRefreshFollowsServerAndLoggedOutGuard() {
        final IndexActivity home = home(signIn());
        Instrumentation in = ShadowInstrumentation.getInstrumentation();
        waitFor(visible(home, R.id.unread_message_num));
        // Edits the server's data while holding StoreServer's class lock. Every message becomes
        // read, with 0L + 1 boxing to a Long rather than an Integer, and the first store's first
        // tab gets a new name.
        synchronized (StoreServer.class) {
            for (Object m : (List<Object>) StoreServer.data().get("messages")) {
                ((Map<String, Object>) m).put("is_read", 0L + 1);
            }
            Map<String, Object> store = ((List<Map<String, Object>>) StoreServer.data().get("stores")).get(0);
            ((List<Map<String, Object>>) store.get("statistics")).get(0).put("tab_name", "昨日");
        }
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipeLayout);
        // No touch gesture is available here, so the refresh listener is read from
        // SwipeRefreshLayout's private mListener field and called directly.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        // Advances the main looper's clock by 600 ms so delayed tasks run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return tabs(home).equals("[昨日, 本月]")
                        && home.findViewById(R.id.unread_message_num).getVisibility() == View.GONE;
            }
        });

        // After logout, the next resume of home starts the sign-in screen and finishes home.
        UserModel.getInstance(home).logout();
        clearStarted();
        // Pausing and resuming through instrumentation runs the lifecycle callbacks without
        // rebuilding the activity.
        in.callActivityOnPause(home);
        in.callActivityOnResume(home);
        assertEquals(SigninActivity.class.getName(), screen());
        assertTrue(home.isFinishing());
    }

    /** A one-store user gets no picker and no empty sections, with no storage mounted too; back twice exits. */
    @Test
    public void oneStoreUserAndBackTwiceExits() {
        // No mounted external storage, to show that home still loads for this account.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        final IndexActivity home = home(signIn("lina", "654321"));
        assertEquals("维泰汽车服务（通州店）", ((TextView) home.findViewById(R.id.home_title)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.arrow).getVisibility());
        // With only one store, tapping the title opens nothing.
        home.findViewById(R.id.home_title_ll).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.popview).getVisibility());
        // Banners and tabs are hidden, rather than shown empty, when the store has none.
        assertEquals(View.GONE, home.findViewById(R.id.banner_viewpager).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.tab_layout_id).getVisibility());
        assertEquals(1, menu(home).getAdapter().getCount());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press shows the exit hint and is consumed instead of leaving.
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // After 3.1 s the first press no longer counts, so the next press only shows the hint
        // again. The third press, right after that, finishes home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(home.isFinishing());
    }

    /** A pushed message opens its page while home is in front; a stored message_url opens once. */
    @Test
    public void pushedMessageOpensItsPage() {
        IndexActivity home = home(signIn());
        Instrumentation in = ShadowInstrumentation.getInstrumentation();
        clearStarted();
        // Home is in front, so each push reaches it through the local broadcast and opens at once;
        // extras without h5 start nothing.
        push("{\"h5\":{\"content_url\":\"" + HOST + "mmalls/booking.html\"}}");
        assertEquals(HOST + "mmalls/booking.html", page());
        push("{\"type\":1}");
        assertNull(nextStarted());
        push("{\"h5\":{\"content_url\":\"veltarex://scancpai.html\"}}");
        assertEquals(PlateActivity.class.getName(), screen());
        push("{\"h5\":{\"content_url\":\"veltarex://scancode.html\"}}");
        assertEquals(1005, nextStarted().getIntExtra("requestCode", 0));

        // While home is paused, the push is only saved as message_url. The next resume opens it
        // once, so a second resume starts nothing.
        in.callActivityOnPause(home);
        push("{\"h5\":{\"content_url\":\"" + HOST + "mmalls/orders.html\"}}");
        assertNull(nextStarted());
        in.callActivityOnResume(home);
        assertEquals(HOST + "mmalls/orders.html", page());
        in.callActivityOnPause(home);
        in.callActivityOnResume(home);
        assertNull(nextStarted());

        // A stored message_url also opens on a new intent, again only once.
        home.getSharedPreferences("user_info", 0).edit().putString("message_url", HOST + "mmalls/remind.html").commit();
        in.callActivityOnNewIntent(home, new Intent());
        assertEquals(HOST + "mmalls/remind.html", page());
        in.callActivityOnNewIntent(home, new Intent());
        assertNull(nextStarted());
    }

    private static IndexActivity home(MainActivity main) {
        // The main tabs host the home tab as their current activity; this waits until HomeModel
        // holds both home_data and aiResponse.
        final IndexActivity home = (IndexActivity) main.getCurrentActivity();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return HomeModel.getInstance(home).home_data != null
                        && HomeModel.getInstance(home).aiResponse != null;
            }
        });
        return home;
    }

    private static void push(String extras) {
        Application app = RuntimeEnvironment.getApplication();
        // Idling afterwards runs the broadcast's receiver and then the local delivery that
        // PushMessageReceiver posts.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_TITLE, "预约提醒").putExtra(JPushInterface.EXTRA_MESSAGE, "新的预约")
                .putExtra(JPushInterface.EXTRA_EXTRA, extras));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String tabs(Activity home) {
        TabLayout layout = home.findViewById(R.id.tab_layout_id);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < layout.getTabCount(); i++) {
            names.add(String.valueOf(layout.getTabAt(i).getText()));
        }
        // Tab texts as one list string, for example [A, B] for two tabs, so they can be compared
        // in a single line.
        return names.toString();
    }

    private static GridView menu(Activity home) {
        return home.findViewById(R.id.menuGridView);
    }

    private static MarqueeView<?> marquee(Activity home) {
        return home.findViewById(R.id.marqueeView);
    }

    private static Callable<Boolean> visible(final Activity home, final int id) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return home.findViewById(id).getVisibility() == View.VISIBLE;
            }
        };
    }

    private static void clearStarted() {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    private static String page() {
        return nextStarted().getStringExtra("weburl");
    }

    private static String screen() {
        return nextStarted().getComponent().getClassName();
    }

    private static Intent nextStarted() {
        // Skips intents without a component and returns null once none are left.
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }
}
