package com.veltarex.scrm;

import static com.ZalteZa.model.BeeQuery.hostUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.ZalteZa.activity.WebViewActivity;
import com.minovel.plate.PlateActivity;
import com.minovel.vin.ScanVinActivity;
import com.veltarex.scrm.Activity.MainActivity;
import com.veltarex.scrm.Activity.ScanCodeActivity;
import com.veltarex.scrm.Activity.SigninActivity;
import com.veltarex.scrm.Model.UserModel;
import com.veltarex.scrm.View.PopWindowWight;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WebViewTest extends AppTestBase {
    /**
     * The argument list the activity appends to a callback name: code 1 and its message. NO_SHARE
     * is that list applied to shareCallback.
     */
    private static final String NO_WX = "(1,\"未安装微信或微信版本过低\")";
    private static final String NO_SHARE = "javascript:shareCallback" + NO_WX;

    /**
     * Finds the index tab by its title string. It waits for the grid's adapter to fill, then
     * builds each item view and clicks every one whose title matches. The page the click started
     * is returned through next, so a title that matches nothing leaves next with no started
     * activity.
     */
    private static WebViewActivity menuPage(MainActivity main, String title) {
        Activity index = main.getLocalActivityManager().getActivity(main.getString(R.string.tab_title_1));
        GridView grid = index.findViewById(R.id.menuGridView);
        waitFor(() -> grid.getAdapter().getCount() > 0);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            if (title.equals(((TextView) item.findViewById(R.id.tvItemTitle)).getText().toString())) {
                item.performClick();
            }
        }
        return (WebViewActivity) next(index);
    }

    /**
     * Signs in and opens help.html directly from the main activity, then returns the started page.
     */
    private static WebViewActivity page() {
        MainActivity main = signIn();
        WebViewActivity.openWebView(main, hostUrl() + "mmalls/help.html");
        return (WebViewActivity) next(main);
    }

    private static ShadowWebView web(Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.webview_webView));
    }

    /**
     * The assertion requires the client to return true, meaning the activity handled the url
     * itself rather than letting the WebView load it.
     */
    private static String link(Activity a, String url) {
        assertTrue(url, web(a).getWebViewClient().shouldOverrideUrlLoading(a.findViewById(R.id.webview_webView), url));
        shadowOf(Looper.getMainLooper()).idle();
        return web(a).getLastLoadedUrl();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Consumes the next started activity and checks its component class.
     */
    private static Intent started(Activity a, Class<?> type) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Registers a package under WeChat's package name, so the activity's installed-app checks find
     * it.
     */
    private static void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    /** A home menu's page opens with app_token and app_store_id; title, bars, add and no network. */
    @Test
    public void menuPageOpensWithTokenAndBarsWork() throws Exception {
        WebViewActivity a = menuPage(signIn(), "客户管理");
        WebView w = a.findViewById(R.id.webview_webView);
        ShadowWebView sw = web(a);
        // A menu page opens with the encoded token and store id 11 appended.
        assertEquals(hostUrl() + "mmalls/customer.html?app_token=" + URLEncoder.encode(UserModel.getToken(), "UTF-8")
                + "&app_store_id=11", sw.getLastLoadedUrl());
        // A page title from the chrome client does not replace the menu's title.
        sw.getWebChromeClient().onReceivedTitle(w, "客户");
        assertEquals("客户管理", ((TextView) a.findViewById(R.id.top_view_title)).getText().toString());
        // The add button opens the customer_add page, with a token, in a new activity.
        click(a, R.id.top_view_add);
        assertTrue(web(next(a)).getLastLoadedUrl().startsWith(hostUrl() + "mmalls/customer_add.html?app_token="));
        // A link to another host page loads in the same view. Once its title arrives, add and
        // close are hidden.
        String other = hostUrl() + "mmalls/booking.html?noclose=1";
        assertEquals(other, link(a, other));
        sw.getWebChromeClient().onReceivedTitle(w, "预约单");
        assertEquals(View.GONE, a.findViewById(R.id.top_view_add).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.top_view_close).getVisibility());

        // With two history entries, back, forward, reload and the top back button are clicked.
        // web_back and top_view_back each go back, giving the counts 2, 1 and 1.
        sw.pushEntryToHistory("a");
        sw.pushEntryToHistory("b");
        for (int id : new int[]{R.id.web_back, R.id.goForward, R.id.reload, R.id.top_view_back}) {
            click(a, id);
        }
        assertEquals("2 1 1",
                sw.getGoBackInvocations() + " " + sw.getGoForwardInvocations() + " " + sw.getReloadInvocations());
        // Going back restores the menu title.
        sw.pushEntryToHistory("c");
        click(a, R.id.web_back);
        assertEquals("客户管理", ((TextView) a.findViewById(R.id.top_view_title)).getText().toString());
        // With no active network, the link is intercepted but nothing loads, so the last url stays
        // on the booking page and a toast explains why.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(other, link(a, hostUrl() + "mmalls/help.html"));
        assertEquals("网络连接不可用，请稍候重试", ShadowToast.getTextOfLatestToast());
        click(a, R.id.top_view_close);
        assertTrue(a.isFinishing());
    }

    /** The refresh button reloads; without WeChat the share button and links answer shareCallback(1,…). */
    @Test
    public void shareAndRefreshButtons() {
        MainActivity main = signIn();
        WebViewActivity booking = menuPage(main, "预约单");
        // The refresh button reloads the page once.
        click(booking, R.id.top_view_refresh);
        assertEquals(1, web(booking).getReloadInvocations());
        WebViewActivity a = menuPage(main, "会员营销");
        // Without WeChat, the share button and both share links load shareCallback with NO_WX.
        click(a, R.id.top_view_share);
        assertEquals(NO_SHARE, web(a).getLastLoadedUrl());
        assertEquals(NO_SHARE, link(a, "veltarex://share?url=http%3A%2F%2Fa&title=t"));
        assertEquals(NO_SHARE, link(a, "veltarex://shareImg?url=http%3A%2F%2Fa.png"));
        // With WeChat present, share opens the popup. Choosing QQ toasts the failure and leaves
        // getPopupWindow null.
        installWeChat();
        click(a, R.id.top_view_share);
        assertTrue(PopWindowWight.getInstance().getPopupWindow().isShowing());
        PopWindowWight.getInstance().getPopupWindow().getContentView().findViewById(R.id.llQQ).performClick();
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        assertNull(PopWindowWight.getInstance().getPopupWindow());
        // A page started with user_share "1" also offers sharing, and its WeChat choice fails the
        // same way.
        a = (WebViewActivity) start(new Intent(main, WebViewActivity.class)
                .putExtra(WebViewActivity.WEBURL, hostUrl() + "mmalls/help.html").putExtra("user_share", "1"));
        click(a, R.id.top_view_share);
        PopWindowWight.getInstance().getPopupWindow().getContentView().findViewById(R.id.llWeixin).performClick();
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
    }

    /** Tel, new page (tokens added once), home, new unique page through the main tabs, log out. */
    @Test
    public void appLinksNavigate() {
        WebViewActivity a = page();
        // A tel: link starts an activity carrying that tel: data.
        link(a, "tel:4000000000");
        assertEquals("tel:4000000000", shadowOf(a).getNextStartedActivity().getDataString());
        // A url that already has app_token is loaded unchanged. An outside url gets only
        // app_store_id=11 appended.
        String tokened = hostUrl() + "mmalls/orders.html?app_token=t&app_store_id=12";
        link(a, "veltarex://newwebview.html?url=" + tokened);
        assertEquals(tokened, web(next(a)).getLastLoadedUrl());
        link(a, "veltarex://newwebview.html?url=https://example.com/news.html");
        assertEquals("https://example.com/news.html?app_store_id=11", web(next(a)).getLastLoadedUrl());
        // gohome starts MainActivity with CLEAR_TOP and NEW_TASK.
        link(a, "veltarex://gohome.html");
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK,
                started(a, MainActivity.class).getFlags());
        // The unique page opens through the main tabs, so it is two starts away; message_url stays
        // empty afterwards.
        link(a, "veltarex://newuniquewebview.html?url=" + hostUrl() + "mmalls/remind.html");
        assertTrue(web(next(next(a))).getLastLoadedUrl().startsWith(hostUrl() + "mmalls/remind.html?app_token="));
        assertEquals("", a.shared.getString("message_url", ""));
        // gologin logs the user out and opens sign-in, and the host's login.html link opens
        // sign-in too.
        link(a, "veltarex://gologin.html");
        assertFalse(UserModel.getInstance(a).isLogin());
        started(a, SigninActivity.class);
        link(a, hostUrl() + "mmalls/login.html");
        started(a, SigninActivity.class);
    }

    /** Copy text, save an image, and each scan link opens its scanner and hands the result to the page. */
    @Test
    public void appLinksCallBackThePage() {
        WebViewActivity a = page();
        // copyText decodes the url-encoded text, puts it on the clipboard and answers with code 0.
        assertEquals("javascript:copyTextCallback(0,\"复制成功\")", link(a, "veltarex://copyText?text=%E8%BD%A6"));
        assertEquals("车", ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip()
                .getItemAt(0).getText());
        // saveImg downloads in the background. The test waits for its callback, then expects
        // exactly one file under the package's folder in Pictures.
        link(a, "veltarex://saveImg?img=" + hostUrl() + "img/banner_summer.png");
        waitFor(() -> web(a).getLastLoadedUrl().startsWith("javascript:saveImg"));
        assertEquals("javascript:saveImgCallback(0,\"保存成功\")", web(a).getLastLoadedUrl());
        assertEquals(1, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                a.getPackageName()).list().length);

        // Each row gives the link name, request code, scanner class, result extra and page
        // callback. The scanlogin row has no extra or callback, so only its launch is checked.
        Object[][] scans = {{"scanlogin", 1004, ScanCodeActivity.class, null, null},
                {"scancode", 1005, ScanCodeActivity.class, "code", "scanCodeCallback"},
                {"scancpai", 1003, PlateActivity.class, "cpai", "scanCpaiCallback"},
                {"scanvin", 1002, ScanVinActivity.class, "vin", "scanVinCallback"}};
        for (Object[] scan : scans) {
            link(a, "veltarex://" + scan[0] + ".html");
            ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(scan[1], asked.requestCode);
            assertEquals(((Class<?>) scan[2]).getName(), asked.intent.getComponent().getClassName());
            // The scanner's result is sent back under its extra name, and the page receives the
            // value quoted in its callback.
            if (scan[3] != null) {
                shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK,
                        new Intent().putExtra((String) scan[3], "京A12345"));
                assertEquals("javascript:" + scan[4] + "(\"京A12345\")", web(a).getLastLoadedUrl());
            }
        }
    }

    /** WeChat pay, Alipay and the POS answer unpaid or failed through the page's callbacks and messages. */
    @Test
    public void paymentsAnswerUnpaid() {
        WebViewActivity a = page();
        String wx = "veltarex://wxpay?appid=a&partnerid=p&prepayid=w&noncestr=n&timestamp=1&sign=s";
        // WeChat pay without WeChat answers payCallback with NO_WX.
        assertEquals("javascript:payCallback" + NO_WX, link(a, wx));
        // Alipay answers asynchronously, so the test waits for a callback whose code starts with
        // 6, then checks for 6001.
        link(a, "veltarex://alipay?biz_content=order");
        waitFor(() -> web(a).getLastLoadedUrl().startsWith("javascript:payCallback(6"));
        assertEquals("javascript:payCallback(6001,\"支付未完成：本机没有支付宝支付服务\")",
                web(a).getLastLoadedUrl());
        // The two POS links each end in a toast: the first because no collecting app is installed,
        // the second because that POS is not supported.
        link(a, "veltarex://gotopos1?order_id=PO20240601001&type=2&price=368.00");
        assertEquals("未安装收款应用，请先安装", ShadowToast.getTextOfLatestToast());
        link(a, "veltarex://gotopos2?order_id=PO20240601001");
        assertEquals("暂不支持招商银行POS机", ShadowToast.getTextOfLatestToast());
        // With WeChat present, complete parameters answer code 3, and dropping sign answers code
        // 2.
        installWeChat();
        assertEquals("javascript:payCallback(3,\"支付失败\")", link(a, wx));
        assertEquals("javascript:payCallback(2,\"参数错误\")", link(a, wx.replace("&sign=s", "")));
    }

    /** The chooser's camera, file and album choices return a file to the page; cancelling returns none. */
    @Test
    public void fileChooserReturnsAFile() {
        ContentValues media = new ContentValues();
        // A content provider registered for "media": insert keeps the values and returns the uri
        // with "/1", and query answers one row holding the kept value of the first requested
        // column. This lets the shoot choice insert a photo and look it up.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public Cursor query(Uri u, String[] cols, String s, String[] args, String order) {
                MatrixCursor c = new MatrixCursor(cols);
                c.addRow(new Object[]{media.get(cols[0])});
                return c;
            }

            public Uri insert(Uri u, ContentValues v) {
                media.putAll(v);
                return Uri.withAppendedPath(u, "1");
            }

            public boolean onCreate() { return true; }
            public String getType(Uri u) { return null; }
            public int delete(Uri u, String s, String[] args) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] args) { return 0; }
        });
        WebViewActivity a = page();
        // The album and file choices each return their picked uri as the only element.
        Uri album = Uri.parse("content://media/external/images/media/7");
        assertEquals("[" + album + "]", choose(a, R.id.img_select_album, new Intent().setData(album)));
        Uri file = Uri.parse("file:///sdcard/a.pdf");
        assertEquals("[" + file + "]", choose(a, R.id.img_select_file, new Intent().setData(file)));
        // The shoot choice returns a file uri under external storage whose name starts with
        // camera_.
        String photo = "[file://" + Environment.getExternalStorageDirectory() + "/camera_";
        assertTrue(choose(a, R.id.img_select_shoot, new Intent()).startsWith(photo));
        // A cancelled album pick and the cancel button both deliver a null array, which
        // Arrays.toString prints as "null".
        assertEquals("null", choose(a, R.id.img_select_album, null));
        assertEquals("null", choose(a, R.id.img_select_cancel, null));
        // Even with the camera permission denied, shoot still ends with a photo once choose grants
        // the permission it requested.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        assertTrue(choose(a, R.id.img_select_shoot, new Intent()).startsWith(photo));
    }

    private static String choose(WebViewActivity a, int choice, Intent result) {
        // Collects every callback; exactly one is expected per choice.
        List<Uri[]> got = new ArrayList<>();
        ValueCallback<Uri[]> callback = got::add;
        // Minimal FileChooserParams: open mode, no accept types, no capture. The chooser dialog
        // appears as the latest dialog.
        web(a).getWebChromeClient().onShowFileChooser(null, callback, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[0]; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        // When a permission request has been recorded, nothing may be delivered yet. The test
        // grants the permissions and reports two results of 0, which is PERMISSION_GRANTED.
        if (asked != null) { // the user allows the camera
            assertTrue(got.isEmpty());
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
            a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0});
        }
        // The cancel button starts no activity, so no result is fed back for it. A null result
        // goes back as RESULT_CANCELED.
        if (choice != R.id.img_select_cancel) {
            shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent,
                    result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
        }
        assertEquals(1, got.size());
        return Arrays.toString(got.get(0));
    }

    /** PrintHtml asks the print service for a job (none on this device) and openUrl opens the url. */
    @Test
    public void jsInterfacePrintsAndOpens() {
        WebViewActivity a = page();
        WebViewActivity.WebAppInterface js =
                (WebViewActivity.WebAppInterface) web(a).getJavascriptInterface("webJavaScript");
        // printHtml's work runs on the main thread, so the test idles before counting the single
        // PrintManager log entry.
        js.printHtml("<p>单据</p>");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowLog.getLogsForTag("PrintManager").size());
        // openUrl starts ACTION_VIEW for an https url, but starts nothing for an sms: url.
        js.openUrl("https://example.com/x");
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://example.com/x", view.getAction() + " " + view.getDataString());
        js.openUrl("sms:10086");
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
