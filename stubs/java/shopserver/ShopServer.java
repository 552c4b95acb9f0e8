/*
 * Stand-in for the shop's server (and the directions server), for tests and local runs: a small
 * HTTP server on 127.0.0.1 that answers the app's /shop-api/*.php form posts, serves placeholder
 * images and computes driving directions (see Directions). The data lives in memory, loaded from
 * shopserver/shop-data.json on the class path; every reply is worked out from that data, and
 * writes (sign-up, passwords, read flags, push tokens) change it.
 */
package shopserver;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@code ShopServer s = ShopServer.start(); ... s.url() ... s.stop();}. API replies are
 * {@code text/plain; charset=utf-8}, status 200, holding a bare code such as {@code -1} or JSON
 * text. Requests run one at a time under {@code synchronized (data())}; a test that edits
 * {@link #data()} while requests are in flight should lock on it too.
 */
public final class ShopServer {
    private static final String TEXT = "text/plain; charset=utf-8";
    private static final byte[] NOT_FOUND = "not found".getBytes(UTF_8);
    private static final Pattern PHONE = Pattern.compile("^\\+?[0-9]{6,15}$");
    private static final Pattern IMAGE_NAME = Pattern.compile("^[A-Za-z0-9._-]+\\.png$");
    private static final String[] SIZES = {"128", "256", "512", "720"};
    private static final int PAGE = 10;
    private static final int MAX_RELATED = 6;

    /** Takes the form fields, returns a code ("-1", "1") or a JSON value. */
    private interface Endpoint {
        Object call(Map<String, String> form) throws JSONException;
    }

    private interface ToJson {
        JSONObject apply(JSONObject item) throws JSONException;
    }

    private final JSONObject data;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final HttpServer server;
    private final ExecutorService executor;

    private ShopServer(JSONObject data) throws IOException {
        this.data = data;
        endpoints.put("signin.php", this::signIn);
        endpoints.put("signup.php", this::signUp);
        endpoints.put("reset-password.php", this::resetPassword);
        endpoints.put("change-password.php", this::changePassword);
        endpoints.put("get-mobile-json.php", this::mobileJson);
        endpoints.put("products.php", this::products);
        endpoints.put("related-products.php", this::relatedProducts);
        endpoints.put("find-us.php", this::findUs);
        endpoints.put("service-receipt.php", this::serviceReceipt);
        endpoints.put("register-notification.php", this::registerNotification);
        endpoints.put("notifications-history.php", this::notificationsHistory);
        endpoints.put("notifications-history-detail.php", this::notificationDetail);
        endpoints.put("read-notification.php", this::readNotification);
        executor = Executors.newFixedThreadPool(4, task -> {
            Thread thread = new Thread(task, "shop-server");
            thread.setDaemon(true);
            return thread;
        });
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Loads a fresh copy of shopserver/shop-data.json and starts listening on a free port. */
    public static ShopServer start() {
        try (InputStream in = ShopServer.class.getResourceAsStream("/shopserver/shop-data.json")) {
            if (in == null) {
                throw new IllegalStateException("shopserver/shop-data.json is not on the class path");
            }
            return new ShopServer(new JSONObject(new String(in.readAllBytes(), UTF_8)));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot start the shop server", e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT", to use in place of the app's base address. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The live data; changes show up in the next replies. */
    public JSONObject data() {
        return data;
    }

    public static void main(String[] args) throws InterruptedException {
        System.out.println(start().url());
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ HTTP plumbing

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String endpoint = path.startsWith("/shop-api/") ? path.substring("/shop-api/".length()) : "";
            Map<String, String> form = parseForm(exchange.getRequestURI().getRawQuery());
            if (path.startsWith("/images/")) {
                String name = path.substring("/images/".length());
                InputStream in = IMAGE_NAME.matcher(name).matches()
                        ? ShopServer.class.getResourceAsStream("/shopserver/images/" + name) : null;
                try (InputStream image = in) {
                    send(exchange, in == null ? 404 : 200, in == null ? TEXT : "image/png",
                            in == null ? NOT_FOUND : image.readAllBytes());
                }
            } else if (path.equals("/maps/api/directions/json")) {
                // Only origin and destination reach Directions here, and any key, mode or other
                // query field is ignored, whereas Google's Directions web service checks the key
                // and honours options such as mode.
                JSONObject route = Directions.route(form.get("origin"), form.get("destination"));
                send(exchange, 200, "application/json; charset=utf-8", route.toString().getBytes(UTF_8));
            } else if (endpoints.containsKey(endpoint)) {
                // The app posts an x-www-form-urlencoded UTF-8 body; its Content-Type is not read.
                form.putAll(parseForm(new String(exchange.getRequestBody().readAllBytes(), UTF_8)));
                String reply;
                synchronized (data) {
                    reply = String.valueOf(api(endpoint, form));
                }
                send(exchange, 200, TEXT, reply.getBytes(UTF_8));
            } else {
                send(exchange, 404, TEXT, NOT_FOUND);
            }
        } catch (Exception e) {
            send(exchange, 500, TEXT, ("server error: " + e).getBytes(UTF_8));
        } finally {
            exchange.close();
        }
    }

    private Object api(String endpoint, Map<String, String> form) throws JSONException {
        // Sign-in, sign-up and reset-password are posted without a key; every other call needs it.
        boolean open = endpoint.equals("signin.php") || endpoint.equals("signup.php")
                || endpoint.equals("reset-password.php");
        String key = form.get("key");
        if (key == null ? !open : !key.equals(data.optString("key"))) {
            return "-1";
        }
        return endpoints.get(endpoint).call(form);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Parses "a=1&b=x%20y&" (Volley leaves a trailing '&'); a later field wins. */
    static Map<String, String> parseForm(String text) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                form.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return form;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    // ------------------------------------------------------------------ accounts

    private Object signIn(Map<String, String> form) throws JSONException {
        String phone = arg(form, "phone").trim();
        String password = arg(form, "password");
        if (phone.isEmpty() || password.isEmpty()) {
            return "-1";
        }
        if (!PHONE.matcher(phone).matches()) {
            return "-3";
        }
        JSONObject user = userByPhone(phone);
        if (user == null) {
            return "-6";
        }
        return password.equals(user.optString("password")) ? userJson(user) : "-4";
    }

    private Object signUp(Map<String, String> form) throws JSONException {
        String phone = arg(form, "phone").trim();
        String username = arg(form, "username").trim();
        String password = arg(form, "password");
        if (!PHONE.matcher(phone).matches()) {
            return "-1";
        }
        if (userByPhone(phone) != null) {
            return "-5";
        }
        if (username.isEmpty() || password.length() < 6) {
            return "-7";
        }
        List<JSONObject> users = select(list(data, "users"), any -> true); // sorted by id
        long lastId = users.isEmpty() ? 0 : users.get(users.size() - 1).optLong("id");
        JSONObject user = new JSONObject().put("id", String.valueOf(lastId + 1)).put("username", username)
                .put("phone", phone).put("email", arg(form, "email").trim()).put("password", password)
                .put("device_id", arg(form, "device_id"));
        list(data, "users").put(user);
        return userJson(user);
    }

    private Object resetPassword(Map<String, String> form) throws JSONException {
        String phone = arg(form, "phone").trim();
        String password = arg(form, "password");
        JSONObject user = phone.isEmpty() ? null : userByPhone(phone);
        if (phone.isEmpty() || user != null && password.length() < 6) {
            return "-1";
        }
        if (user == null) {
            return "-6";
        }
        user.put("password", password);
        return userJson(user);
    }

    private Object changePassword(Map<String, String> form) throws JSONException {
        JSONObject user = find(list(data, "users"), "id", arg(form, "id"));
        String newPassword = arg(form, "new_password");
        if (user == null || newPassword.length() < 6) {
            return "-1";
        }
        if (!arg(form, "old_password").equals(user.optString("password"))) {
            return "-4";
        }
        user.put("password", newPassword);
        return "1";
    }

    /** What the app stores after login: never the password. */
    private static JSONObject userJson(JSONObject user) throws JSONException {
        return new JSONObject().put("id", user.optString("id")).put("username", user.optString("username"))
                .put("phone", user.optString("phone")).put("email", user.optString("email"));
    }

    private JSONObject userByPhone(String phone) throws JSONException {
        List<JSONObject> users = select(list(data, "users"), user -> samePhone(user.optString("phone"), phone));
        return users.isEmpty() ? null : users.get(0);
    }

    /** "012 345 678", "012345678" and "+85512345678" are the same (Cambodian) number. */
    static boolean samePhone(String a, String b) {
        String x = nationalPhone(a);
        return !x.isEmpty() && x.equals(nationalPhone(b));
    }

    private static String nationalPhone(String phone) {
        String digits = phone.replaceAll("[^0-9+]", "");
        return digits.startsWith("+855") ? "0" + digits.substring(4) : digits;
    }

    // ------------------------------------------------------------------ content

    private Object mobileJson(Map<String, String> form) throws JSONException {
        String name = arg(form, "filename");
        JSONObject files = data.optJSONObject("files");
        Object entry = files == null || name.isEmpty() ? null : files.opt(name);
        if (entry == null || entry == JSONObject.NULL) {
            return "-1";
        }
        if (name.equals("home") && entry instanceof JSONObject) {
            // The data file lists home's products and news by id; the full entries go in the reply.
            JSONObject home = new JSONObject(entry.toString());
            home.put("products", byIds(home.optJSONArray("products"), list(data, "products")));
            home.put("news", byIds(home.optJSONArray("news"), files.optJSONArray("news")));
            entry = home;
        }
        return render(entry, "");
    }

    private static JSONArray byIds(JSONArray ids, JSONArray pool) {
        JSONArray out = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            Object id = ids.opt(i);
            JSONObject item = id instanceof JSONObject ? (JSONObject) id : find(pool, "id", String.valueOf(id));
            if (item != null) {
                out.put(item);
            }
        }
        return out;
    }

    private Object products(Map<String, String> form) throws JSONException {
        String type = arg(form, "type");
        String brand = arg(form, "brand");
        String cate = arg(form, "cate");
        int offset = offset(form);
        if (type.isEmpty() || offset < 0) {
            return "-1";
        }
        List<JSONObject> hits = select(list(data, "products"), product -> type.equals(product.optString("type"))
                && (brand.isEmpty() || brand.equals("0") || brand.equals(product.optString("brand")))
                && (cate.isEmpty() || cate.equals("0") || cate.equals(product.optString("cate"))));
        return page(hits, offset, "products", product -> (JSONObject) render(product, ""));
    }

    private Object relatedProducts(Map<String, String> form) throws JSONException {
        String id = arg(form, "id");
        JSONObject product = find(list(data, "products"), "id", id);
        if (product == null) {
            return "-1";
        }
        String code = arg(form, "related").isEmpty() ? product.optString("related") : arg(form, "related");
        List<JSONObject> related = select(list(data, "products"), other -> !id.equals(other.optString("id"))
                && !code.isEmpty() && code.equals(other.optString("related")));
        if (related.isEmpty()) {
            related = select(list(data, "products"), other -> !id.equals(other.optString("id"))
                    && product.optString("type").equals(other.optString("type")));
        }
        JSONArray out = new JSONArray();
        for (JSONObject other : related.subList(0, Math.min(MAX_RELATED, related.size()))) {
            out.put(render(other, ""));
        }
        return new JSONObject().put("products", out);
    }

    private Object findUs(Map<String, String> form) throws JSONException {
        double[] here = Directions.point(arg(form, "lat") + "," + arg(form, "lng"));
        if (here == null) {
            return "-1";
        }
        List<JSONObject> shops = select(list(data, "shops"), shop -> true);
        shops.sort(Comparator.comparingDouble(shop -> Directions.distanceMetres(here[0], here[1],
                shop.optDouble("lat", 0), shop.optDouble("lng", 0))));
        return render(new JSONArray(shops), "");
    }

    // ------------------------------------------------------------------ repairs and notifications

    private Object serviceReceipt(Map<String, String> form) throws JSONException {
        String phone = arg(form, "phone").trim();
        if (phone.isEmpty()) {
            return "-1";
        }
        JSONArray out = new JSONArray();
        for (JSONObject ticket : select(list(data, "tickets"), t -> samePhone(t.optString("phone"), phone))) {
            out.put(ticketJson(ticket, ticket.optString("wpid")));
        }
        return out;
    }

    /** The ticket as the app sees it (without the owner's phone), under the given wpid. */
    private JSONObject ticketJson(JSONObject ticket, String wpid) throws JSONException {
        JSONObject out = (JSONObject) render(ticket, "");
        out.remove("phone");
        return out.put("wpid", wpid);
    }

    private Object registerNotification(Map<String, String> form) throws JSONException {
        String userId = arg(form, "id");
        String token = arg(form, "nid").trim();
        if (find(list(data, "users"), "id", userId) == null || token.isEmpty()) {
            return "-1";
        }
        JSONArray registrations = list(data, "registrations");
        for (int i = registrations.length() - 1; i >= 0; i--) {
            JSONObject old = registrations.optJSONObject(i);
            if (old != null && token.equals(old.optString("nid"))) {
                registrations.remove(i); // a push token belongs to one user at a time
            }
        }
        registrations.put(new JSONObject().put("user", userId).put("nid", token)
                .put("device_id", arg(form, "device_id")));
        return "1";
    }

    private Object notificationsHistory(Map<String, String> form) throws JSONException {
        String userId = arg(form, "id");
        if (find(list(data, "users"), "id", userId) == null) {
            return "-1";
        }
        if (arg(form, "count").equals("1")) {
            int invoice = unread(userId, "0");
            int promotion = unread(userId, "1");
            return new JSONObject().put("all", invoice + promotion).put("invoice", invoice).put("promotion", promotion);
        }
        String type = arg(form, "type");
        int offset = offset(form);
        if (!(type.equals("0") || type.equals("1")) || offset < 0) {
            return "-1";
        }
        List<JSONObject> mine = select(list(data, "notifications"),
                n -> type.equals(n.optString("type")) && visibleTo(n, userId));
        mine.sort(Comparator.comparing((JSONObject n) -> n.optString("date"))
                .thenComparing(ShopServer::compareIds).reversed()); // newest first
        return page(mine, offset, "notification", n -> new JSONObject().put("id", n.optString("id"))
                .put("title", n.optString("title")).put("desc", n.optString("desc"))
                .put("date", n.optString("date")).put("read", isRead(n, userId) ? "1" : "0"));
    }

    private Object notificationDetail(Map<String, String> form) throws JSONException {
        String id = arg(form, "id");
        JSONObject n = find(list(data, "notifications"), "id", id);
        if (n == null || !typeMatches(n, arg(form, "type"))) {
            return "-1";
        }
        if (n.optString("type").equals("0")) {
            JSONObject ticket = find(list(data, "tickets"), "wpid", n.optString("ticket"));
            return ticket == null ? "-1" : ticketJson(ticket, id);
        }
        return new JSONObject().put("wpid", id).put("title", n.optString("title"))
                .put("date", n.optString("date")).put("desc", n.optString("desc"))
                .put("image", image(n.optString("image")));
    }

    private Object readNotification(Map<String, String> form) throws JSONException {
        String userId = arg(form, "id");
        JSONObject n = find(list(data, "notifications"), "id", arg(form, "wpid"));
        if (find(list(data, "users"), "id", userId) == null || n == null || !visibleTo(n, userId)
                || !typeMatches(n, arg(form, "type"))) {
            return "-1";
        }
        if (!isRead(n, userId)) {
            list(n, "read_by").put(userId);
        }
        return "1";
    }

    private static boolean typeMatches(JSONObject n, String type) {
        return type.isEmpty() || type.equals(n.optString("type"));
    }

    /** Tracking notifications ("0") belong to one user; promotions ("1") go to every user. */
    private static boolean visibleTo(JSONObject n, String userId) {
        return n.optString("type").equals("1") || userId.equals(n.optString("user"));
    }

    private static boolean isRead(JSONObject n, String userId) {
        JSONArray readBy = n.optJSONArray("read_by");
        for (int i = 0; readBy != null && i < readBy.length(); i++) {
            if (userId.equals(readBy.optString(i))) {
                return true;
            }
        }
        return false;
    }

    private int unread(String userId, String type) throws JSONException {
        return select(list(data, "notifications"),
                n -> type.equals(n.optString("type")) && visibleTo(n, userId) && !isRead(n, userId)).size();
    }

    // ------------------------------------------------------------------ helpers

    /** {"status": "1" if more items follow this page else "0", name: [up to PAGE items]}. */
    private static JSONObject page(List<JSONObject> items, int offset, String name, ToJson toJson)
            throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = offset; i < Math.min(items.size(), offset + PAGE); i++) {
            out.put(toJson.apply(items.get(i)));
        }
        return new JSONObject().put("status", offset + PAGE < items.size() ? "1" : "0").put(name, out);
    }

    /** The "offset" field: 0 when absent, -1 when it is not a number. */
    private static int offset(Map<String, String> form) {
        try {
            String text = arg(form, "offset").trim();
            return text.isEmpty() ? 0 : Math.max(0, Integer.parseInt(text));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The objects of the array that pass the test, sorted by id. */
    private static List<JSONObject> select(JSONArray array, Predicate<JSONObject> test) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null && test.test(item)) {
                out.add(item);
            }
        }
        out.sort(ShopServer::compareIds);
        return out;
    }

    /** Numeric id order ("9" before "10"); org.json reads "10" as the number 10. */
    private static int compareIds(JSONObject a, JSONObject b) {
        return Long.compare(a.optLong("id"), b.optLong("id"));
    }

    private static JSONObject find(JSONArray array, String field, String value) {
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null && item.has(field) && value.equals(item.optString(field))) {
                return item;
            }
        }
        return null;
    }

    /** The array under name, created empty when missing so that writes land in the data. */
    private static JSONArray list(JSONObject owner, String name) throws JSONException {
        if (owner.optJSONArray(name) == null) {
            owner.put(name, new JSONArray());
        }
        return owner.optJSONArray(name);
    }

    private static String arg(Map<String, String> form, String name) {
        String value = form.get(name);
        return value == null ? "" : value;
    }

    /**
     * A deep copy for a reply, with every image file name (a string under "image", or in an
     * "image" or "gallery" array) replaced by its size-to-URL object.
     */
    private Object render(Object value, String key) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject in = (JSONObject) value;
            JSONObject out = new JSONObject();
            for (Iterator<String> it = in.keys(); it.hasNext(); ) {
                String name = it.next();
                out.put(name, render(in.get(name), name));
            }
            return out;
        }
        if (value instanceof JSONArray) {
            JSONArray in = (JSONArray) value;
            JSONArray out = new JSONArray();
            for (int i = 0; i < in.length(); i++) {
                out.put(render(in.get(i), key));
            }
            return out;
        }
        boolean imageName = value instanceof String && (key.equals("image") || key.equals("gallery"));
        return imageName ? image((String) value) : value;
    }

    /** {"128": url, "256": url, "512": url, "720": url}, all pointing at /images/NAME. */
    private JSONObject image(String name) throws JSONException {
        JSONObject sizes = new JSONObject();
        for (String size : SIZES) {
            sizes.put(size, url() + "/images/" + name);
        }
        return sizes;
    }
}
