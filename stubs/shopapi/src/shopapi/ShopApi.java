/*
 * Shop API stand-in: an HTTP server on this machine that answers the app's requests by path,
 * whatever the host (/souguangApp/..., /app/... and /mallApp/... alike). Its state lives in
 * memory, seeded from stubs/shopapi/seed.json, and every answer is computed from that state and
 * the request. It also stands in for the SMS gateway (codes are printed to its log) and for the
 * file store (uploaded files are served back at /<name>).
 *
 * The app reaches it through the system property shop.api (see NetworkTask.resolve).
 */
package shopapi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class ShopApi {

    public static final int SUCCESS = 200;
    public static final int FAILED = 500;
    /** 用户支付密码未设置 */
    public static final int NO_PAY_PASSWORD = 301;

    /** An endpoint: returns the envelope's data (a JsonElement, String, number, Reply or Raw). */
    public interface Endpoint {
        Object handle(Call call);
    }

    /** data with a message of its own in codeTxt */
    public static class Reply {
        final Object data;
        final String message;

        public Reply(Object data, String message) {
            this.data = data;
            this.message = message;
        }
    }

    /** a body sent as it is, not in the envelope */
    public static class Raw {
        final String contentType;
        final byte[] bytes;

        public Raw(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    public final JsonObject db;
    public final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final AtomicInteger inFlight = new AtomicInteger();
    private final Random random = new Random();
    private final Gson gson = new Gson();
    private HttpServer server;

    public ShopApi(JsonObject db) {
        this.db = db;
        Accounts.register(this);
        shopapi.Files.register(this);
        Content.register(this);
        Settings.register(this);
        Register.register(this);
        Store.register(this);
        Goods.register(this);
        Orders.register(this);
        ReplaceOrders.register(this);
        Money.register(this);
        Promotion.register(this);
        Services.register(this);
        Friends.register(this);
    }

    /** a stand-in seeded from the data file (system property shopapi.seed, else stubs/shopapi/seed.json) */
    public static ShopApi fromSeed() throws IOException {
        String path = System.getProperty("shopapi.seed", "stubs/shopapi/seed.json");
        String json = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        return new ShopApi(JsonParser.parseString(json).getAsJsonObject());
    }

    /** starts on the given port (0: any free port) on 127.0.0.1 */
    public ShopApi start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newSingleThreadExecutor());
        server.createContext("/", this::serve);
        server.start();
        log("listening on " + url());
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
            server = null;
        }
    }

    /** the address to put in the system property shop.api */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** true while a request is being answered */
    public boolean busy() {
        return inFlight.get() > 0;
    }

    /**
     * Registers an endpoint under its path without the first segment: "main/sellerAppUserLogin",
     * or with a trailing slash, "store/getStore/", for one that takes the last segment as tail.
     */
    public void on(String route, Endpoint endpoint) {
        endpoints.put(route, endpoint);
    }

    public static void log(String line) {
        System.out.println("[shop-api] " + line);
    }

    // ---- state helpers ----

    public JsonArray table(String name) {
        if (!db.has(name)) {
            db.add(name, new JsonArray());
        }
        return db.getAsJsonArray(name);
    }

    /** the first row whose field, as text, equals value; null if none */
    public JsonObject find(String table, String field, String value) {
        for (JsonElement row : table(table)) {
            JsonElement v = row.getAsJsonObject().get(field);
            if (v != null && !v.isJsonNull() && v.getAsString().equals(value)) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    public int nextId(String table) {
        int max = 0;
        for (JsonElement row : table(table)) {
            JsonElement id = row.getAsJsonObject().get("id");
            if (id != null) {
                max = Math.max(max, id.getAsInt());
            }
        }
        return max + 1;
    }

    /** the merchant (account) that the call's token belongs to */
    public JsonObject merchant(Call call) {
        String token = call.token();
        JsonObject m = token.isEmpty() ? null : find("merchants", "token", token);
        if (m == null) {
            throw new ApiError("登录已失效,请重新登录");
        }
        return m;
    }

    /** one page of rows as {"totalRows": n, "data": [...]}, from the call's page (1-based) and rows */
    public JsonObject page(JsonArray rows, Call call) {
        int size = Math.max(1, call.intParam("rows", 10));
        int page = Math.max(1, call.intParam("page", 1));
        JsonArray slice = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) {
            slice.add(rows.get(i));
        }
        JsonObject result = new JsonObject();
        result.addProperty("totalRows", rows.size());
        result.add("data", slice);
        return result;
    }

    /** refuses a payment without the merchant's payment password (301 when none is set) */
    public void checkPayPassword(JsonObject merchant, String password) {
        JsonElement set = merchant.get("payPassword");
        if (set == null || set.getAsString().isEmpty()) {
            throw new ApiError(NO_PAY_PASSWORD, "用户支付密码未设置");
        }
        if (!set.getAsString().equals(password)) {
            throw new ApiError("支付密码错误");
        }
    }

    /**
     * Books money on the merchant's balance and records it in the ledger (table "ledger"):
     * balanceType "income" adds, "expense" and "withdraw" take away (refused beyond the balance).
     */
    public JsonObject ledger(JsonObject merchant, String balanceType, double amount, String name) {
        double balance = Double.parseDouble(merchant.get("overallMoney").getAsString());
        boolean out = !"income".equals(balanceType);
        if (out && amount > balance + 1e-9) {
            throw new ApiError("余额不足");
        }
        merchant.addProperty("overallMoney", money(out ? balance - amount : balance + amount));
        JsonObject row = new JsonObject();
        row.addProperty("id", nextId("ledger"));
        row.addProperty("merchantId", merchant.get("id").getAsString());
        row.addProperty("balanceType", balanceType);
        row.addProperty("name", name);
        row.addProperty("money", money(amount));
        row.addProperty("dateTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        table("ledger").add(row);
        return row;
    }

    public static String money(double amount) {
        return String.format(java.util.Locale.US, "%.2f", amount);
    }

    /** makes, keeps and "sends" (logs) an SMS code for the phone */
    public String sendSmsCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        log("SMS to " + phone + ": 验证码 " + code);
        return code;
    }

    /** the last code sent to the phone, as the phone would have received it */
    public String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** refuses a code that is not the one last sent to the phone; a code is used once */
    public void checkSmsCode(String phone, String code) {
        if (code == null || code.isEmpty() || !code.equals(smsCodes.get(phone))) {
            throw new ApiError("验证码错误");
        }
        smsCodes.remove(phone);
    }

    // ---- HTTP ----

    private void serve(HttpExchange exchange) throws IOException {
        inFlight.incrementAndGet();
        try {
            byte[] body = readAll(exchange.getRequestBody());
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            log(exchange.getRequestMethod() + " " + path + " " + params);
            Object answer;
            synchronized (this) {
                answer = answer(exchange.getRequestMethod(), path, params, body);
            }
            if (answer instanceof Raw) {
                send(exchange, ((Raw) answer).contentType, ((Raw) answer).bytes);
            } else {
                send(exchange, "application/json; charset=UTF-8",
                        gson.toJson((JsonElement) answer).getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            inFlight.decrementAndGet();
        }
    }

    private Object answer(String method, String path, Map<String, String> params, byte[] body) {
        String relative = path.startsWith("/") ? path.substring(1) : path;
        if (files.containsKey(relative)) {
            return new Raw("image/jpeg", files.get(relative));
        }
        String route = relative.indexOf('/') < 0 ? relative : relative.substring(relative.indexOf('/') + 1);
        Endpoint endpoint = endpoints.get(route);
        String tail = "";
        if (endpoint == null) {
            int slash = route.lastIndexOf('/');
            endpoint = endpoints.get(route.substring(0, slash + 1));
            tail = route.substring(slash + 1);
        }
        if (endpoint == null) {
            return envelope(404, "接口不存在: " + path, null);
        }
        try {
            Object data = endpoint.handle(new Call(method, path, tail, params, body));
            if (data instanceof Raw) {
                return data;
            }
            if (data instanceof Reply) {
                return envelope(SUCCESS, ((Reply) data).message, ((Reply) data).data);
            }
            return envelope(SUCCESS, "操作成功", data);
        } catch (ApiError e) {
            return envelope(e.code, e.getMessage(), null);
        }
    }

    private JsonObject envelope(int code, String message, Object data) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("reCode", code);
        envelope.addProperty("codeTxt", message);
        if (data != null) {
            envelope.add("data", data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data));
        }
        return envelope;
    }

    private static void send(HttpExchange exchange, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        try {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
