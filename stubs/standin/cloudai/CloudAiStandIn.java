package standin.cloudai;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * Stand-in for the cloud AI service (DashScope): an HTTPS + WebSocket server on 127.0.0.1:443 that answers the
 * app's clients in the service's formats, each answer worked out from the request (see {@link CloudAiModels}).
 * The service's host names reach it through the JVM's hosts file (-Djdk.net.hosts.file=stubs/standin/cloudai/hosts);
 * its self-made certificate is added to a trust store that {@link #start()} makes and sets as the JVM's.
 * <ul>
 * <li>POST /api/v1/services/aigc/text-generation/generation: chat and translation (JSON, or SSE when asked)</li>
 * <li>POST /api/v1/services/aigc/multimodal-generation/generation: vision Q&amp;A, image edit, speech synthesis</li>
 * <li>POST /api/v1/services/aigc/image2image/image-synthesis and GET /api/v1/tasks/{id}: async image edit</li>
 * <li>GET /standin/files/{name}: results (images, audio) of the above</li>
 * <li>WebSocket /ws/realtime_speech_trans (host aip.baidubce.com): realtime speech translation
 * ({@link BaiduSpeechTranslation})</li>
 * <li>WebSocket /api-ws/v1/inference: run-task / continue-task / finish-task for the multimodal dialog and for
 * realtime speech recognition + translation ({@link DuplexTask})</li>
 * </ul>
 */
public final class CloudAiStandIn {
    public static final String HOST = "dashscope.aliyuncs.com";
    static final String BASE = "https://" + HOST;

    private static StandInServer server;
    private static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private static final Map<String, ImageTask> tasks = new ConcurrentHashMap<>();
    private static final ExecutorService worker = Executors.newCachedThreadPool();

    private CloudAiStandIn() {
    }

    /** Starts the stand-in once per process; returns the port it listens on. */
    public static synchronized int start() {
        if (server != null) {
            return server.port();
        }
        System.setProperty("java.awt.headless", "true");
        if (System.getProperty("jdk.net.hosts.file") == null) {
            System.setProperty("jdk.net.hosts.file", new File("stubs/standin/cloudai/hosts").getAbsolutePath());
        }
        try {
            HeldCertificate cert = new HeldCertificate.Builder()
                    .commonName(HOST)
                    .addSubjectAlternativeName(HOST)
                    .addSubjectAlternativeName("*.aliyuncs.com")
                    .addSubjectAlternativeName("aip.baidubce.com")
                    .addSubjectAlternativeName("localhost")
                    .build();
            installTrustStore(cert);
            HandshakeCertificates serverCerts = new HandshakeCertificates.Builder().heldCertificate(cert).build();
            server = bind(serverCerts, 443);
            return server.port();
        } catch (Exception e) {
            throw new IllegalStateException("cloud AI stand-in failed to start", e);
        }
    }

    /** Another test process may hold the port for a while: wait for it rather than fail. */
    private static StandInServer bind(HandshakeCertificates certs, int port) throws Exception {
        InetAddress loopback = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
        javax.net.ssl.SSLContext ssl = javax.net.ssl.SSLContext.getInstance("TLS");
        ssl.init(new javax.net.ssl.KeyManager[]{certs.keyManager()}, null, null);
        for (int tries = 0; ; tries++) {
            try {
                return new StandInServer(ssl.getServerSocketFactory(), loopback, port, new Router());
            } catch (BindException e) {
                if (tries >= 120) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
    }

    /** The JDK's CA certificates plus the stand-in's own, set as the JVM's trust store. */
    private static void installTrustStore(HeldCertificate cert) throws Exception {
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        File cacerts = new File(System.getProperty("java.home"), "lib/security/cacerts");
        try (InputStream in = new FileInputStream(cacerts)) {
            ks.load(in, "changeit".toCharArray());
        }
        ks.setCertificateEntry("cloudai-standin", cert.certificate());
        File out = File.createTempFile("cloudai-trust", ".p12");
        out.deleteOnExit();
        try (FileOutputStream os = new FileOutputStream(out)) {
            ks.store(os, "changeit".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", out.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", ks.getType());
    }

    static String fileUrl(String name, byte[] data) {
        files.put(name, data);
        return BASE + "/standin/files/" + name;
    }

    static StandInServer.Resp json(int code, JsonObject body) {
        StandInServer.Resp r = new StandInServer.Resp().header("Content-Type", "application/json").body(body.toString());
        r.code = code;
        return r;
    }

    static StandInServer.Resp error(int code, String errorCode, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("request_id", UUID.randomUUID().toString());
        o.addProperty("code", errorCode);
        o.addProperty("message", message);
        return json(code, o);
    }

    /** The user's bearer key from "Authorization: Bearer key" (either case); null when none. */
    static String apiKey(String authorization) {
        if (authorization == null) {
            return null;
        }
        String a = authorization.trim();
        if (a.regionMatches(true, 0, "bearer ", 0, 7)) {
            a = a.substring(7).trim();
        }
        return a.isEmpty() ? null : a;
    }

    private static final class Router implements StandInServer.Handler {
        @Override
        public StandInServer.Resp handle(StandInServer.Req request) {
            String path = request.path;
            int q = path.indexOf('?');
            if (q >= 0) {
                path = path.substring(0, q);
            }
            if (path.startsWith("/standin/files/")) {
                byte[] data = files.get(path.substring("/standin/files/".length()));
                return data == null ? error(404, "NotFound", "no such file")
                        : file(data);
            }
            if (path.startsWith("/ws/realtime_speech_trans")) {
                StandInServer.Resp upgrade = new StandInServer.Resp();
                upgrade.upgrade = new BaiduSpeechTranslation();
                return upgrade;
            }
            // Any non-empty bearer key is accepted here; the real DashScope service checks the key
            // itself and answers 401 InvalidApiKey for one it does not know.
            if (apiKey(request.header("Authorization")) == null) {
                return error(401, "InvalidApiKey", "No API-key provided.");
            }
            if (path.startsWith("/api-ws/v1/")) {
                StandInServer.Resp upgrade = new StandInServer.Resp();
                upgrade.upgrade = new DuplexTask.Socket();
                return upgrade;
            }
            try {
                if (path.endsWith("/text-generation/generation")) {
                    return Http.generation(request, parse(request));
                }
                if (path.endsWith("/multimodal-generation/generation")) {
                    return Http.multimodal(request, parse(request));
                }
                if (path.endsWith("/image2image/image-synthesis")) {
                    if (!"enable".equalsIgnoreCase(request.header("X-DashScope-Async"))) {
                        return error(403, "AccessDenied", "current user api does not support synchronous calls");
                    }
                    return createImageTask(parse(request));
                }
                if (path.startsWith("/api/v1/tasks/")) {
                    return pollImageTask(path.substring("/api/v1/tasks/".length()));
                }
            } catch (RuntimeException e) {
                return error(400, "InvalidParameter", String.valueOf(e.getMessage()));
            }
            return error(404, "NotFound", "no such API: " + path);
        }
    }

    static JsonObject parse(StandInServer.Req request) {
        JsonElement e = JsonParser.parseString(request.bodyText());
        if (!e.isJsonObject()) {
            throw new IllegalArgumentException("body is not a JSON object");
        }
        return e.getAsJsonObject();
    }

    /** An async image edit: PENDING on creation, RUNNING at the first poll, then SUCCEEDED (or FAILED). */
    private static final class ImageTask {
        final AtomicInteger polls = new AtomicInteger();
        volatile String url;
        volatile String failure;
    }

    private static StandInServer.Resp createImageTask(JsonObject body) {
        JsonObject input = body.getAsJsonObject("input");
        JsonObject params = body.has("parameters") ? body.getAsJsonObject("parameters") : new JsonObject();
        final byte[] image = CloudAiModels.decodeDataUrl(input.get("base_image_url").getAsString());
        final String function = input.has("function") ? input.get("function").getAsString() : "description_edit";
        final double strength = params.has("strength") ? params.get("strength").getAsDouble() : 0.5;
        final int factor = params.has("upscale_factor") ? params.get("upscale_factor").getAsInt() : 2;
        final String id = UUID.randomUUID().toString();
        final ImageTask task = new ImageTask();
        tasks.put(id, task);
        worker.execute(() -> {
            try {
                // The real service edits the image with a model; this stub only scales it up
                // bilinearly for super_resolution and otherwise stretches contrast around a raised
                // midpoint, always returning PNG.
                task.url = fileUrl(id + ".png", CloudAiModels.editImage(image, function, strength, factor));
            } catch (IOException e) {
                task.failure = e.getMessage();
            }
        });
        JsonObject output = new JsonObject();
        output.addProperty("task_id", id);
        output.addProperty("task_status", "PENDING");
        JsonObject o = new JsonObject();
        o.addProperty("request_id", UUID.randomUUID().toString());
        o.add("output", output);
        return json(200, o);
    }

    private static StandInServer.Resp pollImageTask(String id) {
        ImageTask task = tasks.get(id);
        if (task == null) {
            return error(400, "InvalidParameter", "task not found: " + id);
        }
        JsonObject output = new JsonObject();
        output.addProperty("task_id", id);
        // The real task's status follows the job's progress; this stub reports RUNNING on the
        // first poll even when the edit has already finished, and SUCCEEDED only from the second
        // poll on.
        int n = task.polls.incrementAndGet();
        if (task.failure != null) {
            output.addProperty("task_status", "FAILED");
            output.addProperty("code", "InvalidParameter.DataInspection");
            output.addProperty("message", task.failure);
        } else if (n < 2 || task.url == null) {
            output.addProperty("task_status", "RUNNING");
        } else {
            output.addProperty("task_status", "SUCCEEDED");
            JsonArray results = new JsonArray();
            JsonObject r = new JsonObject();
            r.addProperty("url", task.url);
            results.add(r);
            output.add("results", results);
        }
        JsonObject o = new JsonObject();
        o.addProperty("request_id", UUID.randomUUID().toString());
        o.add("output", output);
        return json(200, o);
    }

    private static StandInServer.Resp file(byte[] data) {
        StandInServer.Resp r = new StandInServer.Resp();
        r.body = data;
        return r;
    }

    static String base64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }
}
