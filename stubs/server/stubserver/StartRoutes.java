/* Stand-in backend, paths of the ways into the app from outside: the open service an outside app or web
 * page names (checked by openId and token) and the user infos it is handed. Paths as in
 * com.calmenia.httplib.api.MainApi; fields as the callers read them. Services are registered into the
 * server's state (tests register them). */
package stubserver;

import stubserver.BackendServer.Fail;
import stubserver.BackendServer.User;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class StartRoutes {
    private static final Map<BackendServer, StartRoutes> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());

    private final Map<String, Map<String, Object>> services = new ConcurrentHashMap<>();

    /** The outside-entry state of one server. */
    public static StartRoutes of(BackendServer s) {
        return BY_SERVER.get(s);
    }

    /** Registers an open service: authMode 1 lets it take the user's infos without asking, authPhone 1 lets it have the phone. */
    public void registerService(String openId, String token, String name, int authMode, int authPhone) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("token", token);
        m.put("name", name);
        m.put("icon", "");
        m.put("authMode", authMode);
        m.put("authPhone", authPhone);
        services.put(openId, m);
    }

    static void install(BackendServer s) {
        StartRoutes t = new StartRoutes();
        BY_SERVER.put(s, t);

        s.route("/system/get/openService/check", r -> {
            Map<String, Object> m = t.services.get(r.param("openId"));
            if (m == null || !m.get("token").equals(r.param("token"))) throw new Fail(401, "service invalid");
            Map<String, Object> out = new LinkedHashMap<>(m);
            out.remove("token");
            return out;
        });
        s.route("/system/get/openService/userInfos", r -> {
            User u = r.requireUser();
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("userId", u.userId);
            m.put("nickName", u.nickName);
            m.put("icon", u.icon);
            if (r.intParam("phone", 0) == 1) m.put("phone", u.area + u.phone);
            return m;
        });
    }
}
