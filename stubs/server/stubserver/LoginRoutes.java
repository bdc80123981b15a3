/* Stand-in backend, account paths beyond the core log-in: account deletion and its cancelling, the user's own
 * study-group list (the deletion's group-leader check), desktop log-in by QR code, the profile (v1 user info),
 * church-member identification, and the older WeChat/QQ binding and phone change of the account-safety
 * screens. Paths as in com.calmenia.httplib.api.MainApi; fields as the callers read them; answers from the
 * server's state (users, their store, the codes it "sent"). */
package stubserver;

import stubserver.BackendServer.Fail;
import stubserver.BackendServer.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class LoginRoutes {
    private static final Map<BackendServer, LoginRoutes> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());

    private final BackendServer server;
    /** Desktop log-in sessions by QR id: {id, code, os, state (0 waiting, 1 confirmed, 2 refused), userId}. */
    private final Map<String, Map<String, Object>> desktop = new ConcurrentHashMap<>();

    private LoginRoutes(BackendServer server) {
        this.server = server;
    }

    /** The account state of one server. */
    public static LoginRoutes of(BackendServer s) {
        return BY_SERVER.get(s);
    }

    /** A desktop client asks to log in: returns the id its QR code carries. */
    public String openDesktopLogin() {
        Map<String, Object> m = new LinkedHashMap<>();
        String id = UUID.randomUUID().toString().replace("-", "");
        m.put("id", id);
        m.put("code", id.substring(0, 6).toUpperCase());
        m.put("os", "win");
        m.put("state", 0);
        desktop.put(id, m);
        return id;
    }

    /** The desktop session's state: 0 waiting, 1 confirmed by the phone, 2 refused. */
    public int desktopState(String id) {
        return (Integer) desktop.get(id).get("state");
    }

    /** The user the desktop session was confirmed for, or null. */
    public String desktopUser(String id) {
        return (String) desktop.get(id).get("userId");
    }

    /** Adds a study group to a user's own list; roles 2 = the user created (leads) it. */
    @SuppressWarnings("unchecked")
    public void addStudyGroup(String userId, long gid, String title, int roles) {
        Map<String, Object> g = new LinkedHashMap<>();
        g.put("gid", gid);
        g.put("title", title);
        g.put("roles", roles);
        ((List<Map<String, Object>>) server.users.get(userId).store.computeIfAbsent("studyGroups",
                k -> Collections.synchronizedList(new ArrayList<>()))).add(g);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> groups(User u) {
        return (List<Map<String, Object>>) u.store.getOrDefault("studyGroups", Collections.emptyList());
    }

    static void install(BackendServer s) {
        LoginRoutes state = new LoginRoutes(s);
        BY_SERVER.put(s, state);

        // ---- account deletion: a pending application {state 0, ctime}, cancelled by the put ----
        s.route("/user/v2/get/account/destroy", r -> r.requireUser().store.get("destroy"));
        s.route("/user/v2/post/account/destroy", r -> {
            User u = r.requireUser();
            for (Map<String, Object> g : groups(u)) {
                if (((Number) g.get("roles")).intValue() == 2) throw new Fail(1001, "group leader cannot delete the account");
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("state", 0);
            m.put("ctime", System.currentTimeMillis());
            m.put("body", r.param("body"));
            u.store.put("destroy", m);
            return 1;
        });
        s.route("/user/v2/put/account/destroy", r -> r.requireUser().store.remove("destroy") != null ? 1 : 0);
        s.route("/study/groups/find/list/my", r -> {
            List<Map<String, Object>> all = groups(r.requireUser());
            int start = Math.max(0, r.intParam("start", 0)), end = Math.min(all.size(), start + Math.max(0, r.intParam("rowSize", 20)));
            return start >= end ? new ArrayList<>() : new ArrayList<>(all.subList(start, end));
        });

        // ---- desktop log-in by QR ----
        s.route("/user/v2/get/login/qr", r -> {
            Map<String, Object> m = state.desktop.get(r.param("id"));
            if (m == null) throw new Fail(1001, "qr code expired");
            Map<String, Object> out = new LinkedHashMap<>(m);
            out.remove("userId");
            return out;
        });
        s.route("/user/v2/post/login/qr", r -> {
            User u = r.requireUser();
            Map<String, Object> m = state.desktop.get(r.param("id"));
            if (m == null || (Integer) m.get("state") != 0) throw new Fail(1001, "qr code expired");
            boolean confirm = r.intParam("target", 0) == 1;
            m.put("state", confirm ? 1 : 2);
            if (confirm) m.put("userId", u.userId);
            return 1;
        });

        // ---- profile (v1): data is the user ----
        s.route("/user/get/userInfo", r -> {
            User u = s.users.get(r.param("userId"));
            if (u == null) throw new Fail(304, "no such account");
            Map<String, Object> m = CoreRoutes.info(u);
            if (r.user() == null) m.remove("token");
            return m;
        });
        s.route("/user/put/userInfo", r -> {
            User u = r.requireUser();
            if (r.params.containsKey("nickName")) u.nickName = r.param("nickName");
            if (r.params.containsKey("icon")) u.icon = r.param("icon");
            if (r.params.containsKey("sign")) u.sign = r.param("sign");
            if (r.params.containsKey("sex")) u.sex = r.intParam("sex", u.sex);
            if (r.params.containsKey("country")) u.country = r.param("country");
            if (r.params.containsKey("province")) u.province = r.param("province");
            if (r.params.containsKey("city")) u.city = r.param("city");
            return 1;
        });

        // ---- church-member identification: one record a user, status 1 = submitted, waiting ----
        s.route("/user/certifi/get", r -> r.requireUser().store.get("certifi"));
        s.route("/user/certifi/post/save", r -> {
            User u = r.requireUser();
            if (r.param("userName").isEmpty() || r.param("churchName").isEmpty()) throw new Fail(1001, "name and church needed");
            Map<String, Object> m = new LinkedHashMap<>();
            for (String k : new String[]{"userName", "phone", "beliefProcess", "churchName", "serveName", "address",
                    "shepherdName", "shepherdPhone", "churchBgDesc", "references"}) m.put(k, r.param(k));
            m.put("baptismTime", Long.parseLong(r.param("baptismTime").isEmpty() ? "0" : r.param("baptismTime")));
            m.put("cerId", Long.parseLong(u.userId));
            m.put("status", 1);
            m.put("msg", "");
            u.store.put("certifi", m);
            u.store.put("identify", 1);
            return 1;
        });

        // ---- account safety (v1): WeChat / QQ ids, phone check and change ----
        s.route("/user/get/wechat", r -> r.requireUser().third.getOrDefault(1, ""));
        s.route("/user/get/qq", r -> r.requireUser().third.getOrDefault(2, ""));
        s.route("/user/put/bindWeChat", r -> bindV1(s, r.requireUser(), 1, r.param("wxid")));
        s.route("/user/put/bindQQ", r -> bindV1(s, r.requireUser(), 2, r.param("qqid")));
        s.route("/user/put/unbindWeChat", r -> r.requireUser().third.remove(1) != null ? 1 : 0);
        s.route("/user/put/unbindQQ", r -> r.requireUser().third.remove(2) != null ? 1 : 0);
        s.route("/system/check/phoneCode", r -> s.useCode(r.param("userPhone"), r.param("code")) ? 1 : 0);
        s.route("/user/put/phone", r -> {
            User u = r.requireUser();
            String area = r.param("phoneArea"), phone = r.param("phone");
            if (!phone.startsWith(area)) phone = area + phone;
            if (!s.useCode(phone, r.param("code"))) throw new Fail(303, "code wrong");
            User other = s.findUser("phone", phone);
            if (other != null && other != u) throw new Fail(302, "phone already bound");
            u.area = area;
            u.phone = phone.substring(area.length());
            return 1;
        });
    }

    private static int bindV1(BackendServer s, User u, int type, String id) {
        if (id.isEmpty()) throw new Fail(1001, "third id missing");
        for (User other : s.users.values()) {
            if (other != u && id.equals(other.third.get(type))) throw new Fail(302, "already bound to another account");
        }
        u.third.put(type, id);
        return 1;
    }
}
