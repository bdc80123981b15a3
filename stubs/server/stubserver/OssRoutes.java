/* Stand-in for Aliyun OSS, the file store the app uploads to (voice prayers, pictures). The upload ticket
 * (/system/v2/get/aliyunOss) names this server, as the app reached it, as the OSS endpoint; the real OSS
 * SDK then PUTs each object path-style to <endpoint>/<bucket>/<key>, where it is kept and served back by
 * GET (the URL the app stores is host + "/" + key). Signatures are not checked. */
package stubserver;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class OssRoutes {
    static final String BUCKET = "oss";
    private static final Map<BackendServer, OssRoutes> BY_SERVER = Collections.synchronizedMap(new java.util.WeakHashMap<>());

    /** The stored objects by key. */
    private final Map<String, byte[]> objects = Collections.synchronizedMap(new LinkedHashMap<>());

    public static OssRoutes of(BackendServer s) {
        return BY_SERVER.get(s);
    }

    /** The object stored under key (as the app built it), or null. */
    public byte[] object(String key) {
        return objects.get(key);
    }

    public Map<String, byte[]> objects() {
        return objects;
    }

    static void install(BackendServer s) {
        OssRoutes t = new OssRoutes();
        BY_SERVER.put(s, t);
        // ---- the upload ticket: endpoint, bucket, temporary keys and their expiry (unix seconds) ----
        s.route("/system/v2/get/aliyunOss", r -> {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("endpoint", r.base);
            m.put("host", r.base + "/" + BUCKET);
            m.put("bucket", BUCKET);
            m.put("region", "local");
            m.put("id", "stand-in");
            m.put("secret", "stand-in");
            m.put("token", "stand-in");
            m.put("time", System.currentTimeMillis() / 1000 + 3600);
            return m;
        });
        // ---- PUT stores an object, GET serves it back ----
        s.routePrefix("/" + BUCKET + "/", r -> {
            String key = r.path.substring(BUCKET.length() + 2);
            if (r.method.equals("PUT")) {
                byte[] body = (byte[]) r.exchange.getAttribute("body");
                t.objects.put(key, body);
                r.exchange.getResponseHeaders().set("ETag", "\"" + BackendServer.md5(key + body.length).toUpperCase() + "\"");
                r.exchange.getResponseHeaders().set("x-oss-request-id", Long.toHexString(System.nanoTime()));
                return new BackendServer.Raw(200, "text/plain", new byte[0]);
            }
            byte[] body = t.objects.get(key);
            return body == null ? BackendServer.Raw.notFound(r.path) : new BackendServer.Raw(200, "application/octet-stream", body);
        });
    }
}
