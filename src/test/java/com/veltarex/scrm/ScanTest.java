/*
 * Drives the plate, VIN and code scanners under Robolectric and checks what each screen loads,
 * returns or logs. Each screen is opened either from the tools tab or through
 * PermissionUtil.openScan with request codes 1002 to 1005. The helpers build the inputs: enter
 * types text and sends Enter, and albumRecognition pushes a generated gray JPEG through the picker
 * and crop screens. qrFrame paints a QR code into an NV21 preview buffer, and frame hands that
 * buffer to the camera's preview callback. Every test starts from signIn, so the token that query
 * encodes is the signed-in user's. Both engines report ERROR_NO_LICENSE here, so the recognition
 * paths are expected to end at that refusal.
 */
package com.veltarex.scrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.ZalteZa.activity.WebViewActivity;
import com.ZalteZa.model.BeeQuery;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.minovel.plate.PlateActivity;
import com.minovel.utils.ConstantConfig;
import com.minovel.utils.PlateInfoConfig;
import com.minovel.vin.ScanVinActivity;
import com.minovel.vin.VinActivity;
import com.telnero.camera.CommonCameraView;
import com.telnero.plate.PlateAPI;
import com.telnero.vin.VINAPI;
import com.veltarex.scrm.Activity.IndexActivity;
import com.veltarex.scrm.Activity.MainActivity;
import com.veltarex.scrm.Activity.ScanCodeActivity;
import com.veltarex.scrm.Model.UserModel;
import com.veltarex.scrm.Utils.PermissionUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Scanner;

public class ScanTest extends AppTestBase {
    /**
     * The message text the engines log after their "ErrorCode:-1\r\n" line when the license is
     * missing. The VIN log checks in both the start test and the 1002 test match against it.
     */
    private static final String REFUSAL = "错误信息：" + ConstantConfig.getErrorInfo(ConstantConfig.ERROR_NO_LICENSE);

    /**
     * Tab 1 holds the tools activity, and it must be made current before getCurrentActivity so the
     * click lands on the tools screen and not on the index tab. The click starts the chosen tool,
     * and the tool screen that next returns is handed back.
     */
    private static Activity tool(MainActivity main, int button) {
        main.getTabHost().setCurrentTab(1);
        Activity tools = main.getCurrentActivity();
        tools.findViewById(button).performClick();
        return next(tools);
    }

    /**
     * Uses a substring match, so the caller need not know the prefix or line endings around the
     * text. The logs keep growing until ShadowLog.clear is called, so earlier screens' entries
     * also count.
     */
    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    /**
     * Builds the suffix the app appends to its page urls: the token, URL-encoded as UTF-8, and
     * store id 11. It starts with "&", so a caller that needs it as the first parameter drops that
     * character with substring(1).
     */
    private static String query() throws Exception {
        return "&app_token=" + URLEncoder.encode(UserModel.getToken(), "UTF-8") + "&app_store_id=11";
    }

    /**
     * The \A delimiter matches only at the start of the input, so next() returns the whole body as
     * one token. An empty body would make next() throw instead of returning an empty string.
     */
    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    private static String lastUrl(Activity a, int webView) {
        return shadowOf((WebView) a.findViewById(webView)).getLastLoadedUrl();
    }

    /**
     * The camera view is the frame's first child. Calling surfaceCreated by hand opens the camera
     * as the real surface callback would, and the opened Camera is then read from the view's
     * private "camera" field. The screen must therefore already be created when this is called.
     */
    private static Camera camera(Activity a, int frame) {
        CommonCameraView view = (CommonCameraView) ((ViewGroup) a.findViewById(frame)).getChildAt(0);
        view.surfaceCreated(view.getHolder());
        return ReflectionHelpers.getField(view, "camera");
    }

    /**
     * Only a key-up Enter is sent, and the plate screen acts on it: plateScreen then sees the
     * owner page load, and scanForResult sees the screen finish with the plate.
     */
    private static void enter(EditText field, String text) {
        field.setText(text);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    /**
     * Clicking upload_img starts a picker for result, and the test answers it with a file uri to a
     * 640x240 gray JPEG written to the cache dir. The screen then starts a crop activity, whose
     * own result intent is fed back under the crop's launching intent so the two match. The helper
     * waits until a toast starts with the failure prefix, then returns that toast's full text.
     */
    private static String albumRecognition(Activity a) throws Exception {
        a.findViewById(R.id.upload_img).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "vin.jpg");
        Bitmap bitmap = Bitmap.createBitmap(640, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Activity crop = next(a);
        shadowOf(a).receiveResult(crop.getIntent(), Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("识别失败"));
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * An NV21 buffer holds a width*height luma plane followed by half as many chroma bytes, so
     * 640x480 needs 460800 bytes. Only luma is written: the 300x300 matrix is centred, and for
     * 640x480 origin = 90*640 + 170 = 57770. Dark modules become 0 and light ones 255, and the
     * rest of the frame stays 0. The preview must be at least 300x300 in both dimensions, or the
     * indexes fall outside the buffer.
     */
    private static byte[] qrFrame(String text, int width, int height) throws Exception {
        byte[] nv21 = new byte[width * height * 3 / 2];
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        int origin = (height - 300) / 2 * width + (width - 300) / 2;
        for (int i = 0; i < 300 * 300; i++) {
            nv21[origin + i / 300 * width + i % 300] = (byte) (qr.get(i % 300, i / 300) ? 0 : 255);
        }
        return nv21;
    }

    private static void frame(Camera camera, byte[] data) {
        // The main looper is advanced 400 ms first, so delayed main-thread work the scanner has
        // posted runs before the buffer reaches the preview callback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        shadowOf(camera).invokePreviewCallback(data);
    }

    /** Main start inits both engines, logs the refusal, goes on; destroy releases. */
    @Test
    public void mainStartInitialisesEnginesAndReleasesOnDestroy() {
        // signIn has initialised both engines. Without a license, each reports ERROR_NO_LICENSE
        // and logs its refusal, yet MainActivity keeps running on the index tab.
        MainActivity main = signIn();
        assertEquals(ConstantConfig.ERROR_NO_LICENSE, VINAPI.getVinInstance().getInitCode());
        assertEquals(ConstantConfig.ERROR_NO_LICENSE, PlateAPI.getPlateInstance().getPlateInitCode());
        assertTrue(logged("VINAPI", "ErrorCode:-1\r\n" + REFUSAL));
        assertTrue(logged("PlateAPI", "ErrorCode:-1\r\n错误信息：" + PlateInfoConfig.getErrorInfo(-1)));
        assertTrue(logged("StreamUtil", "YOUR_OCR_LICENSE_KEY.lic"));
        assertFalse(main.isFinishing());
        assertTrue(main.getCurrentActivity() instanceof IndexActivity);
        main.getTabHost().setCurrentTab(1);
        Activity tools = main.getCurrentActivity();
        // Main is finished while its tools tab stays reachable. The plate tool still opens
        // afterwards, and the VIN engine's code turning into ERROR_NOT_INIT shows it was released.
        main.finish();
        tools.findViewById(R.id.tools_plate).performClick();
        assertTrue(next(tools) instanceof PlateActivity);
        assertEquals(ConstantConfig.ERROR_NOT_INIT, VINAPI.getVinInstance().getInitCode());
    }

    /** Typed plates load the owner page; scan/input switch, flash, VIN screen and back. */
    @Test
    public void plateScreen() throws Exception {
        MainActivity main = signIn();
        Activity plate = tool(main, R.id.tools_plate);
        // The flash icon stays invisible until the package manager reports a camera flash.
        assertEquals(View.INVISIBLE, plate.findViewById(R.id.flash_camera).getVisibility());
        enter((EditText) plate.findViewById(R.id.input_par), "京A12345");
        // Entering a plate loads the owner page with the plate encoded plus query, and fetch
        // confirms the server answers for that plate.
        String owner = BeeQuery.hostUrl() + "mmalls/ownerinfo.html?cpai=" + URLEncoder.encode("京A12345", "UTF-8") + query();
        assertEquals(owner, lastUrl(plate, R.id.webview));
        assertTrue(fetch(owner).contains("王先生"));
        EditText result = plate.findViewById(R.id.cpai);
        // A plate too short to be complete leaves the loaded url unchanged. Only the full
        // eight-character text loads a new owner page.
        result.setText("京N88");
        assertEquals(owner, lastUrl(plate, R.id.webview));
        result.setText("京N88M66");
        owner = BeeQuery.hostUrl() + "mmalls/ownerinfo.html?cpai=" + URLEncoder.encode("京N88M66", "UTF-8") + query();
        assertEquals(owner, lastUrl(plate, R.id.webview));

        // Input mode shows the second WebView (id webView, capital V) on member_normal.html, with
        // query's leading "&" dropped because it follows "?". Scan mode hides it again.
        plate.findViewById(R.id.inputButton).performClick();
        assertEquals(View.VISIBLE, plate.findViewById(R.id.webView).getVisibility());
        assertEquals(BeeQuery.hostUrl() + "mmalls/member_normal.html?" + query().substring(1), lastUrl(plate, R.id.webView));
        plate.findViewById(R.id.saoButton).performClick();
        assertEquals(View.GONE, plate.findViewById(R.id.webView).getVisibility());

        // The flash feature is added before the round trip: toScanVin finishes this plate screen,
        // and toScanCpai on the VIN screen opens a new one that sees the feature and shows the
        // icon.
        FeatureInfo torch = new FeatureInfo();
        torch.name = PackageManager.FEATURE_CAMERA_FLASH;
        shadowOf(plate.getPackageManager()).addSystemAvailableFeature(torch);
        plate.findViewById(R.id.toScanVin).performClick();
        assertTrue(plate.isFinishing());
        Activity vin = next(plate);
        vin.findViewById(R.id.toScanCpai).performClick();
        plate = next(vin);
        ImageView flash = plate.findViewById(R.id.flash_camera);
        assertEquals(View.VISIBLE, flash.getVisibility());
        Camera camera = camera(plate, R.id.aps_frame_layout);
        // The supported flash modes must be set before the click so the torch mode can be applied
        // to the camera's parameters.
        shadowOf(camera.getParameters()).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF,
                Camera.Parameters.FLASH_MODE_TORCH);
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertEquals(R.drawable.icon_flash_pressed, shadowOf(flash.getDrawable()).getCreatedFromResId());
        // A second click turns the torch off, and the icon's drawable follows each state.
        flash.performClick();
        assertEquals(R.drawable.icon_flash_normal, shadowOf(flash.getDrawable()).getCreatedFromResId());
        plate.findViewById(R.id.back).performClick();
        assertTrue(plate.isFinishing());
    }

    /** A typed 17-character VIN loads the vehicle page; reset; album ends at the refusal. */
    @Test
    public void vinScreen() throws Exception {
        MainActivity main = signIn();
        Activity vin = tool(main, R.id.tools_vin);
        assertTrue(vin instanceof VinActivity);
        vin.findViewById(R.id.inputButton).performClick();
        EditText field = vin.findViewById(R.id.vin);
        // The field upper-cases its input. Fifteen characters stay red and load nothing
        // (about:blank), and appending two to reach 17 loads the vin page and switches to the
        // normal text colour.
        field.setText("lsvam4187c21848");
        assertEquals("LSVAM4187C21848", field.getText().toString());
        assertEquals(vin.getResources().getColor(R.color.sz_red), field.getCurrentTextColor());
        assertEquals("about:blank", lastUrl(vin, R.id.webview));
        field.append("47");
        String page = BeeQuery.hostUrl() + "mmalls/vin.html?vin=LSVAM4187C2184847" + query();
        assertEquals(page, lastUrl(vin, R.id.webview));
        assertEquals(vin.getResources().getColor(R.color.vin_text_color), field.getCurrentTextColor());
        assertTrue(fetch(page).contains("大众 朗逸"));
        // A pause/resume cycle must not restart recognition while a result page is shown, which
        // the private isRecogVin flag shows.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(vin);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(vin);
        assertFalse(ReflectionHelpers.<Boolean>getField(vin, "isRecogVin")); // no scanning behind the page

        // Reset clears the field, blanks the page and hides the result block before the album path
        // is tried.
        vin.findViewById(R.id.qrcode_top_reset).performClick();
        assertEquals("", field.getText().toString());
        assertEquals("about:blank", lastUrl(vin, R.id.webview));
        assertEquals(View.GONE, vin.findViewById(R.id.llresult).getVisibility());
        assertEquals("识别失败，错误代码为:" + ConstantConfig.ERROR_NO_LICENSE, albumRecognition(vin));
    }

    /** 1003 hands a typed plate back as "cpai"; 1002's recognition ends at the refusal. */
    @Test
    public void scanForResult() throws Exception {
        MainActivity main = signIn();
        Activity index = main.getCurrentActivity();
        // Request 1003 opens the plate screen for a result. A typed plate finishes it with
        // RESULT_OK and the plate under "cpai" instead of loading the owner page.
        PermissionUtil.openScan(index, 1003, "", false, false);
        Activity plate = next(index);
        enter((EditText) plate.findViewById(R.id.input_par), "京A12345");
        assertTrue(plate.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(plate).getResultCode());
        assertEquals("京A12345", shadowOf(plate).getResultIntent().getStringExtra("cpai"));

        // The log is cleared so the refusal found below can only come from opening the scanner
        // with 1002.
        ShadowLog.clear();
        PermissionUtil.openScan(index, 1002, "", false, false);
        Activity scan = next(index);
        assertTrue(scan instanceof ScanVinActivity);
        assertTrue(logged("VINAPI", REFUSAL));
        assertEquals("识别失败，错误代码为:" + ConstantConfig.ERROR_NO_LICENSE, albumRecognition(scan));
        // A failed recognition leaves the scanner open for another try.
        assertFalse(scan.isFinishing());
    }

    /** A QR code in a camera frame comes back as "code" (1005) or opens its page (1004). */
    @Test
    public void scanCode() throws Exception {
        MainActivity main = signIn();
        Activity index = main.getCurrentActivity();
        PermissionUtil.openScan(index, 1005, "", false, false);
        Activity scan = next(index);
        assertTrue(scan instanceof ScanCodeActivity);
        Camera camera = camera(scan, R.id.scan_code_camera);
        // The buffers are sized from the camera's preview size. An all-zero frame decodes to
        // nothing, so the screen stays open.
        Camera.Size size = camera.getParameters().getPreviewSize();
        frame(camera, new byte[size.width * size.height * 3 / 2]);
        assertFalse(scan.isFinishing());
        // A frame holding a QR code finishes the 1005 scanner with RESULT_OK and the decoded text
        // under "code".
        frame(camera, qrFrame("DH20240501-0007", size.width, size.height));
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals("DH20240501-0007", shadowOf(scan).getResultIntent().getStringExtra("code"));

        // Request 1004 opens the decoded url in WebViewActivity under WEBURL instead of returning
        // it. The size read from the first camera is reused for this frame.
        PermissionUtil.openScan(index, 1004, "", false, false);
        scan = next(index);
        camera = camera(scan, R.id.scan_code_camera);
        String login = BeeQuery.hostUrl() + "mmalls/help.html?qrlogin=7f3a";
        frame(camera, qrFrame(login, size.width, size.height));
        Activity web = next(scan);
        assertTrue(web instanceof WebViewActivity);
        assertEquals(login, web.getIntent().getStringExtra(WebViewActivity.WEBURL));
    }
}
