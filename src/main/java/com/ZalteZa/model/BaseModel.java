/*
 * Sends numbered requests to the back end and passes the parsed answers on to listeners. post and
 * upload both go through send, which builds a form or multipart body and posts it on a new thread
 * named REQUEST_THREAD. send turns the reply into a JSONObject and an AjaxStatus. deliver then
 * moves to the main looper and calls OnMessageResponse, which a subclass may override and which by
 * default calls every registered listener in order.
 */
package com.ZalteZa.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;

import com.ZalteZa.view.ToastView;
import com.external.androidquery.callback.AjaxStatus;
import com.external.androidquery.util.AQUtility;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

/**
 * The model base: posts a request to BeeQuery.serviceUrl() + "?no=NN" on a background thread and
 * hands the answer (null when none could be read) to OnMessageResponse on the main thread, which by
 * default tells every listener.
 */
public class BaseModel implements BusinessResponse {
    protected Context mContext;
    protected ArrayList<BusinessResponse> businessResponseArrayList = new ArrayList<BusinessResponse>();

    /** The name of the threads that requests run on. */
    public static final String REQUEST_THREAD = "BaseModel request";
    private static final String BOUNDARY = "----ZalteZaFormBoundary7MA4YWxkTrZu0gW";

    public BaseModel(Context context) {
        // Only the application context is kept, so a model does not hold on to the screen that
        // created it.
        mContext = context.getApplicationContext();
    }

    public void addResponseListener(BusinessResponse listener) {
        if (!businessResponseArrayList.contains(listener)) {
            businessResponseArrayList.add(listener);
        }
    }

    public void removeResponseListener(BusinessResponse listener) {
        businessResponseArrayList.remove(listener);
    }

    public void removeResponseListener() {
        businessResponseArrayList.clear();
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // Iterates over a copy, so a listener may add or remove listeners while it is being told.
        // A JSONException from one listener stops the remaining ones and reaches deliver, which
        // logs it.
        for (BusinessResponse listener : new ArrayList<BusinessResponse>(businessResponseArrayList)) {
            listener.OnMessageResponse(url, jo, status);
        }
    }

    /** A form POST of params. */
    protected void post(int no, Map<String, String> params) {
        send(no, params, null, null);
    }

    /** A multipart POST of params and one file under fileField. */
    protected void upload(int no, Map<String, String> params, String fileField, File file) {
        send(no, params, fileField, file);
    }

    /** error 0 in the answer means success. */
    protected boolean succeeded(JSONObject jo) {
        // A missing or non-numeric error field reads as -1 and counts as failure, and so does a
        // null answer.
        return jo != null && jo.optInt("error", -1) == 0;
    }

    /** Shows the server's message of a failed answer, or the no-network text when there is none. */
    protected void showError(JSONObject jo) {
        // A null answer means nothing could be read. An answer whose message is missing or empty
        // falls back to the generic failure text.
        String text = jo == null ? "网络连接不可用，请稍候重试" : jo.optString("message");
        if (text.length() == 0) {
            text = "请求失败，请稍候重试";
        }
        ToastView toast = new ToastView(mContext, text);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private void send(final int no, final Map<String, String> params, final String fileField, final File file) {
        // Request number 12, for example, gives serviceUrl() + "?no=12", which listeners later
        // match on. params must not be null, because its key set is logged here and its entries
        // are encoded below.
        final String url = BeeQuery.serviceUrl() + "?no=" + no;
        AQUtility.debug("request " + url + " " + params.keySet());
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject jo = null;
                AjaxStatus status;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    // The body is built in full first, so its exact length is known for
                    // fixed-length streaming.
                    byte[] body = file == null ? formBody(params) : multipartBody(params, fileField, file);
                    conn.setRequestProperty("Content-Type", file == null
                            ? "application/x-www-form-urlencoded; charset=UTF-8"
                            : "multipart/form-data; boundary=" + BOUNDARY);
                    conn.setFixedLengthStreamingMode(body.length);
                    OutputStream out = conn.getOutputStream();
                    out.write(body);
                    out.close();
                    int code = conn.getResponseCode();
                    // Status codes of 400 and above carry their body on the error stream, which
                    // may be null and then reads as an empty string.
                    InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                    String text = in == null ? "" : new String(readAll(in), "UTF-8");
                    String message = conn.getResponseMessage();
                    conn.disconnect();
                    AQUtility.debug("answer " + url + " " + code + " " + text);
                    try {
                        // An empty or non-JSON body fails here; jo stays null and the status
                        // becomes TRANSFORM_ERROR, which drops the HTTP code.
                        jo = new JSONObject(text);
                        status = new AjaxStatus(code, message, null);
                    } catch (JSONException e) {
                        status = new AjaxStatus(AjaxStatus.TRANSFORM_ERROR, "transform error", e.getMessage());
                    }
                } catch (IOException e) {
                    // Any I/O failure, including the 15-second connect and 30-second read
                    // timeouts, ends as NETWORK_ERROR with a null answer, and listeners are still
                    // told.
                    status = new AjaxStatus(AjaxStatus.NETWORK_ERROR, "network error", e.toString());
                }
                deliver(url, jo, status);
            }
        }, REQUEST_THREAD).start();
    }

    private void deliver(final String url, final JSONObject jo, final AjaxStatus status) {
        // Posting to the main looper makes OnMessageResponse and every listener run on the UI
        // thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    OnMessageResponse(url, jo, status);
                } catch (JSONException e) {
                    Log.e("BaseModel", url, e);
                }
            }
        });
    }

    private static byte[] formBody(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        // Keys and values are URL-encoded as UTF-8 and joined with "&" in the map's iteration
        // order, with a null value written as empty. Entries a = "x y" and b = null give
        // "a=x+y&b=".
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        return sb.toString().getBytes("UTF-8");
    }

    private static byte[] multipartBody(Map<String, String> params, String fileField, File file) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, String> e : params.entrySet()) {
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
                    + (e.getValue() == null ? "" : e.getValue()) + "\r\n").getBytes("UTF-8"));
        }
        // Each parameter is a part opened by "--" plus BOUNDARY, with names and values written
        // unescaped. The file part comes last under fileField with the file's own name, and its
        // whole content is read into memory before the closing boundary that ends in "--".
        out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fileField + "\"; filename=\""
                + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
        FileInputStream in = new FileInputStream(file);
        out.write(readAll(in));
        out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        try {
            // Reads to the end of the stream and closes it in finally; this is how multipartBody's
            // file stream and the connection's stream get closed.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }
}
