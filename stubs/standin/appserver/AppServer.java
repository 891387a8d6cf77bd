package standin.appserver;

import android.content.Context;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's own server (which this machine cannot reach): a small HTTP server on 127.0.0.1 that serves
 * the paths of the app's network.api.*ApiService interfaces and app.api.Api. It keeps accounts (salted password
 * hashes, e-mail activation, sessions), profiles, feedback, uploaded files (a Qiniu-style form upload with signed
 * upload tokens), AI conversations, OTA releases and products in memory, and checks every password and token. Mail
 * that a real server would send (activation links, reset passwords) goes to {@link #outbox()}.
 * Every reply is {"success", "data", "error": {"code", "message"}}, as the app's BaseResponse reads it.
 */
public final class AppServer {
    /** Where the app reads its server address and the Qiniu upload host (NetworkManager, HttpHelper). */
    public static final String PREFS = "network_settings";

    private static AppServer running;

    private final HttpServer http;
    private final String baseUrl;
    private final Gson gson = new com.google.gson.GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private final SecureRandom random = new SecureRandom();
    private final byte[] uploadSecret = new byte[32];
    private final AiAccess aiAccess;

    private final Map<Long, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Long> sessions = new HashMap<>();
    private final Map<String, String> activationCodes = new HashMap<>();
    private final List<Mail> outbox = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<Map<String, Object>> feedback = new ArrayList<>();
    private final Map<String, List<Map<String, Object>>> conversations = new HashMap<>();
    private final List<Release> releases = new ArrayList<>();
    private final Map<String, String> products = new HashMap<>();
    private final Map<String, Map<String, Object>> glassUrlConfigs = new HashMap<>();
    private long nextId = 10001;

    /** A mail the server sent. */
    public static final class Mail {
        public final String to;
        public final String subject;
        public final String body;

        Mail(String to, String subject, String body) {
            this.to = to;
            this.subject = subject;
            this.body = body;
        }
    }

    static final class Account {
        long id;
        String email = "";
        String mobile = "";
        String social = "";
        String salt;
        String hash;
        boolean activated;
        String nickname = "";
        String avatar = "";
        int sex;
        String birthday = "";
        int height, weight, targetSteps, targetSleep, sitRemind, distanceUnit, weightUnit, heightUnit;
        String createdAt;
    }

    static final class Release {
        final String name;
        final String version;
        final String content;
        final boolean force;
        final String url;
        final int id;

        Release(int id, String name, String version, String content, boolean force, String url) {
            this.id = id;
            this.name = name;
            this.version = version;
            this.content = content;
            this.force = force;
            this.url = url;
        }
    }

    private AppServer(HttpServer http) {
        this.http = http;
        this.baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        random.nextBytes(uploadSecret);
        aiAccess = new AiAccess(random);
        glassUrlConfigs.put(Guides.GLASSES_PRODUCT, Guides.config(baseUrl));
        files.put(Guides.VIDEO_FILE, Guides.video());
        for (Map<String, Object> tone : Catalog.tones(baseUrl)) {
            files.put("tone/" + tone.get("code") + ".mp3", standin.ftp.GlassesMediaFiles.mpegLayer1Tone(1));
            files.put("tone/" + tone.get("code") + ".png", Catalog.picture(tone.get("code").toString()));
        }
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-appserver");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    /** Starts the server once and points the app's settings (server address, Qiniu upload host) at it. */
    public static synchronized AppServer start(Context context) {
        if (running == null) {
            try {
                running = new AppServer(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0));
            } catch (IOException e) {
                throw new IllegalStateException("app server stand-in did not start", e);
            }
        }
        String uploadHost = running.baseUrl.substring("http://".length(), running.baseUrl.length() - 1);
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("base_url", running.baseUrl)
                .putString("qiniu_upload_host", uploadHost)
                .commit();
        System.setProperty("app.server.baseUrl", running.baseUrl);
        System.setProperty("qiniu.upload.host", uploadHost);
        return running;
    }

    public static synchronized AppServer get() {
        return running;
    }

    public String baseUrl() {
        return baseUrl;
    }

    public synchronized List<Mail> outbox() {
        return new ArrayList<>(outbox);
    }

    /** The newest mail to this address, or null. */
    public synchronized Mail lastMailTo(String email) {
        for (int i = outbox.size() - 1; i >= 0; i--) if (outbox.get(i).to.equalsIgnoreCase(email)) return outbox.get(i);
        return null;
    }

    public synchronized List<Map<String, Object>> feedback() {
        return new ArrayList<>(feedback);
    }

    public synchronized byte[] file(String key) {
        return files.get(key);
    }

    /** Publishes a release of an app or firmware under {@code name}; its package is served from the server. */
    public synchronized void publishRelease(String name, String version, byte[] pkg, String content, boolean force) {
        String key = "ota/" + name + "/" + version + ".bin";
        files.put(key, pkg);
        releases.add(new Release(releases.size() + 1, name, version, content, force, baseUrl + "files/" + key));
    }

    /** Registers a product (customer code + model) with its image package. */
    public synchronized void addProduct(String customerCode, String customerModel, byte[] zip) {
        String key = "product/" + customerCode + "_" + customerModel + ".zip";
        files.put(key, zip);
        products.put(customerCode + "|" + customerModel, baseUrl + "files/" + key);
    }

    /** Sets the glass URL config (guide video, AI guide page, feature switches...) returned for a product. */
    public synchronized void setGlassUrlConfig(String customerCode, String customerModel, Map<String, Object> config) {
        glassUrlConfigs.put(customerCode + "|" + customerModel, new LinkedHashMap<>(config));
    }

    /** The key that the AI access config of the last request was encrypted with (tests check the round trip). */
    public AiAccess aiAccess() {
        return aiAccess;
    }

    // ==================== HTTP ====================

    private static final class Request {
        final String method;
        final String path;
        final Map<String, String> params = new HashMap<>();
        final String authorization;
        final String contentType;
        final byte[] body;

        Request(HttpExchange ex, byte[] body) {
            this.method = ex.getRequestMethod();
            this.path = ex.getRequestURI().getPath();
            this.authorization = ex.getRequestHeaders().getFirst("Authorization");
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            this.contentType = ct == null ? "" : ct;
            this.body = body;
            parseForm(ex.getRequestURI().getRawQuery(), params);
            if (contentType.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
        }

        String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        int i(String name, int def) {
            try {
                return Integer.parseInt(p(name).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try (InputStream in = ex.getRequestBody()) {
            Request req = new Request(ex, readAll(in));
            synchronized (this) {
                reply = route(req);
            }
        } catch (RuntimeException e) {
            reply = json(fail(500, "server error: " + e.getMessage()));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.getResponseHeaders().set("X-Reqid", Long.toHexString(random.nextLong()));
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(Request r) {
        String m = r.method, path = r.path;
        Matcher user = Pattern.compile("/api/v1/user/(\\d+)").matcher(path);
        if (m.equals("POST") && (path.equals("/api/v1/register/email") || path.equals("/api/v2/register/email"))) return json(registerEmail(r));
        if (path.equals("/api/v1/register/email/active/send")) return json(resendActivation(r.p("email")));
        if (path.equals("/api/v1/register/email/active")) return activate(r.p("code"));
        if (path.equals("/api/v1/login/email")) return json(login(findByEmail(r.p("email")), r.p("password")));
        if (path.equals("/api/v1/login")) return json(login(findBy(a -> a.mobile.equals(r.p("mobile")) && !a.mobile.isEmpty()), r.p("password")));
        if (path.equals("/api/v1/social/login")) return json(socialLogin(r));
        if (path.equals("/api/v1/logout")) return json(logout(r));
        if (user.matches()) return json(userInfo(r, Long.parseLong(user.group(1))));
        if (path.equals("/api/v2/user/update")) return json(updateUser(r));
        if (path.equals("/api/v1/user/password/reset")) return json(resetPassword(r.p("email")));
        if (path.equals("/api/v1/user/password/update")) return json(changePassword(r));
        if (path.equals("/api/v1/user/account/remove")) return json(removeAccount(r));
        if (path.equals("/api/v1/qiniu/token")) return json(uploadToken(r));
        if (path.equals("/") && m.equals("POST")) return formUpload(r);
        byte[] guide = path.startsWith("/guide/") ? Guides.page(path) : null;
        if (guide != null) return new Reply(200, "text/html; charset=utf-8", guide);
        if (path.startsWith("/files/")) return download(path.substring("/files/".length()));
        if (path.equals("/api/v1/feedback")) return json(addFeedback(r));
        if (path.equals("/api/v1/conversation/list")) return json(conversationList(r));
        if (path.equals("/api/v1/conversation/save")) return json(conversationSave(r));
        if (path.equals("/api/v1/conversation/removeAll")) return json(conversationClear(r));
        if (path.equals("/v1/config/app")) return json(otaCheck(r));
        if (path.equals("/api/v1/watchimage/find")) return json(product(r));
        if (path.equals("/api/v1/glass/url/config")) return json(glassUrlConfig(r));
        if (path.equals("/api/v1/ai/access/config2")) return json(aiAccessConfig(r));
        if (path.equals("/api/v1/glass/ai/image/edit/config")) return json(imageEditConfig(r));
        if (path.equals("/api/v1/glass/lang/list")) return json(ok(Catalog.languages()));
        if (path.equals("/api/v1/glass/tone/list")) return json(ok(Catalog.tones(baseUrl)));
        return json(404, fail(404, "no such path: " + path));
    }

    // ==================== accounts ====================

    private interface AccountTest {
        boolean test(Account a);
    }

    private Account findBy(AccountTest t) {
        for (Account a : accounts.values()) if (t.test(a)) return a;
        return null;
    }

    private Account findByEmail(String email) {
        String e = email.trim().toLowerCase(Locale.ROOT);
        return e.isEmpty() ? null : findBy(a -> a.email.equals(e));
    }

    private Map<String, Object> registerEmail(Request r) {
        String email = r.p("email").trim().toLowerCase(Locale.ROOT);
        String password = r.p("password");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail(1001, "Invalid email address");
        if (password.length() < 6) return fail(1002, "Password must be at least 6 characters");
        Account a = findByEmail(email);
        if (a != null && a.activated) return fail(1003, "This email is already registered");
        if (a == null) {
            a = new Account();
            a.id = nextId++;
            a.email = email;
            a.nickname = email.substring(0, email.indexOf('@'));
            a.createdAt = now();
            accounts.put(a.id, a);
        }
        setPassword(a, password);
        sendActivation(a);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("user", userJson(a));
        data.put("session", null);
        return ok(data);
    }

    private void sendActivation(Account a) {
        String code = token();
        activationCodes.values().remove(a.email);
        activationCodes.put(code, a.email);
        outbox.add(new Mail(a.email, "Activate your account",
                "Open this link to activate your account: " + baseUrl + "api/v1/register/email/active?code=" + code));
    }

    private Map<String, Object> resendActivation(String email) {
        Account a = findByEmail(email);
        if (a == null) return fail(1004, "This email is not registered");
        if (a.activated) return fail(1003, "This email is already activated");
        sendActivation(a);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("email", a.email);
        data.put("message", "Activation email sent");
        return ok(data);
    }

    private Reply activate(String code) {
        String email = activationCodes.remove(code);
        Account a = email == null ? null : findByEmail(email);
        if (a == null) return new Reply(400, "text/plain; charset=utf-8", "Invalid or used activation link".getBytes(StandardCharsets.UTF_8));
        a.activated = true;
        return new Reply(200, "text/plain; charset=utf-8", ("Account " + a.email + " activated").getBytes(StandardCharsets.UTF_8));
    }

    private Map<String, Object> login(Account a, String password) {
        if (a == null || a.hash == null || !a.hash.equals(hash(password, a.salt))) return fail(1005, "Incorrect account or password");
        if (!a.email.isEmpty() && !a.activated) return fail(1006, "Please activate your account from the email we sent");
        return session(a);
    }

    private Map<String, Object> session(Account a) {
        String t = token();
        sessions.put(t, a.id);
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("token", t);
        s.put("ttl", 30 * 24 * 3600);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("user", userJson(a));
        data.put("session", s);
        return ok(data);
    }

    private Map<String, Object> socialLogin(Request r) {
        String uid = r.p("uid");
        if (uid.isEmpty()) return fail(1007, "Missing social account id");
        String social = r.p("socialSource") + ":" + uid;
        Account a = findBy(x -> x.social.equals(social));
        if (a == null) {
            a = new Account();
            a.id = nextId++;
            a.social = social;
            a.nickname = r.p("nickname");
            a.sex = r.i("sex", 0);
            a.avatar = r.p("avatar");
            a.createdAt = now();
            accounts.put(a.id, a);
        }
        return session(a);
    }

    /** The account of the request's token, or null. */
    private Account caller(Request r) {
        String h = r.authorization == null ? "" : r.authorization.trim();
        if (h.startsWith("Bearer ")) h = h.substring(7).trim();
        Long id = sessions.get(h);
        return id == null ? null : accounts.get(id);
    }

    private static Map<String, Object> expired() {
        return fail(401, "token已超时，请重新登录");
    }

    private Map<String, Object> logout(Request r) {
        Account a = caller(r);
        if (a == null) return expired();
        sessions.values().removeAll(Collections.singleton(a.id));
        return ok("logged out");
    }

    private Map<String, Object> userInfo(Request r, long id) {
        Account a = caller(r);
        if (a == null) return expired();
        if (a.id != id) return fail(403, "No access to this user");
        return ok(userJson(a));
    }

    private Map<String, Object> updateUser(Request r) {
        Account a = caller(r);
        if (a == null) return expired();
        if (!String.valueOf(a.id).equals(r.p("userid"))) return fail(403, "No access to this user");
        a.nickname = r.p("nickname");
        a.sex = r.i("sex", a.sex);
        a.birthday = r.p("birthday");
        a.height = r.i("height", a.height);
        a.weight = r.i("weight", a.weight);
        a.targetSteps = r.i("target_steps", a.targetSteps);
        a.targetSleep = r.i("target_sleep", a.targetSleep);
        a.sitRemind = r.i("sit_remind", a.sitRemind);
        a.distanceUnit = r.i("distance_unit", a.distanceUnit);
        a.weightUnit = r.i("weightUnit", a.weightUnit);
        a.heightUnit = r.i("height_unit", a.heightUnit);
        a.mobile = r.p("mobile");
        a.avatar = r.p("avatar");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userid", a.id);
        data.put("message", "updated");
        return ok(data);
    }

    private Map<String, Object> resetPassword(String email) {
        Account a = findByEmail(email);
        if (a == null) return fail(1004, "This email is not registered");
        String password = Long.toString(Math.abs(random.nextLong()), 36).substring(0, 8);
        setPassword(a, password);
        sessions.values().removeAll(Collections.singleton(a.id));
        outbox.add(new Mail(a.email, "Your new password", "Your password has been reset. New password: " + password));
        return ok("A new password has been sent to " + a.email);
    }

    private Map<String, Object> changePassword(Request r) {
        Account a = caller(r);
        if (a == null) return expired();
        if (!String.valueOf(a.id).equals(r.p("id"))) return fail(403, "No access to this user");
        if (!a.hash.equals(hash(r.p("oldPassword"), a.salt))) return fail(1008, "The old password is incorrect");
        if (r.p("password").length() < 6) return fail(1002, "Password must be at least 6 characters");
        setPassword(a, r.p("password"));
        return ok("password updated");
    }

    private Map<String, Object> removeAccount(Request r) {
        Account a = caller(r);
        if (a == null) return expired();
        accounts.remove(a.id);
        sessions.values().removeAll(Collections.singleton(a.id));
        return ok("account removed");
    }

    private Map<String, Object> userJson(Account a) {
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("id", String.valueOf(a.id));
        u.put("mobile", a.mobile);
        u.put("email", a.email);
        u.put("nickname", a.nickname);
        u.put("avatar", a.avatar);
        u.put("sex", a.sex);
        u.put("birthday", a.birthday);
        u.put("height", a.height);
        u.put("weight", a.weight);
        u.put("targetSteps", a.targetSteps);
        u.put("targetSleep", a.targetSleep);
        u.put("sitRemind", a.sitRemind);
        u.put("distanceUnit", a.distanceUnit);
        u.put("weightUnit", a.weightUnit);
        u.put("heightUnit", a.heightUnit);
        u.put("status", a.activated || a.email.isEmpty() ? 1 : 0);
        u.put("createdAt", a.createdAt);
        return u;
    }

    private void setPassword(Account a, String password) {
        byte[] salt = new byte[16];
        random.nextBytes(salt);
        a.salt = Base64.getEncoder().encodeToString(salt);
        a.hash = hash(password, a.salt);
    }

    static String hash(String password, String salt) {
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), Base64.getDecoder().decode(salt), 10000, 256);
            return Base64.getEncoder().encodeToString(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ==================== uploads (Qiniu-style) and files ====================

    private Map<String, Object> uploadToken(Request r) {
        Account a = caller(r);
        if (a == null) return expired();
        Map<String, Object> policy = new LinkedHashMap<>();
        // Qiniu treats a scope that names only a bucket as insert-only and refuses to overwrite an
        // existing key. This server never checks the scope, and formUpload replaces whatever file
        // is already stored under the key.
        policy.put("scope", "app-files");
        policy.put("deadline", System.currentTimeMillis() / 1000 + 3600);
        String encoded = Base64.getUrlEncoder().encodeToString(gson.toJson(policy).getBytes(StandardCharsets.UTF_8));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("domain", baseUrl + "files");
        // A Qiniu upload token has the form AccessKey:EncodedSign:EncodedPutPolicy, where the sign
        // is the URL-safe Base64 HMAC-SHA1 of the encoded policy. Here the first part is the fixed
        // word standin rather than an access key. The signing secret is uploadSecret, which is
        // drawn at random when the server is built.
        data.put("token", "standin:" + sign(encoded) + ":" + encoded);
        return ok(data);
    }

    private String sign(String encodedPolicy) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(uploadSecret, "HmacSHA1"));
            return Base64.getUrlEncoder().encodeToString(mac.doFinal(encodedPolicy.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Qiniu form upload: multipart fields token, key, file. */
    private Reply formUpload(Request r) {
        // Only the token, key and file fields are read from the form. Qiniu also accepts fields
        // such as crc32, accept and custom x: variables, and these have no effect here.
        Map<String, byte[]> parts = Multipart.parse(r.contentType, r.body);
        String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : "";
        String[] t = token.split(":");
        JsonObject err = new JsonObject();
        // The server checks only that the token has three parts and that the signature matches.
        // The access-key part is never read, whereas Qiniu looks up the key it names.
        if (t.length != 3 || !sign(t[2]).equals(t[1])) {
            err.addProperty("error", "bad token");
            return new Reply(401, "application/json", gson.toJson(err).getBytes(StandardCharsets.UTF_8));
        }
        long deadline = gson.fromJson(new String(Base64.getUrlDecoder().decode(t[2]), StandardCharsets.UTF_8), JsonObject.class).get("deadline").getAsLong();
        if (deadline < System.currentTimeMillis() / 1000) {
            err.addProperty("error", "expired token");
            return new Reply(401, "application/json", gson.toJson(err).getBytes(StandardCharsets.UTF_8));
        }
        byte[] file = parts.get("file");
        String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : "";
        // When no key is sent and the policy gives no saveKey, Qiniu stores the file under its
        // hash. Here a missing or empty key is refused with 400.
        if (file == null || key.isEmpty()) {
            err.addProperty("error", "file or key missing");
            return new Reply(400, "application/json", gson.toJson(err).getBytes(StandardCharsets.UTF_8));
        }
        files.put(key, file);
        JsonObject ok = new JsonObject();
        ok.addProperty("key", key);
        // Qiniu's hash is the file's qetag, which is built from SHA-1 digests of 4 MB blocks. This
        // one is the hex of Java's Arrays.hashCode, so it matches only what this server computes.
        ok.addProperty("hash", Integer.toHexString(java.util.Arrays.hashCode(file)));
        return new Reply(200, "application/json", gson.toJson(ok).getBytes(StandardCharsets.UTF_8));
    }

    private Reply download(String key) {
        byte[] f = files.get(URLDecoder.decode(key, StandardCharsets.UTF_8));
        if (f == null) return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        return new Reply(200, "application/octet-stream", f);
    }

    private Map<String, Object> addFeedback(Request r) {
        Account a = caller(r);
        if (a == null) return expired();
        @SuppressWarnings("unchecked")
        Map<String, Object> body = gson.fromJson(new String(r.body, StandardCharsets.UTF_8), Map.class);
        Object content = body == null ? null : body.get("content");
        if (content == null || content.toString().trim().isEmpty()) return fail(1009, "Feedback content is empty");
        body.put("userid", a.id);
        body.put("id", feedback.size() + 1);
        feedback.add(body);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", feedback.size());
        return ok(data);
    }

    // ==================== AI conversations, OTA, products, AI config ====================

    private Map<String, Object> conversationList(Request r) {
        Account a = caller(r);
        if (a == null) return expired();
        List<Map<String, Object>> list = conversations.get(a.id + "|" + r.p("devid"));
        return ok(list == null ? new ArrayList<>() : new ArrayList<>(list));
    }

    private Map<String, Object> conversationSave(Request r) {
        Account a = caller(r);
        if (a == null) return expired();
        List<Map<String, Object>> list = conversations.computeIfAbsent(a.id + "|" + r.p("devid"), k -> new ArrayList<>());
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("id", String.valueOf(list.size() + 1));
        c.put("deviceId", r.p("devid"));
        c.put("role", r.i("role", 0));
        c.put("type", r.i("type", 1));
        c.put("content", r.p("content"));
        c.put("fileUrl", "");
        c.put("createdAt", now());
        list.add(c);
        return ok(c);
    }

    private Map<String, Object> conversationClear(Request r) {
        Account a = caller(r);
        if (a == null) return expired();
        List<Map<String, Object>> removed = conversations.remove(a.id + "|" + r.p("devid"));
        return ok(removed == null ? 0 : removed.size());
    }

    private Map<String, Object> otaCheck(Request r) {
        String name = r.p("name"), version = r.p("version").replaceAll("TEST$", "");
        Release newest = null;
        for (Release rel : releases) {
            if (rel.name.equals(name) && (newest == null || Versions.compare(rel.version, newest.version) > 0)) newest = rel;
        }
        if (newest == null) return fail(404, "No release for " + name);
        boolean update = Versions.compare(newest.version, version) > 0;
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("id", newest.id);
        d.put("name", newest.name);
        d.put("version", newest.version);
        d.put("content", newest.content);
        d.put("status", update ? 1 : 0);
        d.put("type", r.i("type", 1));
        d.put("force", newest.force ? 1 : 0);
        d.put("display_name", newest.name + " " + newest.version);
        d.put("bundle_identifier", newest.name);
        d.put("version_code", newest.id);
        d.put("app_down_url", newest.url);
        d.put("created_at", now());
        d.put("updated_at", now());
        return ok(d);
    }

    private Map<String, Object> product(Request r) {
        String url = products.get(r.p("customerCode") + "|" + r.p("customerModel"));
        if (url == null) return fail(404, "Unknown product " + r.p("customerCode") + "/" + r.p("customerModel"));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("customerCode", r.p("customerCode"));
        d.put("customerModel", r.p("customerModel"));
        d.put("downUrl", url);
        d.put("status", 1);
        return ok(d);
    }

    private Map<String, Object> glassUrlConfig(Request r) {
        Map<String, Object> c = glassUrlConfigs.get(r.p("customerCode") + "|" + r.p("customerModel"));
        return c == null ? fail(404, "No URL config for " + r.p("customerCode") + "/" + r.p("customerModel")) : ok(c);
    }

    private Map<String, Object> aiAccessConfig(Request r) {
        Account a = caller(r);
        if (a == null) return expired();
        return aiAccess.issue(r.p("userLang"), r.i("voiceCmd", 1));
    }

    private Map<String, Object> imageEditConfig(Request r) {
        if (caller(r) == null) return expired();
        return ok(gson.toJson(Catalog.imageEditConfig(baseUrl)));
    }

    // ==================== helpers ====================

    static Map<String, Object> ok(Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", true);
        m.put("data", data);
        return m;
    }

    static Map<String, Object> fail(int code, String message) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("code", code);
        e.put("message", message);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", false);
        m.put("data", null);
        m.put("error", e);
        return m;
    }

    private Reply json(Map<String, Object> body) {
        return json(200, body);
    }

    private Reply json(int status, Map<String, Object> body) {
        return new Reply(status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private String token() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    private static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new java.util.Date());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** AI access config: a fresh AES key per reply, the config JSON sealed with AES/GCM under it. */
    public static final class AiAccess {
        /** The cloud AI service's realtime endpoint (the DashScope host the app's clients name). */
        static final String CLOUD_AI_WS = "wss://dashscope.aliyuncs.com/api-ws/v1/inference";
        private final SecureRandom random;
        private String lastKey;
        private String lastCredential;

        AiAccess(SecureRandom random) {
            this.random = random;
        }

        public synchronized String lastKey() {
            return lastKey;
        }

        public synchronized String lastCredential() {
            return lastCredential;
        }

        synchronized Map<String, Object> issue(String userLang, int voiceCmd) {
            byte[] key = new byte[32];
            random.nextBytes(key);
            byte[] cred = new byte[24];
            random.nextBytes(cred);
            lastCredential = "sk-" + Base64.getUrlEncoder().withoutPadding().encodeToString(cred);
            long expires = System.currentTimeMillis() / 1000 + 3600;
            Map<String, Object> plain = new LinkedHashMap<>();
            plain.put("credential", lastCredential);
            plain.put("translateUrl", CLOUD_AI_WS);
            plain.put("wsUrl", CLOUD_AI_WS);
            plain.put("workspaceId", "ws-" + (userLang.isEmpty() ? "en" : userLang));
            plain.put("appId", voiceCmd == 0 ? "voice-action" : "voice-chat");
            plain.put("expires_at", expires);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("success", true);
            m.put("key", Base64.getEncoder().encodeToString(key));
            m.put("data", seal(key, new Gson().toJson(plain)));
            m.put("langConfig", "{\"languages\":[{\"code\":\"zh\",\"name\":\"中文\",\"ttsLanguageType\":\"Chinese\",\"targets\":[\"en\",\"ja\"]},"
                    + "{\"code\":\"en\",\"name\":\"English\",\"ttsLanguageType\":\"English\",\"targets\":[\"zh\",\"ja\"]},"
                    + "{\"code\":\"ja\",\"name\":\"日本語\",\"ttsLanguageType\":\"Japanese\",\"targets\":[\"zh\",\"en\"]}]}");
            m.put("vlModelName", "qwen3.8-flash");
            m.put("translateModelName", "qwen3.5-livetranslate-flash-realtime");
            m.put("asrModelName", "qwen3-asr-flash-realtime");
            m.put("ttsModelName", "qwen3-tts-flash");
            m.put("llmModelName", "qwen-flash");
            lastKey = (String) m.get("key");
            return m;
        }

        private String seal(byte[] key, String plain) {
            try {
                byte[] iv = new byte[12];
                random.nextBytes(iv);
                Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
                c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
                byte[] sealed = c.doFinal(plain.getBytes(StandardCharsets.UTF_8));
                byte[] out = new byte[iv.length + sealed.length];
                System.arraycopy(iv, 0, out, 0, iv.length);
                System.arraycopy(sealed, 0, out, iv.length, sealed.length);
                return Base64.getEncoder().encodeToString(out);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
