/*
 * Checks the sign-in screen: the first-run consent dialog and its links, what is stored in the
 * user_info preferences, the login button's guards, and its outcome against StoreServer.
 * clickLogin fills both fields, clicks, idles the main looper and returns the latest dialog, so
 * callers compare dialog identity to see whether a new one appeared. assertNothingSent waits half
 * a second, then checks that no progress dialog was ever shown and that nobody is logged in. page
 * and openedPage compare the url a WebViewActivity loads against the host page plus the package
 * query.
 */
package com.veltarex.scrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ZalteZa.activity.WebViewActivity;
import com.ZalteZa.view.MyProgressDialog;
import com.veltarex.scrm.Activity.MainActivity;
import com.veltarex.scrm.Activity.SigninActivity;
import com.veltarex.scrm.Model.UserModel;
import com.veltarex.stub.StoreServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class SignInTest extends AppTestBase {

    /** The first run shows the consent dialog, its links open their pages, agreeing is remembered. */
    @Test
    public void firstRunConsentAgreed() {
        // READ_PHONE_STATE is denied up front. No permission is requested while the consent shows;
        // the request, with code 1, comes only after agreeing.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions("android.permission.READ_PHONE_STATE");
        Activity signin = launch();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        assertNull(shadowOf(signin).getLastRequestedPermission());
        // Both the dialog's text and the screen's legality line must carry the same two links, in
        // the same order.
        assertLinksOpen(signin, (TextView) consent.findViewById(R.id.tv_content));
        assertLinksOpen(signin, (TextView) signin.findViewById(R.id.legality_text));
        consent.findViewById(R.id.tv_sure).performClick();
        // Idling runs what the click posted, so the dismissal and the preference write are done
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(consent.isShowing());
        // Agreeing writes FIRST as false and ticks the agreement box.
        assertFalse(prefs().getBoolean("FIRST", true));
        assertTrue(((CheckBox) signin.findViewById(R.id.check)).isChecked());
        assertEquals(1, shadowOf(signin).getLastRequestedPermission().requestCode);
        // A second launch shows no new dialog, because the latest dialog is still the one from the
        // first launch.
        launch();
        assertEquals(consent, ShadowDialog.getLatestDialog());
    }

    /** Cancelling the consent keeps it coming back, on the login button and on the next start. */
    @Test
    public void cancelledConsentComesBack() {
        Activity signin = launch();
        Dialog consent = ShadowDialog.getLatestDialog();
        consent.findViewById(R.id.tv_cancel).performClick();
        assertFalse(consent.isShowing());
        // Cancelling leaves FIRST unset, so the default true comes back, and leaves the box
        // unticked.
        assertTrue(prefs().getBoolean("FIRST", true));
        assertFalse(((CheckBox) signin.findViewById(R.id.check)).isChecked());
        // With the box unticked, the login click shows a fresh consent dialog instead of sending
        // anything.
        Dialog again = clickLogin(signin, ACCOUNT, PASSWORD);
        assertNotSame(consent, again);
        assertTrue(again.isShowing());
        assertNothingSent(signin);
        launch();
        assertNotSame(again, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The right password signs in to the main tabs, and the account is pre-filled next time. */
    @Test
    public void signInOpensMainTabsAndAccountIsPrefilled() {
        MainActivity main = signIn();
        // The main activity has three tabs, and the signed-in account is stored under "username".
        assertEquals(3, main.getTabHost().getTabWidget().getTabCount());
        assertEquals(ACCOUNT, prefs().getString("username", ""));
        // After a manual logout, the launcher returns to sign-in with the account filled in from
        // "username" and focus already on the password field, et_verify_code.
        UserModel.getInstance(main).manualLogout();
        Activity signin = launch();
        assertTrue(signin instanceof SigninActivity);
        assertEquals(ACCOUNT, ((EditText) signin.findViewById(R.id.et_mobile)).getText().toString());
        assertTrue(signin.findViewById(R.id.et_verify_code).hasFocus());
    }

    /** A password the server rejects keeps the user on sign-in with focus on the password. */
    @Test
    public void wrongPasswordFocusesPassword() {
        agreeConsent();
        final Activity signin = launch();
        // Focus is put on the account first, so finding it on the password field afterwards shows
        // that the screen moved it there.
        signin.findViewById(R.id.et_mobile).requestFocus();
        clickLogin(signin, ACCOUNT, "654321");
        // The server's rejection arrives as a toast. By then the button is enabled again and the
        // progress dialog is closed.
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(signin.findViewById(R.id.btn_login).isEnabled());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(signin.findViewById(R.id.et_verify_code).hasFocus());
        assertFalse(signin.isFinishing());
        assertFalse(UserModel.getInstance(signin).isLogin());
    }

    /** Back twice sends the app away; back on sign-in, the login still gets its answer. */
    @Test
    public void signInAfterBackTwice() {
        agreeConsent();
        final Activity signin = launch();
        // Two back key-downs followed by a pause/resume cycle stand for leaving the app and coming
        // back. The login must still get its answer, which the screen finishing shows.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        signin.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        signin.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(signin);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(signin);
        clickLogin(signin, ACCOUNT, PASSWORD);
        waitFor(signin::isFinishing);
    }

    /** An empty account, an empty password and no network each give their toast and send nothing. */
    @Test
    public void blockedLoginsSendNothing() {
        agreeConsent();
        Activity signin = launch();
        // Each guard shows its toast and focuses the field that is missing.
        clickLogin(signin, "", PASSWORD);
        assertEquals("请输入手机号或帐号", ShadowToast.getTextOfLatestToast());
        assertTrue(signin.findViewById(R.id.et_mobile).hasFocus());
        clickLogin(signin, ACCOUNT, "");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(signin.findViewById(R.id.et_verify_code).hasFocus());
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // A disconnected wifi network set as the active network makes the login's connectivity
        // check fail.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        clickLogin(signin, ACCOUNT, PASSWORD);
        assertEquals("网络连接不可用，请稍候重试", ShadowToast.getTextOfLatestToast());
        assertNothingSent(signin);
    }

    /** Find password, register and customer service open their pages. */
    @Test
    public void signInLinksOpenPages() {
        agreeConsent();
        Activity signin = launch();
        // Ids and pages are paired by index.
        int[] ids = {R.id.findpass, R.id.reg, R.id.service};
        String[] pages = {"mmalls/resetpassword.html", "mmalls/apply.html", "mmalls/customerSer.html"};
        for (int i = 0; i < ids.length; i++) {
            signin.findViewById(ids[i]).performClick();
            assertEquals(page(pages[i]), openedPage(signin));
        }
    }

    /**
     * The "user_info" preferences file, where the tests read FIRST and username.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }

    /**
     * The expected url for a host page: StoreServer.HOST, then the page name, then the app's
     * package as the package parameter.
     */
    private static String page(String name) {
        return StoreServer.HOST + name + "?package=" + RuntimeEnvironment.getApplication().getPackageName();
    }

    /**
     * Consumes the next started activity, requires it to be a WebViewActivity, and returns the url
     * its WebView last loaded.
     */
    private static String openedPage(Activity from) {
        Activity web = next(from);
        assertTrue(web instanceof WebViewActivity);
        return shadowOf((WebView) web.findViewById(R.id.webview_webView)).getLastLoadedUrl();
    }

    /**
     * If the click shows no dialog, the returned one is whatever was shown before, so callers
     * compare it with assertNotSame or isShowing.
     */
    private static Dialog clickLogin(Activity signin, String account, String password) {
        ((EditText) signin.findViewById(R.id.et_mobile)).setText(account);
        ((EditText) signin.findViewById(R.id.et_verify_code)).setText(password);
        signin.findViewById(R.id.btn_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void assertLinksOpen(Activity signin, TextView text) {
        final Spanned s = (Spanned) text.getText();
        ClickableSpan[] links = s.getSpans(0, s.length(), ClickableSpan.class);
        // The spans are sorted by start offset so the i-th link matches the i-th expected pair
        // however getSpans orders them.
        Arrays.sort(links, (a, b) -> s.getSpanStart(a) - s.getSpanStart(b));
        // Each pair gives a text the link must cover and the page it must open: the terms link
        // first, then the privacy link.
        String[][] expected = {{"易车服服务条款", "veltarexAgreement.html"}, {"隐私权政策", "veltarexLegality.html"}};
        assertEquals(expected.length, links.length);
        for (int i = 0; i < links.length; i++) {
            String linked = s.subSequence(s.getSpanStart(links[i]), s.getSpanEnd(links[i])).toString();
            assertTrue(linked, linked.contains(expected[i][0]));
            links[i].onClick(text);
            assertEquals(page(expected[i][1]), openedPage(signin));
        }
    }

    private static void assertNothingSent(Activity signin) {
        // waitFor serves here as a 500 ms delay, which gives an asynchronous login time to show a
        // dialog or finish the screen.
        final long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof MyProgressDialog);
        }
        assertFalse(signin.isFinishing());
        assertFalse(UserModel.getInstance(signin).isLogin());
    }
}
