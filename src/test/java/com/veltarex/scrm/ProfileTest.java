/*
 * Exercises the profile tab and the screens it opens: the message list, user header, menus, avatar
 * upload, logout and password change. All run against the in-process StoreServer, whose data lists
 * are edited between steps. Every test begins from profile(), which signs in, waits for home data
 * and switches to tab 2. Because Robolectric's main looper is paused, helpers advance it
 * explicitly: click() and idle() run pending tasks, pull() fires the swipe-refresh callback
 * directly, and settle() polls until refreshing stops. List rows are taken straight from the
 * adapter; row() shifts indexes past one header, so -1 means the header and the menu-row count
 * means the footer.
 */
package com.veltarex.scrm;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ZalteZa.activity.WebViewActivity;
import com.veltarex.scrm.Activity.EditPasswordActivity;
import com.veltarex.scrm.Activity.MainActivity;
import com.veltarex.scrm.Activity.SigninActivity;
import com.veltarex.scrm.Activity.SplashActivity;
import com.veltarex.scrm.Model.HomeModel;
import com.veltarex.scrm.Model.MessageModel;
import com.veltarex.scrm.Model.UserModel;
import com.veltarex.stub.StoreServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class ProfileTest extends AppTestBase {

    /** Messages. */
    @Test
    public void messagesListRefreshClearAndEmptyState() throws Exception {
        Activity profile = profile();
        // Waits until the message model holds the server's three messages, so the list opened next
        // is populated immediately.
        waitFor(() -> MessageModel.getMessages().size() == 3);
        click(profile.findViewById(R.id.tomessage));
        Activity messages = next(profile);
        ListView list = messages.findViewById(R.id.message_listview);
        View empty = messages.findViewById(R.id.nomessage);
        assertEquals("预约提醒,系统通知,订单完成,", texts(list, R.id.message_title));
        settle(messages);
        assertEquals(View.GONE, empty.getVisibility());
        // The clear action asks for confirmation. Declining keeps all three rows, and accepting
        // empties only the local list. The server list stays intact, as the later remove(0) on it
        // shows.
        click(messages.findViewById(R.id.top_view_right_text));
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.findViewById(R.id.no));
        assertFalse(dialog.isShowing());
        assertEquals(3, list.getAdapter().getCount());
        click(messages.findViewById(R.id.top_view_right_text));
        click(dialog.findViewById(R.id.yes));
        assertEquals(0, list.getAdapter().getCount());
        data("messages").remove(0);
        pull(messages);
        assertEquals("系统通知,订单完成,", texts(list, R.id.message_title));
        assertEquals(View.GONE, empty.getVisibility());
        // With the server list emptied, the refresh yields no rows and the empty placeholder
        // becomes visible.
        data("messages").clear();
        pull(messages);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    /** Profile. */
    @Test
    public void profileShowsUserMenusWeatherAndVersion() throws Exception {
        Activity profile = profile();
        MainActivity main = (MainActivity) profile.getParent();
        waitFor(() -> MessageModel.getUnreadMessageNum() == 2);
        ListView list = profile.findViewById(R.id.profile_listview);
        // Index -1 maps to adapter position 0, the header, which holds the greeting, account and
        // avatar.
        TextView name = (TextView) row(list, -1).findViewById(R.id.tv_name);
        TimeZone zone = TimeZone.getDefault();
        try {
            // Each pair is a local time and the greeting prefix expected at that time. The pairs
            // sit on both sides of each boundary: 0500 still gives the evening greeting while 0501
            // gives the morning one, and 1800 and 1801 differ the same way.
            for (String[] at : new String[][]{{"0500", "晚上"}, {"0501", "早上"}, {"1200", "早上"}, {"1300", "中午"},
                    {"1800", "下午"}, {"1801", "晚上"}}) {
                clock(at[0]);
                // Leaving and re-entering tab 2 makes the profile recompute its greeting under the
                // new clock.
                main.getTabHost().setCurrentTab(0);
                main.getTabHost().setCurrentTab(2);
                assertEquals(at[1] + "好，张伟", name.getText().toString());
            }
        } finally {
            // clock() changes the default zone for the whole JVM, so it is restored even if an
            // assertion fails.
            TimeZone.setDefault(zone);
        }
        assertEquals("帐号：13800000001", ((TextView) row(list, -1).findViewById(R.id.tv_mobile)).getText().toString());
        StringBuilder menus = new StringBuilder();
        // Each menu row is encoded as an optional ^ for a visible gap above it, then its title,
        // then * for a visible badge, then _ when its divider is gone. One string thus captures
        // grouping, badges and dividers.
        for (View row : rows(list)) {
            menus.append(row.findViewById(R.id.menu_gap).getVisibility() == View.VISIBLE ? "^" : "")
                    .append(((TextView) row.findViewById(R.id.menu_title)).getText())
                    .append(row.findViewById(R.id.menu_badge).getVisibility() == View.VISIBLE ? "*" : "")
                    .append(row.findViewById(R.id.menu_line).getVisibility() == View.GONE ? "_," : ",");
        }
        assertEquals("^我的订单*,我的客户,我的业绩_,^帮助中心,修改密码_,^联系客服_,", menus.toString());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.unread_message_num).getVisibility());
        // Index 6 is one past the six menu rows, so row() returns the footer, which holds the
        // weather and the logout button. HeaderViewListAdapter hands back the same footer view
        // each time, so this reference sees later text updates.
        TextView weather = (TextView) row(list, 6).findViewById(R.id.weather);
        assertEquals("北京 晴 26℃", weather.getText().toString());
        assertEquals("版本号：V3.3.0", ((TextView) profile.findViewById(R.id.version)).getText().toString());
        click(row(list, 3).findViewById(R.id.menu_row));
        Intent page = shadowOf(profile).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(StoreServer.HOST + "mmalls/help.html", page.getStringExtra(WebViewActivity.WEBURL));
        ((Map<String, Object>) data("stores").get(0)).put("weather", "北京 雷阵雨 22℃");
        // The first store's weather is changed on the server and the list is pulled to refresh.
        // The footer text must then follow.
        pull(profile);
        waitFor(() -> "北京 雷阵雨 22℃".equals(weather.getText().toString()));
    }

    /** No menu data logs out to the splash. */
    @Test
    public void profileWithoutMenuDataLogsOut() {
        ((Map<String, Object>) data("users").get(0)).put("manage_stores", Arrays.asList("12"));
        // The first user's managed stores are restricted to id 12, which makes the home load end
        // in an access-denied toast with home_data left null. The profile tab then finishes, logs
        // out and routes through the splash to sign-in.
        MainActivity main = signIn();
        waitFor(() -> "无权访问该门店".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, HomeModel.getInstance(main).home_data);
        main.getTabHost().setCurrentTab(2);
        Activity profile = main.getCurrentActivity();
        assertTrue(profile.isFinishing());
        assertFalse(UserModel.getInstance(profile).isLogin());
        assertTrue(viaSplash(profile) instanceof SigninActivity);
    }

    /** Change avatar. */
    @Test
    public void avatarFromAlbumIsCroppedResizedAndUploaded() throws Exception {
        Activity profile = profile();
        ImageView avatar = (ImageView) row(profile.findViewById(R.id.profile_listview), -1).findViewById(R.id.iv_avarta);
        // Tapping the avatar opens a chooser dialog. Its register_photo entry starts an
        // ACTION_PICK intent for the album.
        click(avatar);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.register_photo));
        Intent pick = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A solid red 800x500 JPEG in the cache dir is returned as the picked file. Its non-square
        // size exercises the crop, and its red is checked on the displayed avatar at the end.
        File photo = new File(profile.getCacheDir(), "album.jpg");
        Bitmap bitmap = Bitmap.createBitmap(800, 500, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Activity crop = next(profile);
        // The crop activity's result is handed back to the profile with the crop's own intent as
        // the request, completing the pick-crop-upload chain.
        shadowOf(profile).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        SharedPreferences prefs = profile.getSharedPreferences("user_info", 0);
        // The upload finishes asynchronously. The stored URL must begin with the server's avatar
        // upload path and must then match both the in-memory user and the saved user JSON.
        waitFor(() -> prefs.getString("head_image", "").startsWith(StoreServer.HOST + "uploads/avatar_1001_"));
        String url = prefs.getString("head_image", "");
        assertEquals("头像修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(url, UserModel.user.head_image);
        assertEquals(url, new JSONObject(prefs.getString("user", "")).getString("head_image"));
        // Downloading the uploaded file shows it was resized to 350x350 before upload.
        Bitmap uploaded = BitmapFactory.decodeStream(new URL(url).openStream());
        assertEquals("350x350", uploaded.getWidth() + "x" + uploaded.getHeight());
        // Image loading is asynchronous, so the looper is advanced 50 ms per poll until the avatar
        // shows a bitmap with a strongly red center pixel. The loose thresholds tolerate JPEG
        // color shifts.
        waitFor(() -> {
            idle(50);
            if (!(avatar.getDrawable() instanceof BitmapDrawable)) {
                return false;
            }
            Bitmap shown = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
            int c = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
            return Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60;
        });
    }

    /** Log out. */
    @Test
    public void logoutAfterConfirmationReturnsToSignIn() {
        Activity profile = profile();
        View logout = row(profile.findViewById(R.id.profile_listview), 6).findViewById(R.id.logout);
        click(logout);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        click(dialog.findViewById(R.id.no));
        assertFalse(dialog.isShowing());
        assertFalse(profile.isFinishing());
        click(logout);
        click(dialog.findViewById(R.id.yes));
        assertTrue(profile.isFinishing());
        assertFalse(UserModel.getInstance(profile).isLogin());
        // Confirming finishes the profile, clears the login and removes head_image from user_info.
        assertFalse(profile.getSharedPreferences("user_info", 0).contains("head_image"));
        assertTrue(viaSplash(profile) instanceof SigninActivity);
    }

    /** Change password. */
    @Test
    public void changePasswordChecksThenLogsOut() {
        Activity profile = profile();
        click(row(profile.findViewById(R.id.profile_listview), 4).findViewById(R.id.menu_row));
        Activity edit = next(profile);
        assertTrue(edit instanceof EditPasswordActivity);
        // Each call checks one validation rule: empty old password, old passwords of 5 and 17
        // characters just outside the 6 to 16 range the message names, empty new password, new
        // password of 5, and a mismatched repeat. The named field must also take focus.
        save(edit, "", "123", "x", "密码不能为空", R.id.old_password);
        save(edit, "12345", "", "x", "密码长度6~16位", R.id.old_password);
        save(edit, "12345678901234567", "", "x", "密码长度6~16位", R.id.old_password);
        save(edit, "123456", "", "x", "新密码不能为空", R.id.new_password);
        save(edit, "123456", "12345", "x", "密码长度6~16位", R.id.new_password);
        save(edit, "123456", "abcdefg", "abcdefh", "两次输入的新密码不一致", R.id.re_new_password);
        // 000000 passes the local checks but is refused by the server. A null toast skips the
        // immediate check because the reply arrives later, so focus and toast are awaited
        // afterwards.
        save(edit, "000000", "abcdefg", "abcdefg", null, 0);
        waitFor(() -> edit.findViewById(R.id.old_password).hasFocus());
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        save(edit, "123456", "abcdefg", "abcdefg", null, 0);
        waitFor(edit::isFinishing);
        assertEquals("密码修改成功，请重新登录", ShadowToast.getTextOfLatestToast());
        Activity signin = viaSplash(edit);
        assertTrue(signin instanceof SigninActivity);
        // The finished edit screen must no longer be held in UserModel's
        // businessResponseArrayList.
        assertFalse(ReflectionHelpers.<List<?>>getField(UserModel.getInstance(edit), "businessResponseArrayList")
                .contains(edit));
        ((EditText) signin.findViewById(R.id.et_mobile)).setText(ACCOUNT);
        ((EditText) signin.findViewById(R.id.et_verify_code)).setText(PASSWORD);
        // The old password is now refused and sign-in stays open, while the new one signs in.
        click(signin.findViewById(R.id.btn_login));
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(signin.isFinishing());
        assertTrue(signIn(ACCOUNT, "abcdefg") instanceof MainActivity);
    }

    private static Activity profile() {
        // Home data is awaited before switching to tab 2, because the profile logs out when that
        // data is missing, as profileWithoutMenuDataLogsOut shows. idle(0) then runs the tab's
        // pending setup.
        MainActivity main = signIn();
        waitFor(() -> HomeModel.getInstance(main).home_data != null);
        main.getTabHost().setCurrentTab(2);
        idle(0);
        return main.getCurrentActivity();
    }

    private static Activity viaSplash(Activity from) {
        // Leaving the app lands on the splash first, which then starts the screen that is
        // returned.
        Activity splash = next(from);
        assertTrue(splash instanceof SplashActivity);
        return next(splash);
    }

    private static void click(View view) {
        // Runs tasks posted by the click, so their effects are visible to the next assertion.
        view.performClick();
        idle(0);
    }

    private static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs every task due by then; 0 runs
        // only tasks already due.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void save(Activity edit, String old, String fresh, String again, String toast, int focus) {
        ((EditText) edit.findViewById(R.id.old_password)).setText(old);
        ((EditText) edit.findViewById(R.id.new_password)).setText(fresh);
        ((EditText) edit.findViewById(R.id.re_new_password)).setText(again);
        // Toasts are reset so that a toast from an earlier attempt cannot satisfy this attempt's
        // check.
        ShadowToast.reset();
        click(edit.findViewById(R.id.save));
        if (toast != null) {
            assertEquals(toast, ShadowToast.getTextOfLatestToast());
            assertTrue(edit.findViewById(focus).hasFocus());
        }
    }

    private static void clock(String hhmm) {
        long day = 86400000L;
        // The variable at is milliseconds into the day for hhmm plus 30 seconds; the margin keeps
        // the minute from rolling over during the test. For 1300 it is 780 * 60000 + 30000 =
        // 46,830,000.
        long at = (Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(2))) * 60000L + 30000L;
        // The offset is at minus the current UTC time of day, folded into the range -12h to +12h
        // by the day/2 shift. With the UTC time of day at 10,000,000: 36,830,000 + 86,400,000 +
        // 43,200,000 = 166,430,000, mod day gives 80,030,000, and minus 43,200,000 gives
        // 36,830,000. Local time is then 46,830,000, that is 13:00:30.
        long offset = ((at - System.currentTimeMillis() % day) % day + day + day / 2) % day - day / 2;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "T"));
    }

    private static void pull(Activity activity) throws Exception {
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeLayout);
        // setRefreshing(true) only shows the spinner and does not notify the listener. The private
        // mListener is read by reflection and its onRefresh called, as a user pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        idle(500);
        settle(activity);
    }

    private static void settle(Activity activity) {
        // Polls with 100 ms of looper time per round until the refresh indicator is off, meaning
        // the reload has been applied.
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeLayout);
        waitFor(() -> {
            idle(100);
            return !swipe.isRefreshing();
        });
    }

    private static View row(ListView list, int i) {
        ListAdapter a = list.getAdapter();
        // When the list has header or footer views, its adapter is a HeaderViewListAdapter.
        // Indexes are then shifted by one, which assumes exactly one header.
        return a instanceof HeaderViewListAdapter ? a.getView(i + 1, null, list) : a.getView(i, null, list);
    }

    private static List<?> data(String key) {
        return (List<?>) StoreServer.data().get(key);
    }

    private static List<View> rows(ListView list) {
        // The count excludes headers and footers, so only data rows are built, indexed from 0
        // through row().
        View[] rows = new View[list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = row(list, i);
        }
        return Arrays.asList(rows);
    }

    private static String texts(ListView list, int id) {
        StringBuilder texts = new StringBuilder();
        for (View row : rows(list)) {
            // Every title is followed by a comma, including the last, so an empty list gives an
            // empty string.
            texts.append(((TextView) row.findViewById(id)).getText()).append(',');
        }
        return texts.toString();
    }
}
