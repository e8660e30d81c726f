// Stand-in for the store's back end (the app's BeeQuery.hostUrl()): answers the app's requests from store.json and its own state.
package com.veltarex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;

/**
 * The store server on 127.0.0.1:18080. POST /api/service?no=NN: 10 login, 30 home data, 40 messages,
 * 60 password, 70 avatar upload, 80 version (also GET), 90 POS order, 100 assistant tips; every answer is
 * {"no", "error" (0 = success), "message", "data"}. It also serves the pages, images and uploads the
 * app opens. State (users, tokens, uploads, orders) lives in memory; reset() restores store.json.
 */
public class StoreServer {
    public static final int PORT = 18080;
    public static final String HOST = "http://127.0.0.1:" + PORT + "/";
    static final String SERVICE_PATH = "/api/service";

    private static HttpServer server;
    private static Map<String, Object> data;
    private static final Map<String, String> tokens = new HashMap<>();
    private static final Map<String, byte[]> uploads = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();
    private static PrivateKey privateKey;

    public static void main(String[] args) throws InterruptedException {
        ensureStarted();
        System.out.println("StoreServer listening on " + HOST);
        Thread.currentThread().join();
    }

    /** Starts the server once per JVM. */
    public static synchronized void ensureStarted() {
        if (server != null) {
            return;
        }
        try {
            reset();
            privateKey = loadPrivateKey();
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            s.createContext("/", StoreServer::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "StoreServer");
                t.setDaemon(true);
                return t;
            }));
            // Started from a daemon thread, so its dispatcher thread is a daemon too and never holds the JVM open.
            Thread starter = new Thread(s::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
        } catch (Exception e) {
            throw new IllegalStateException("StoreServer cannot start on " + HOST, e);
        }
    }

    /** Back to the data of store.json: logins, password and avatar changes, uploads and paid orders are forgotten. */
    @SuppressWarnings("unchecked")
    public static synchronized void reset() {
        try (InputStream in = StoreServer.class.getResourceAsStream("store.json")) {
            data = (Map<String, Object>) Json.parse(new String(readAll(in), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        tokens.clear();
        uploads.clear();
    }

    /** The live data (as read from store.json), for a caller that wants to change what the server answers. */
    public static synchronized Map<String, Object> data() {
        return data;
    }

    private static PrivateKey loadPrivateKey() throws Exception {
        String pem;
        try (InputStream in = StoreServer.class.getResourceAsStream("private_key.pem")) {
            pem = new String(readAll(in), StandardCharsets.US_ASCII);
        }
        String b64 = pem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(b64)));
    }

    // ---- HTTP ----

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> params = parseQuery(ex.getRequestURI().getRawQuery());
            Map<String, byte[]> files = new HashMap<>();
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), params, files);
            } else if (body.length > 0) {
                params.putAll(parseQuery(new String(body, StandardCharsets.UTF_8)));
            }
            if (path.equals(SERVICE_PATH)) {
                Object answer;
                synchronized (StoreServer.class) {
                    answer = service(params.getOrDefault("no", ""), params, files);
                }
                send(ex, 200, "application/json; charset=utf-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/img/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", image(path.substring(5, path.length() - 4)));
            } else if (path.startsWith("/uploads/") && uploads.containsKey(path.substring(9))) {
                send(ex, 200, "image/jpeg", uploads.get(path.substring(9)));
            } else if (path.startsWith("/download/")) {
                Map<String, Object> v = map(data.get("version"));
                send(ex, 200, "application/vnd.android.package-archive",
                        ("veltarex-scrm " + v.get("version_name") + " (" + v.get("version") + ")").getBytes(StandardCharsets.UTF_8));
            } else {
                String html;
                synchronized (StoreServer.class) {
                    html = page(path.substring(1), params);
                }
                send(ex, html == null ? 404 : 200, "text/html; charset=utf-8",
                        (html == null ? html("页面不存在", "您访问的页面不存在。") : html).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- the api ----

    private static Map<String, Object> service(String no, Map<String, String> p, Map<String, byte[]> files) throws Exception {
        if (no.equals("10")) {
            return login(p);
        }
        if (no.equals("80")) {
            return answer(no, 0, "", hosted(data.get("version")));
        }
        Map<String, Object> user = tokens.containsKey(p.get("token")) ? user("user_id", tokens.get(p.get("token"))) : null;
        if (user == null) {
            return answer(no, -100, "登录已失效，请重新登录", null);
        }
        if (no.equals("60")) {
            return password(no, user, p);
        }
        if (no.equals("70")) {
            byte[] image = files.get("head_image");
            if (image == null || image.length == 0) {
                return answer(no, -30, "请选择图片", null);
            }
            String name = "avatar_" + user.get("user_id") + "_" + Long.toHexString(random.nextLong() >>> 1) + ".jpg";
            uploads.put(name, image);
            user.put("head_image", HOST + "uploads/" + name);
            return answer(no, 0, "头像修改成功", obj("head_image", user.get("head_image")));
        }
        String storeId = p.getOrDefault("store_id", "");
        if (storeId.isEmpty()) {
            storeId = (String) user.get("store_id");
        }
        if (!list(user.get("manage_stores")).contains(storeId)) {
            return answer(no, -20, "无权访问该门店", null);
        }
        Map<String, Object> store = find(list(data.get("stores")), "store_id", storeId);
        switch (no) {
            case "30": {
                Map<String, Object> home = new LinkedHashMap<>();
                for (String key : new String[]{"banners", "statistics", "home_menus", "popup_ad", "weather"}) {
                    home.put(key, store.get(key));
                }
                home.put("usercenter_menus", data.get("usercenter_menus"));
                return answer(no, 0, "", hosted(home));
            }
            case "40": {
                List<Object> mine = new ArrayList<>();
                int unread = 0;
                for (Object m : list(data.get("messages"))) {
                    if (user.get("user_id").equals(map(m).get("user_id"))) {
                        mine.add(m);
                        unread += ((Number) map(m).get("is_read")).intValue() == 0 ? 1 : 0;
                    }
                }
                return answer(no, 0, "", hosted(obj("list", mine, "unread_num", unread)));
            }
            case "90": {
                Map<String, Object> order = find(list(data.get("orders")), "order_id", p.getOrDefault("order_id", ""));
                if (order == null || !storeId.equals(order.get("store_id"))) {
                    return answer(no, -40, "订单不存在", null);
                }
                if ("paid".equals(order.get("status"))) {
                    return answer(no, -41, "订单已支付", null);
                }
                order.put("status", "paid");
                return answer(no, 0, "订单已支付", order);
            }
            case "100":
                return answer(no, 0, "", hosted(obj("ai_helper_tips", store.get("ai_helper_tips"))));
            default:
                return answer(no, -404, "未知请求", null);
        }
    }

    private static Map<String, Object> login(Map<String, String> p) {
        String account = p.getOrDefault("username", "").trim();
        Map<String, Object> user = user("username", account);
        if (user == null) {
            user = user("mobile", account);
        }
        if (user == null) {
            return answer("10", -1, "帐号不存在", null);
        }
        String password = decrypt(p.get("password"));
        if (password == null || !password.equals(user.get("password"))) {
            return answer("10", -2, "密码错误", null);
        }
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.put(token, (String) user.get("user_id"));
        Map<String, Object> u = new LinkedHashMap<>();
        for (String key : new String[]{"user_id", "user_name", "mobile", "head_image", "store_id"}) {
            u.put(key, user.get(key));
        }
        u.put("store_name", find(list(data.get("stores")), "store_id", user.get("store_id")).get("store_name"));
        List<Object> stores = new ArrayList<>();
        for (Object id : list(user.get("manage_stores"))) {
            Map<String, Object> store = find(list(data.get("stores")), "store_id", id);
            stores.add(obj("manage_store_id", id, "manage_store_name", store.get("store_name")));
        }
        u.put("manage_stores", stores);
        return answer("10", 0, "登录成功", hosted(obj("token", token, "user", u)));
    }

    private static Map<String, Object> password(String no, Map<String, Object> user, Map<String, String> p) {
        String oldPassword = decrypt(p.get("old_password"));
        String newPassword = decrypt(p.get("new_password"));
        if (oldPassword == null || !oldPassword.equals(user.get("password"))) {
            return answer(no, -10, "原密码错误", null);
        }
        if (newPassword == null || newPassword.length() < 6 || newPassword.length() > 16) {
            return answer(no, -11, "新密码长度须为6~16位", null);
        }
        user.put("password", newPassword);
        tokens.values().removeIf(id -> id.equals(user.get("user_id")));
        return answer(no, 0, "密码修改成功", null);
    }

    /** The plain text of a Base64 RSA/ECB/PKCS1Padding cipher text, null when it is not one. */
    static String decrypt(String base64) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static Map<String, Object> answer(String no, int error, String message, Object body) {
        return obj("no", no, "error", error, "message", message, "data", body == null ? new LinkedHashMap<>() : body);
    }

    // ---- pages and images ----

    private static String page(String path, Map<String, String> p) {
        boolean loggedIn = tokens.containsKey(p.get("app_token"));
        if (path.equals("mmalls/ownerinfo.html") || path.equals("mmalls/vin.html")) {
            if (!loggedIn) {
                return loginPage();
            }
            boolean byPlate = path.equals("mmalls/ownerinfo.html");
            String key = p.getOrDefault(byPlate ? "cpai" : "vin", "").replace(" ", "").toUpperCase();
            Map<String, Object> c = find(list(data.get("customers")), byPlate ? "plate" : "vin", key);
            if (c == null) {
                return html(byPlate ? "车主信息" : "车辆信息", (byPlate ? "未找到车牌 " : "未找到VIN ") + esc(key) + " 的记录。");
            }
            return html(byPlate ? "车主信息" : "车辆信息", "车牌：" + esc(c.get("plate")) + "<br>VIN：" + esc(c.get("vin"))
                    + "<br>车主：" + esc(c.get("owner")) + "<br>电话：<a href=\"tel:" + esc(c.get("phone")) + "\">" + esc(c.get("phone"))
                    + "</a><br>车型：" + esc(c.get("car")) + "<br>最近服务：" + esc(c.get("last_service")));
        }
        Map<String, Object> page = map(map(data.get("pages")).get(path));
        if (page == null) {
            return null;
        }
        if (Boolean.TRUE.equals(page.get("login")) && !loggedIn) {
            return loginPage();
        }
        return html((String) page.get("title"), (String) page.get("body"));
    }

    private static String loginPage() {
        return html("登录已失效", "登录已失效，请<a href=\"" + HOST + "mmalls/login.html\">重新登录</a>。");
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3><p>" + body + "</p></body></html>";
    }

    private static String esc(Object s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A solid PNG in the colour store.json gives the image name (grey for an unknown one). */
    private static byte[] image(String name) throws IOException {
        Object colour = map(data.get("images")).get(name);
        Color c = colour == null ? Color.GRAY : Color.decode((String) colour);
        BufferedImage img = new BufferedImage(name.startsWith("banner") || name.startsWith("ad_") ? 320 : 96,
                name.startsWith("banner") ? 160 : name.startsWith("ad_") ? 400 : 96, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                img.setRGB(x, y, c.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- data helpers ----

    private static Map<String, Object> user(String key, Object value) {
        return find(list(data.get("users")), key, value);
    }

    private static Map<String, Object> find(List<Object> items, String key, Object value) {
        for (Object item : items) {
            if (value != null && String.valueOf(value).equalsIgnoreCase(String.valueOf(map(item).get(key)))) {
                return map(item);
            }
        }
        return null;
    }

    /** A copy of value with "{host}" in its strings replaced by this server's address. */
    private static Object hosted(Object value) {
        return Json.parse(Json.write(value).replace("{host}", HOST));
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object o) {
        return (List<Object>) o;
    }

    private static Map<String, String> parseQuery(String query) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return m;
        }
        for (String pair : query.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            m.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    /** Text parts go to params, file parts (those with a filename) to files. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
        byte[] delim = ("--" + boundary.replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, headEnd);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = attr(head, "name");
            if (name != null) {
                if (attr(head, "filename") != null) {
                    files.put(name, content);
                } else {
                    params.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) {
            i = head.indexOf(";" + key + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int s = i + key.length() + 3;
        return head.substring(s, head.indexOf('"', s));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** A small JSON reader (objects as LinkedHashMap, arrays as ArrayList, numbers as Long or Double) and writer. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json j = new Json(text);
            Object v = j.value();
            j.ws();
            if (j.i != text.length()) {
                throw new IllegalArgumentException("JSON: trailing text at " + j.i);
            }
            return v;
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private Object value() {
            ws();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                ws();
                if (s.charAt(i) == '}') {
                    i++;
                    return m;
                }
                while (true) {
                    ws();
                    String key = string();
                    ws();
                    expect(':');
                    m.put(key, value());
                    ws();
                    if (s.charAt(i++) == '}') {
                        return m;
                    }
                }
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                ws();
                if (s.charAt(i) == ']') {
                    i++;
                    return l;
                }
                while (true) {
                    l.add(value());
                    ws();
                    if (s.charAt(i++) == ']') {
                        return l;
                    }
                }
            }
            if (c == '"') {
                return string();
            }
            if (s.startsWith("true", i)) {
                i += 4;
                return Boolean.TRUE;
            }
            if (s.startsWith("false", i)) {
                i += 5;
                return Boolean.FALSE;
            }
            if (s.startsWith("null", i)) {
                i += 4;
                return null;
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String num = s.substring(start, i);
            if (num.isEmpty()) {
                throw new IllegalArgumentException("JSON: unexpected '" + c + "' at " + start);
            }
            return num.matches("-?\\d+") ? (Object) Long.valueOf(num) : (Object) Double.valueOf(num);
        }

        private void expect(char c) {
            if (s.charAt(i++) != c) {
                throw new IllegalArgumentException("JSON: expected '" + c + "' at " + (i - 1));
            }
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') {
                    return sb.toString();
                }
                if (c == '\\') {
                    char e = s.charAt(i++);
                    switch (e) {
                        case 'n': sb.append('\n'); break;
                        case 't': sb.append('\t'); break;
                        case 'r': sb.append('\r'); break;
                        case 'b': sb.append('\b'); break;
                        case 'f': sb.append('\f'); break;
                        case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                        default: sb.append(e);
                    }
                } else {
                    sb.append(c);
                }
            }
        }

        static String write(Object v) {
            StringBuilder sb = new StringBuilder();
            write(v, sb);
            return sb.toString();
        }

        @SuppressWarnings("unchecked")
        private static void write(Object v, StringBuilder sb) {
            if (v instanceof Map) {
                sb.append('{');
                boolean first = true;
                for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
                    sb.append(first ? "" : ",");
                    first = false;
                    write(e.getKey(), sb);
                    sb.append(':');
                    write(e.getValue(), sb);
                }
                sb.append('}');
            } else if (v instanceof List) {
                sb.append('[');
                boolean first = true;
                for (Object o : (List<Object>) v) {
                    sb.append(first ? "" : ",");
                    first = false;
                    write(o, sb);
                }
                sb.append(']');
            } else if (v instanceof String) {
                sb.append('"');
                for (char c : ((String) v).toCharArray()) {
                    if (c == '"' || c == '\\') {
                        sb.append('\\').append(c);
                    } else if (c == '\n') {
                        sb.append("\\n");
                    } else if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
                }
                sb.append('"');
            } else {
                sb.append(v);
            }
        }
    }
}
