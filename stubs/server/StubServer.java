/*
 * Stand-in for the app's backend server (not served by any registry): a small working server on
 * the JDK's HTTP server and Gson, bound to 127.0.0.1, state in memory, seeded from the JSON data
 * files beside this class. It answers in the envelope the app parses (see EasyHttpRequest):
 *   {"code":0,"message":"","data":<value or array of items>,"extra":{...}}   code 0 = success.
 * Requests are checked as the app makes them (EasyHttp.getRequestFullParams): an "encryption"
 * field is decrypted with the EasyJinUtils stand-in, and the "sign" is recomputed exactly as
 * EasyHttp.getSign does; a POST without a valid sign is refused with code 10000.
 * It never hands out an "app_signature" value.
 *
 * Start alone: java -cp <classes and jars> server.StubServer [port]   (port 0 = a free port)
 * Add paths: server.route("/api/x/y", call -> StubServer.ok(...)); an area keeps its own state
 * in its own class beside CommonApi and registers its routes from the constructor below.
 */
package server;

import com.dalviria.easyandroid.easyjni.EasyJinUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {
    public static final int CODE_OK = 0;
    public static final int CODE_FAILED = -1;
    /** Bad or missing sign, bad encryption, missing param (the app's CODE_PARAM_ERROR). */
    public static final int CODE_PARAM_ERROR = 10000;
    public static final int CODE_NOT_FOUND = 404;

    public static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** A route: answers a JsonElement (sent as JSON) or a Reply. */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    private final int requestedPort;
    private final File dataDir;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final Map<String, Handler> prefixRoutes = new ConcurrentHashMap<>();
    private HttpServer httpServer;
    private ExecutorService executor;
    /** The string resource key0 as the app reads it (an empty string in this build). */
    private volatile String key0 = "";

    /** The common paths (config, update, areas, short urls, share tokens, push topics). */
    public final CommonApi common;
    /** The ad reward path. */
    public final AdPlusApi adPlus;
    /** File uploads (OssUploader): upload URLs, the uploaded files. */
    public final OssApi oss;
    /** The user account paths (PIN, sign-up, login, profile, passwords, links). */
    public final UserAccountApi user;
    /** The community post paths (posts, comments, upvotes, reports). */
    public final CircleApi circle;
    /** The goods paths (home feed, goods lists, categories, specials, shop goods). */
    public final DaogouGoodsApi goods;
    /** The search, goods detail, tao token and tool paths. */
    public final DaogouSearchApi search;
    /** The partner paths (partner info, Alimama authorisation). */
    public final DaogouPartnerApi partner;
    /** The address paths (add, update, delete, list per user). */
    public final AddressApi address;
    /** The feedback path (feedback with uploaded images). */
    public final FeedbackApi feedback;
    /** The recipe paths (recipes, search, menus, favourite/like per user). */
    public final CookbookApi cookbook;
    /** The VIP order and payment paths (VIP goods, orders, WeChat/red money/red bean pay, pay state). */
    public final PayApi pay;
    /** The notification path (unread count per user). */
    public final NotificationApi notification;
    /** The HaoDanKu paths (daily hits, subject posts). */
    public final HaoDanKuApi haodanku;

    public StubServer(int port) {
        this(port, null);
    }

    /**
     * @param dataDir folder of the seed data files; null looks in the system property
     *                "stubserver.data", the classpath (server/), then stubs/server/
     */
    public StubServer(int port, File dataDir) {
        this.requestedPort = port;
        this.dataDir = dataDir;
        common = new CommonApi(this);
        adPlus = new AdPlusApi(this);
        oss = new OssApi(this);
        user = new UserAccountApi(this);
        circle = new CircleApi(this);
        goods = new DaogouGoodsApi(this);
        search = new DaogouSearchApi(this);
        partner = new DaogouPartnerApi(this);
        address = new AddressApi(this);
        feedback = new FeedbackApi(this);
        cookbook = new CookbookApi(this);
        pay = new PayApi(this);
        notification = new NotificationApi(this);
        haodanku = new HaoDanKuApi(this);
    }

    // ---------------------------------------------------------------- start / stop

    public synchronized StubServer start() throws IOException {
        httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        httpServer.setExecutor(executor);
        httpServer.createContext("/", this::serve);
        httpServer.start();
        return this;
    }

    public synchronized void stop() {
        if (httpServer != null) {
            httpServer.stop(0);
            executor.shutdownNow();
            httpServer = null;
        }
    }

    public int getPort() {
        return httpServer.getAddress().getPort();
    }

    /** Base URL, e.g. http://127.0.0.1:40123 (what the app keeps as server_url). */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void setKey0(String key0) {
        this.key0 = key0;
    }

    // ---------------------------------------------------------------- routes

    /**
     * Registers a path. "/a/b" matches that path only; "/a/*" matches every path below "/a/".
     */
    public StubServer route(String path, Handler handler) {
        if (path.endsWith("/*")) {
            prefixRoutes.put(path.substring(0, path.length() - 1), handler);
        } else {
            routes.put(path, handler);
        }
        return this;
    }

    private Handler findRoute(String path) {
        Handler handler = routes.get(path);
        if (handler == null) {
            String best = null;
            for (String prefix : prefixRoutes.keySet()) {
                if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                    best = prefix;
                }
            }
            handler = best != null ? prefixRoutes.get(best) : null;
        }
        return handler;
    }

    // ---------------------------------------------------------------- envelope

    public static JsonObject ok(Object data) {
        return ok(data, null);
    }

    /** Success; data is the value (or the array of items), extra what the app reads as result.data. */
    public static JsonObject ok(Object data, Object extra) {
        JsonObject json = new JsonObject();
        json.addProperty("code", CODE_OK);
        json.addProperty("message", "");
        json.add("data", toTree(data));
        if (extra != null) {
            json.add("extra", toTree(extra));
        }
        return json;
    }

    public static JsonObject fail(int code, String message) {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("message", message);
        return json;
    }

    /**
     * One page of a list: page counts from 1, count items a page (the app's "page"/"count").
     */
    public static JsonObject page(List<?> all, int count, int page, Object extra) {
        if (count <= 0) {
            count = 20;
        }
        if (page <= 0) {
            page = 1;
        }
        int from = Math.min(all.size(), (page - 1) * count);
        int to = Math.min(all.size(), from + count);
        return ok(new ArrayList<>(all.subList(from, to)), extra);
    }

    public static JsonElement toTree(Object o) {
        if (o == null) {
            return JsonNull.INSTANCE;
        }
        if (o instanceof JsonElement) {
            return (JsonElement) o;
        }
        return GSON.toJsonTree(o);
    }

    /** A reply other than JSON (redirects, files). */
    public static class Reply {
        public final int status;
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.body = body != null ? body : new byte[0];
            if (contentType != null) {
                headers.put("Content-Type", contentType);
            }
        }

        public static Reply json(int status, JsonElement json) {
            return new Reply(status, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
        }

        public static Reply redirect(String location) {
            Reply reply = new Reply(302, "text/plain; charset=utf-8", location.getBytes(StandardCharsets.UTF_8));
            reply.headers.put("Location", location);
            return reply;
        }
    }

    /** One request: its params (query, form or decrypted "encryption"), cookies and headers. */
    public static class Call {
        public final StubServer server;
        public final String method;
        public final String path;
        public final Map<String, String> params;
        public final Map<String, String> cookies;
        public final Map<String, List<String>> headers;
        /** The raw body of a request that is not a form (e.g. a PUT upload). */
        public final byte[] body;

        Call(StubServer server, String method, String path, Map<String, String> params,
             Map<String, String> cookies, Map<String, List<String>> headers, byte[] body) {
            this.server = server;
            this.method = method;
            this.path = path;
            this.params = params;
            this.cookies = cookies;
            this.headers = headers;
            this.body = body;
        }

        public String param(String name) {
            return params.get(name);
        }

        public String param(String name, String defaultValue) {
            String value = params.get(name);
            return value != null ? value : defaultValue;
        }

        public int intParam(String name, int defaultValue) {
            try {
                return Integer.parseInt(params.get(name).trim());
            } catch (Exception e) {
                return defaultValue;
            }
        }

        public String cookie(String name) {
            return cookies.get(name);
        }
    }

    // ---------------------------------------------------------------- sign

    /**
     * The request sign as EasyHttp.getSign computes it: the "k=v" of every param but "sign", plus
     * "key0=" + EasyJinUtils.aesDecrypt(key0), sorted, joined with "&", MD5 in lower-case hex of
     * the platform-charset bytes (as Md5Utils.md5Hex). Null values read "null".
     */
    public String sign(Map<String, String> params) {
        List<String> parts = new ArrayList<>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (!"sign".equals(entry.getKey())) {
                parts.add(entry.getKey() + "=" + entry.getValue());
            }
        }
        if (parts.isEmpty()) {
            return "";
        }
        parts.add("key0=" + EasyJinUtils.aesDecrypt(key0));
        String[] arr = parts.toArray(new String[0]);
        Arrays.sort(arr);
        return md5Hex(String.join("&", arr));
    }

    private static String md5Hex(String content) {
        try {
            byte[] md = MessageDigest.getInstance("MD5").digest(content.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : md) {
                sb.append(String.format(Locale.US, "%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- serving

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod().toUpperCase(Locale.US);
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());

            Map<String, String> params = new LinkedHashMap<>();
            parseQuery(exchange.getRequestURI().getRawQuery(), params);
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            boolean form = contentType != null && contentType.toLowerCase(Locale.US).startsWith("application/x-www-form-urlencoded");
            if (form) {
                parseQuery(new String(body, StandardCharsets.UTF_8), params);
            }

            Object answer;
            Handler handler = findRoute(path);
            if (handler == null) {
                answer = Reply.json(404, fail(CODE_NOT_FOUND, "no such path: " + path));
            } else {
                String refused = null;
                if (params.containsKey("encryption")) {
                    refused = decrypt(params);
                }
                if (refused == null) {
                    refused = checkSign(method, params);
                }
                if (refused != null) {
                    answer = fail(CODE_PARAM_ERROR, refused);
                } else {
                    Call call = new Call(this, method, path, params, parseCookies(exchange),
                            exchange.getRequestHeaders(), form ? new byte[0] : body);
                    try {
                        answer = handler.handle(call);
                    } catch (Exception e) {
                        answer = Reply.json(500, fail(CODE_FAILED, String.valueOf(e)));
                    }
                }
            }
            send(exchange, answer);
        } finally {
            exchange.close();
        }
    }

    /** Replaces the params with the decrypted "encryption" JSON; answers why it failed, or null. */
    private String decrypt(Map<String, String> params) {
        String plain = EasyJinUtils.aesDecrypt(params.get("encryption"));
        if (plain == null) {
            return "encryption cannot be decrypted";
        }
        JsonObject json;
        try {
            json = JsonParser.parseString(plain).getAsJsonObject();
        } catch (Exception e) {
            return "encryption is no JSON object";
        }
        params.remove("encryption");
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            JsonElement value = entry.getValue();
            params.put(entry.getKey(), value == null || value.isJsonNull() ? null
                    : value.isJsonPrimitive() ? value.getAsString() : value.toString());
        }
        return null;
    }

    /** A POST must carry a valid sign; other requests are checked when they carry one. */
    private String checkSign(String method, Map<String, String> params) {
        String given = params.get("sign");
        if (given == null) {
            return "POST".equals(method) ? "sign missing" : null;
        }
        return given.equals(sign(params)) ? null : "sign error";
    }

    private void send(HttpExchange exchange, Object answer) throws IOException {
        Reply reply = answer instanceof Reply ? (Reply) answer : Reply.json(200, toTree(answer));
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        boolean head = "HEAD".equalsIgnoreCase(exchange.getRequestMethod());
        exchange.sendResponseHeaders(reply.status, head || reply.body.length == 0 ? -1 : reply.body.length);
        if (!head && reply.body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        }
    }

    private static void parseQuery(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> parseCookies(HttpExchange exchange) {
        Map<String, String> cookies = new LinkedHashMap<>();
        List<String> lines = exchange.getRequestHeaders().get("Cookie");
        if (lines != null) {
            for (String line : lines) {
                for (String part : line.split(";")) {
                    int eq = part.indexOf('=');
                    if (eq > 0) {
                        cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
                    }
                }
            }
        }
        return cookies;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- seed data

    /** A copy of seed data with "{server}" replaced by this server's URL. */
    public JsonObject withServerUrl(JsonObject seed) {
        return JsonParser.parseString(seed.toString().replace("{server}", getUrl())).getAsJsonObject();
    }

    /** The objects of a seed JSON array; none when it is missing. */
    static List<JsonObject> objects(JsonElement array) {
        List<JsonObject> list = new ArrayList<>();
        if (array != null && array.isJsonArray()) {
            for (JsonElement item : array.getAsJsonArray()) {
                list.add(item.getAsJsonObject());
            }
        }
        return list;
    }

    /** A member of a seed object as a string; "" when it is missing or null. */
    static String string(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : "";
    }

    /** A seed data file (JSON) by name, e.g. "areas.json". */
    public JsonElement readData(String name) {
        try {
            List<File> dirs = new ArrayList<>();
            if (dataDir != null) {
                dirs.add(dataDir);
            }
            if (System.getProperty("stubserver.data") != null) {
                dirs.add(new File(System.getProperty("stubserver.data")));
            }
            for (File dir : dirs) {
                File file = new File(dir, name);
                if (file.isFile()) {
                    return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                }
            }
            InputStream in = StubServer.class.getResourceAsStream(name);
            if (in != null) {
                try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    return JsonParser.parseReader(reader);
                }
            }
            File file = new File("stubs/server", name);
            if (file.isFile()) {
                return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + name, e);
        }
        throw new IllegalStateException("no data file " + name);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        StubServer server = new StubServer(port).start();
        System.out.println("Stand-in server at " + server.getUrl());
        Thread.currentThread().join();
    }
}
