/* Stand-in for the app's backend server, which can't be had: a small HTTP server on Java's own
 * com.sun.net.httpserver, started in-process on a free loopback port by tests and by the start launcher.
 * It answers the MainApi paths the app calls with the app's envelope {"code":200,"msg":"...","data":...},
 * computed from the request and from the state it keeps (users, tokens, the codes it "sends", download
 * counts); it serves the resource archives (.7z) it builds from the shipped data. Pay answers unpaid. */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZMethod;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.apache.commons.compress.utils.SeekableInMemoryByteChannel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class BackendServer {

    /** One path's handler; returns the envelope's data, a {@link Raw} answer, or throws {@link Fail}. */
    public interface Route {
        Object handle(Req req) throws Exception;
    }

    /** A request: method, path, query and form/JSON body parameters merged, headers, and this server's base. */
    public static final class Req {
        public final String method, path, base;
        public final Map<String, String> params;
        public final HttpExchange exchange;
        final BackendServer server;

        Req(BackendServer server, HttpExchange ex, Map<String, String> params) {
            this.server = server;
            this.exchange = ex;
            this.method = ex.getRequestMethod();
            this.path = ex.getRequestURI().getPath();
            this.params = params;
            this.base = "http://" + ex.getRequestHeaders().getFirst("Host");
        }

        public String param(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }

        public int intParam(String key, int def) {
            try {
                return Integer.parseInt(param(key).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** The user named by userId and token, or null. */
        public User user() {
            User u = server.users.get(param("userId"));
            return u != null && !u.token.isEmpty() && u.token.equals(param("token")) ? u : null;
        }

        /** The user named by userId and token; otherwise the request fails with code 401. */
        public User requireUser() {
            User u = user();
            if (u == null) throw new Fail(401, "token invalid");
            return u;
        }
    }

    /** An answer outside the envelope (files, host lists). */
    public static final class Raw {
        final int status;
        final String type;
        final byte[] body;

        public Raw(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Raw json(Object o) {
            return new Raw(200, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
        }

        /** A file path that is not there. */
        public static Raw notFound(String path) {
            return new Raw(404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Ends a request with an envelope whose code is not 200. */
    public static final class Fail extends RuntimeException {
        public final int code;
        public final Object data;

        public Fail(int code, String msg) {
            this(code, msg, null);
        }

        public Fail(int code, String msg, Object data) {
            super(msg);
            this.code = code;
            this.data = data;
        }
    }

    /** An account, as the server keeps it. Passwords are kept as the client sends them (MD5 hex). */
    public static final class User {
        public String userId, uid = "", pwd = "", area = "", phone = "", email = "", nickName = "", icon = "", sign = "";
        public String country = "", province = "", city = "", token = "";
        public final Map<Integer, String> third = new ConcurrentHashMap<>();
        public long registerTime, lasttime, vipetime;
        public int levels, sex;
        public final Map<String, Object> store = new ConcurrentHashMap<>();
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final int SUCCESS = 200;

    private final HttpServer http;
    private final Path assets, data;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final Map<String, Route> prefixRoutes = new ConcurrentHashMap<>();
    public final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private volatile String lastCode, lastCodeTarget;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Integer> downloads = new ConcurrentHashMap<>();
    private final Map<String, Integer> dailyDownloads = new ConcurrentHashMap<>();
    private final Map<String, byte[]> archives = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(10000);
    private final SecureRandom random = new SecureRandom();
    private volatile int downloadLimit = 200;
    private volatile JsonObject appVersion;
    private final JsonObject catalog;

    private BackendServer(Path root) throws IOException {
        assets = root.resolve("src/main/assets");
        data = root.resolve("stubs/server/data");
        catalog = JsonParser.parseString(Files.readString(data.resolve("catalog.json"))).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-backend");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::serve);
        CoreRoutes.install(this);
        TabRoutes.install(this);
        MainRoutes.install(this);
        StartRoutes.install(this);
        VoiceRoutes.install(this);
        LoginRoutes.install(this);
        GroupRoutes.install(this);
        ReadRoutes.install(this);
        HomeRoutes.install(this);
        MineRoutes.install(this);
        FunctionRoutes.install(this);
        PlanRoutes.install(this);
        IdeaRoutes.install(this);
        OssRoutes.install(this);
        ResourceRoutes.install(this);
        http.start();
    }

    /** Starts a server on a free loopback port, reading the data under the project directory. */
    public static BackendServer start() {
        Path dir = Paths.get(System.getProperty("backend.root", System.getProperty("user.dir"))).toAbsolutePath();
        while (dir != null && !Files.exists(dir.resolve("stubs/server/data/catalog.json"))) dir = dir.getParent();
        if (dir == null) throw new IllegalStateException("stubs/server/data not found above " + System.getProperty("user.dir"));
        return start(dir);
    }

    public static BackendServer start(Path projectRoot) {
        try {
            return new BackendServer(projectRoot);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Base URL with a trailing slash, e.g. http://127.0.0.1:PORT/ */
    public String url() {
        return host() + "/";
    }

    /** Base URL without the trailing slash, the form BaseApi.setDomain takes. */
    public String host() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Adds or replaces the handler of one path (each routes class adds its paths this way). */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** Handles every path under prefix (e.g. "/files/"). */
    public void routePrefix(String prefix, Route route) {
        prefixRoutes.put(prefix, route);
    }

    /** The last code "sent" by phone or mail. */
    public String lastCode() {
        return lastCode;
    }

    /** Where the last code went: area+phone as the app sends it, or the mail address. */
    public String lastCodeTarget() {
        return lastCodeTarget;
    }

    /** The code last "sent" to this phone (area+phone) or mail address, or null. */
    public String lastCode(String target) {
        return codes.get(target);
    }

    /** Paths requested so far, "METHOD /path", in order. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** Downloads granted on /system/post/download/record for one resource id. */
    public int downloadCount(String tid) {
        return downloads.getOrDefault(tid, 0);
    }

    /** How many downloads one uid is granted a day (the server's own rule). */
    public void setDownloadLimit(int perDay) {
        downloadLimit = perDay;
    }

    /** Publishes an app version the version check answers with (code above the app's versionCode = an update). */
    public void publishAppVersion(int code, String version, int type) {
        JsonObject v = new JsonObject();
        v.addProperty("app", 1);
        v.addProperty("code", code);
        v.addProperty("version", version);
        v.addProperty("type", type);
        v.addProperty("target", 0);
        v.addProperty("pubTime", System.currentTimeMillis());
        v.addProperty("intro", "Version " + version);
        // the intro per app language (Applanguage en, MM, TW, TH), as the update dialog reads it
        JsonObject intros = new JsonObject();
        for (String lang : new String[]{"EN", "MM", "TW", "TH"}) intros.addProperty(lang, "Version " + version + " (" + lang + ")");
        v.add("intros", intros);
        appVersion = v;
    }

    JsonObject appVersion() {
        return appVersion;
    }

    /** Creates an account with a password (stored as the app sends it: MD5 hex); returns the userId. */
    public String addUser(String uid, String password) {
        User u = newUser();
        u.uid = uid;
        u.pwd = md5(password);
        return u.userId;
    }

    public User findUser(String field, String value) {
        if (value == null || value.isEmpty()) return null;
        for (User u : users.values()) {
            String v = switch (field) {
                case "uid" -> u.uid;
                case "phone" -> u.area + u.phone;
                case "email" -> u.email;
                default -> "";
            };
            if (value.equalsIgnoreCase(v)) return u;
        }
        return null;
    }

    User newUser() {
        User u = new User();
        u.userId = String.valueOf(ids.incrementAndGet());
        u.registerTime = System.currentTimeMillis();
        u.nickName = "user" + u.userId;
        users.put(u.userId, u);
        return u;
    }

    String newToken(User u) {
        byte[] b = new byte[24];
        random.nextBytes(b);
        u.token = Base64.getUrlEncoder().withoutPadding().encodeToString(b);
        u.lasttime = System.currentTimeMillis();
        return u.token;
    }

    /** "Sends" a 4-digit code (the app takes 4) to a phone (area+phone) or mail address. */
    String sendCode(String target) {
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(target, code);
        lastCodeTarget = target;
        lastCode = code;
        return code;
    }

    /** True once per sent code: a matching code is used up. */
    boolean useCode(String target, String code) {
        return code != null && !code.isEmpty() && codes.remove(target, code);
    }

    /** The server's download rule: a resource it serves, for a known client, within the daily count per uid. */
    boolean grantDownload(int type, String tid, String uid, String os) {
        if (uid.isEmpty() || !(os.equals("a100") || os.equals("a200"))) return false;
        boolean known = switch (type) {
            case 1 -> item("bible", tid) != null;
            case 2 -> item("commentary", tid) != null || item("original", tid) != null;
            case 3 -> item("voice", tid) != null;
            default -> false;
        };
        if (!known) return false;
        String day = uid + "@" + LocalDate.now();
        int n = dailyDownloads.merge(day, 1, Integer::sum);
        if (n > downloadLimit) {
            dailyDownloads.merge(day, -1, Integer::sum);
            return false;
        }
        downloads.merge(tid, 1, Integer::sum);
        return true;
    }

    JsonObject catalog() {
        return catalog;
    }

    /** The catalog entry of one resource, or null. */
    JsonObject item(String kind, String id) {
        if (!catalog.has(kind)) return null;
        for (JsonElement e : catalog.getAsJsonArray(kind)) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    /** A file of the server's own data (stubs/server/data). */
    Path dataFile(String relative) {
        return data.resolve(relative);
    }

    /** The shipped DB file of one resource (the sample Chinese Bible is the app's own asset). */
    Path dbFile(String kind, String id) {
        return "bible_cuv_simple".equals(id) ? assets.resolve("bible_cuv_simple.db") : data.resolve(kind).resolve(id + ".db");
    }

    /** The .7z of one resource, built once from the shipped DB file (packed as &lt;id&gt;.db) and its &lt;id&gt;_*.json files. */
    byte[] archive(String kind, String id) throws IOException {
        if (item(kind, id) == null) return null;
        Path src = dbFile(kind, id);
        if (!Files.exists(src)) return null;
        byte[] cached = archives.get(kind + "/" + id);
        if (cached != null) return cached;
        SeekableInMemoryByteChannel channel = new SeekableInMemoryByteChannel();
        // the DB, and beside it the resource's own files the app reads with it (<id>_*.json, e.g. an original text's catalogue)
        List<Path> files = new ArrayList<>(List.of(src));
        try (java.nio.file.DirectoryStream<Path> extra = Files.newDirectoryStream(data.resolve(kind), id + "_*.json")) {
            for (Path p : extra) files.add(p);
        } catch (java.nio.file.NoSuchFileException none) {
            // no data folder of this kind
        }
        try (SevenZOutputFile out = new SevenZOutputFile(channel)) {
            // stored, not compressed: the whole KJV packs at once (the lists' sizes come from here, within the app's 5 s
            // wait for them) and unpacks as fast as a copy, before the screens that open it
            out.setContentCompression(SevenZMethod.COPY);
            for (Path p : files) {
                SevenZArchiveEntry entry = out.createArchiveEntry(p.toFile(), p == src ? id + ".db" : p.getFileName().toString());
                out.putArchiveEntry(entry);
                out.write(Files.readAllBytes(p));
                out.closeArchiveEntry();
            }
            out.finish();
        }
        byte[] bytes = java.util.Arrays.copyOf(channel.array(), (int) channel.size());
        archives.put(kind + "/" + id, bytes);
        return bytes;
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Base64url twice, the way the app's host list carries each host. */
    static String base64Twice(String s) {
        Base64.Encoder enc = Base64.getUrlEncoder();
        return enc.encodeToString(enc.encodeToString(s.getBytes(StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            requests.add(ex.getRequestMethod() + " " + path);
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            byte[] body = readAll(ex.getRequestBody());
            ex.setAttribute("body", body);
            if (body.length > 0) {
                String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
                String text = new String(body, StandardCharsets.UTF_8);
                if (type.contains("json") || text.trim().startsWith("{")) {
                    try {
                        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                            JsonElement v = e.getValue();
                            params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                        }
                    } catch (RuntimeException ignored) {
                        // not a JSON object: leave the body alone
                    }
                } else if (type.contains("multipart/")) {
                    parseMultipart(text, type, params);
                } else {
                    parseForm(text, params);
                }
            }
            Route route = routes.get(path);
            if (route == null) {
                int matched = 0;
                for (Map.Entry<String, Route> e : prefixRoutes.entrySet()) {
                    if (path.startsWith(e.getKey()) && e.getKey().length() > matched) {
                        route = e.getValue();
                        matched = e.getKey().length();
                    }
                }
            }
            if (route == null) {
                send(ex, 404, "application/json; charset=utf-8", envelope(404, "no such path: " + path, null));
                return;
            }
            Req req = new Req(this, ex, params);
            Object result;
            try {
                result = route.handle(req);
            } catch (Fail f) {
                send(ex, 200, "application/json; charset=utf-8", envelope(f.code, f.getMessage(), f.data));
                return;
            }
            if (result instanceof Raw raw) {
                send(ex, raw.status, raw.type, raw.body);
            } else {
                send(ex, 200, "application/json; charset=utf-8", envelope(SUCCESS, "success", result));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", envelope(500, String.valueOf(e), null));
        }
    }

    static byte[] envelope(int code, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (data != null) o.add("data", data instanceof JsonElement j ? j : GSON.toJsonTree(data));
        return o.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Text fields of a multipart/form-data body (file parts are kept as their text). */
    private static void parseMultipart(String text, String type, Map<String, String> into) {
        int b = type.indexOf("boundary=");
        if (b < 0) return;
        String boundary = "--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim();
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(part.substring(0, head));
            if (!m.find()) continue;
            String value = part.substring(head + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            into.put(m.group(1), value);
        }
    }

    /** Runs a server until killed, printing its URL (for curl checks and manual runs). */
    public static void main(String[] args) throws Exception {
        BackendServer s = start();
        System.out.println(s.url());
        Thread.currentThread().join();
    }
}
