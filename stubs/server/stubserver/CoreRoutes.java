/* Stand-in backend, core paths: hosts and version checks, accounts and tokens (sign up, log in, codes),
 * resource lists (Bibles, commentaries, dictionaries), the download rule and the archive files, pay
 * entrance (unpaid). Paths as in com.calmenia.httplib.api.MainApi; fields as the callers read them. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubserver.BackendServer.Fail;
import stubserver.BackendServer.Raw;
import stubserver.BackendServer.Req;
import stubserver.BackendServer.User;

import java.util.LinkedHashMap;
import java.util.Map;

final class CoreRoutes {
    private CoreRoutes() {
    }

    static void install(BackendServer s) {
        // ---- hosts: every host the app asks for is this server ----
        s.route("/", r -> 1);
        BackendServer.Route hostList = r -> {
            JsonObject o = new JsonObject();
            o.addProperty("code", 200);
            o.addProperty("type", "0");
            o.addProperty("tips", "");
            JsonArray hosts = new JsonArray();
            JsonObject h = new JsonObject();
            h.addProperty("id", 1);
            h.addProperty("host", BackendServer.base64Twice(r.base));
            h.addProperty("title", r.header("Host"));
            h.addProperty("sorts", 1);
            hosts.add(h);
            o.add("hosts", hosts);
            return Raw.json(o);
        };
        s.route("/system/get/host", hostList);
        s.route("/system/get/host/zn", hostList);
        // the spare host lists and mirror file, where the app's other hosts follow this server
        for (String p : new String[]{"/get/host", "/get/host/wd", "/get/service/host", "/get/service/host/wd", "/bible/get_host.json"}) {
            s.route(p, hostList);
        }
        s.route("/bible/appversion.json", r -> {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("type", 0);
            m.put("andurl", r.base);
            m.put("intro", "");
            return m;
        });
        s.route("/system/get/host/website", r -> r.base);
        s.route("/system/get/host/donate", r -> r.base);
        s.route("/system/get/host/customer/service", r -> r.base);
        s.route("/system/get/cdnhost", r -> r.base);
        s.route("/system/get/cdnhost/dynamic", r -> r.base);
        s.route("/system/get/host/reset", r -> {
            // No move to other hosts: reset 0, and the spare list names this server.
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("reset", 0);
            m.put("code", 0);
            for (String k : new String[]{"a", "b", "c", "d"}) m.put(k, r.base + "/system/get/host");
            return m;
        });
        s.route("/system/get/hosts/join", r -> 1);
        s.route("/system/get/checkService", r -> r.param("uuid").isEmpty() ? 0 : 1);
        s.route("/system/get/appVersion", r -> {
            JsonObject v = s.appVersion();
            if (v == null) {
                // Nothing published: the answer names no newer build (code 0).
                v = new JsonObject();
                v.addProperty("app", r.intParam("app", 1));
                v.addProperty("code", 0);
                v.addProperty("version", "");
                v.addProperty("type", 0);
                v.addProperty("target", 0);
                return v;
            }
            v = v.deepCopy();
            v.addProperty("app", r.intParam("app", 1));
            v.addProperty("host", r.base);
            v.addProperty("downUrl", r.base + "/files/app/update-" + v.get("code").getAsInt() + ".apk");
            return v;
        });

        // ---- pay: the entrance answers unpaid / not shown ----
        s.route("/app/get/dentrance", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("shows", 0);
            o.addProperty("stype", 0);
            o.addProperty("appid", r.param("appId"));
            o.addProperty("level", 0);
            return o;
        });

        // ---- codes ----
        s.route("/system/get/send/phoneCode", r -> {
            String phone = r.param("userPhone");
            if (!phone.matches("\\+?[0-9]{6,20}")) throw new Fail(1001, "phone number wrong");
            s.sendCode(phone);
            return 1;
        });
        s.route("/system/get/send/emailCode", r -> {
            String email = r.param("email");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(1001, "email address wrong");
            s.sendCode(email);
            return 1;
        });

        // ---- accounts, v2 ----
        s.route("/user/v2/post/register", r -> {
            String uid = r.param("uid");
            if (!uid.matches("[a-zA-Z0-9~!@#$%&*_+=\\-.]{5,32}") || r.param("pwd").isEmpty()) throw new Fail(1001, "account or password wrong");
            if (s.findUser("uid", uid) != null) throw new Fail(302, "account already exists");
            User u = s.newUser();
            u.uid = uid;
            u.pwd = r.param("pwd");
            return idToken(s, u);
        });
        s.route("/user/v2/post/login", r -> {
            User u = s.findUser("uid", r.param("uid"));
            if (u == null || !u.pwd.equalsIgnoreCase(r.param("pwd"))) throw new Fail(301, "account or password wrong");
            return loginOrBind(s, r, u);
        });
        s.route("/user/v2/post/register/phone", r -> {
            String target = r.param("area") + r.param("phone");
            if (!s.useCode(target, r.param("code"))) throw new Fail(303, "code wrong");
            User u = s.findUser("phone", target);
            if (u == null) {
                u = s.newUser();
                u.area = r.param("area");
                u.phone = r.param("phone");
            }
            return loginOrBind(s, r, u);
        });
        s.route("/user/v2/post/register/email", r -> {
            String email = r.param("email");
            if (!s.useCode(email, r.param("code"))) throw new Fail(303, "code wrong");
            User u = s.findUser("email", email);
            if (u == null) {
                u = s.newUser();
                u.email = email;
            }
            return loginOrBind(s, r, u);
        });
        s.route("/user/v2/post/login/third", r -> {
            int type = r.intParam("type", 0);
            String thirdId = r.param("token");
            if (thirdId.isEmpty()) throw new Fail(1001, "third id missing");
            for (User u : s.users.values()) {
                if (thirdId.equals(u.third.get(type))) return idToken(s, u);
            }
            if (r.intParam("target", 0) != 1) throw new Fail(203, "bind account");
            User u = s.newUser();
            u.third.put(type, thirdId);
            if (!r.param("nickName").isEmpty()) u.nickName = r.param("nickName");
            u.icon = r.param("icon");
            u.sign = r.param("sign");
            u.country = r.param("country");
            u.province = r.param("province");
            u.city = r.param("city");
            return idToken(s, u);
        });
        s.route("/user/v2/post/bind/third", r -> {
            User u = r.requireUser();
            String id = r.param("bindid").isEmpty() ? r.param("token3") : r.param("bindid");
            if (id.isEmpty()) throw new Fail(1001, "third id missing");
            u.third.put(r.intParam("type", 0), id);
            return 1;
        });
        s.route("/user/v2/post/unbind/third", r -> {
            User u = r.requireUser();
            return u.third.remove(r.intParam("type", 0)) != null ? 1 : 0;
        });
        s.route("/user/v2/post/bind/account", r -> {
            User u = r.requireUser();
            if (s.findUser("uid", r.param("uid")) != null) throw new Fail(302, "account already exists");
            u.uid = r.param("uid");
            u.pwd = r.param("pwd");
            return 1;
        });
        s.route("/user/v2/post/unbind/account", r -> {
            r.requireUser().uid = "";
            return 1;
        });
        s.route("/user/v2/post/bind/email", r -> {
            User u = r.requireUser();
            if (!s.useCode(r.param("email"), r.param("code"))) throw new Fail(303, "code wrong");
            u.email = r.param("email");
            return 1;
        });
        s.route("/user/v2/post/unbind/email", r -> {
            User u = r.requireUser();
            if (!r.param("code").isEmpty() && !s.useCode(u.email, r.param("code"))) throw new Fail(303, "code wrong");
            u.email = "";
            return 1;
        });
        s.route("/user/v2/post/bind/phone", r -> {
            User u = r.requireUser();
            if (!s.useCode(r.param("area") + r.param("phone"), r.param("code"))) throw new Fail(303, "code wrong");
            u.area = r.param("area");
            u.phone = r.param("phone");
            return 1;
        });
        s.route("/user/v2/post/unbind/phone", r -> {
            User u = r.requireUser();
            if (!r.param("code").isEmpty() && !s.useCode(u.area + u.phone, r.param("code"))) throw new Fail(303, "code wrong");
            u.area = "";
            u.phone = "";
            return 1;
        });
        s.route("/user/v2/get/user/infos", r -> info(r.requireUser()));
        s.route("/user/v2/get/user/account", r -> {
            User u = r.requireUser();
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("userId", u.userId);
            m.put("uid", u.uid);
            m.put("phone_code", u.area);
            m.put("phone", u.phone);
            m.put("email", u.email);
            m.put("wxid", u.third.getOrDefault(1, ""));
            m.put("qqid", u.third.getOrDefault(2, ""));
            m.put("googleid", u.third.getOrDefault(4, ""));
            return m;
        });
        s.route("/user/v2/post/logout", r -> {
            User u = s.users.get(r.param("userId"));
            if (u != null) u.token = "";
            return 1;
        });
        s.route("/user/check/token", r -> r.user() != null ? 1 : 0);
        s.route("/user/post/retrievePwd", r -> {
            User u = s.findUser("phone", r.param("phone"));
            if (!s.useCode(r.param("phone"), r.param("code"))) throw new Fail(303, "code wrong");
            if (u == null) throw new Fail(304, "no such account");
            u.pwd = r.param("pwd");
            return 1;
        });
        s.route("/user/v2/post/retrieve/pwd/email", r -> {
            User u = s.findUser("email", r.param("email"));
            if (!s.useCode(r.param("email"), r.param("code"))) throw new Fail(303, "code wrong");
            if (u == null) throw new Fail(304, "no such account");
            u.pwd = r.param("pwd");
            return 1;
        });
        s.route("/user/put/pwd", r -> {
            User u = r.requireUser();
            if (!u.pwd.isEmpty() && !u.pwd.equalsIgnoreCase(r.param("oldPwd"))) throw new Fail(301, "old password wrong");
            u.pwd = r.param("pwd");
            return 1;
        });

        // ---- accounts, v1 (data carries the user with its token) ----
        s.route("/user/post/login/phoneCode", r -> {
            String target = r.param("area") + r.param("phone");
            if (!s.useCode(target, r.param("code")) && !s.useCode(r.param("phone"), r.param("code"))) throw new Fail(303, "code wrong");
            // the older screens send the area both on its own and before the number
            String phone = r.param("phone").startsWith(r.param("area")) ? r.param("phone").substring(r.param("area").length()) : r.param("phone");
            User u = s.findUser("phone", r.param("area") + phone);
            if (u == null) {
                u = s.newUser();
                u.area = r.param("area");
                u.phone = phone;
            }
            s.newToken(u);
            return info(u);
        });
        s.route("/user/post/login", r -> {
            User u = s.findUser("phone", r.param("phone"));
            if (u == null) u = s.findUser("uid", r.param("phone"));
            if (u == null || !u.pwd.equalsIgnoreCase(r.param("pwd"))) throw new Fail(301, "account or password wrong");
            s.newToken(u);
            return info(u);
        });
        s.route("/user/post/register", r -> {
            String target = r.param("area") + r.param("phone");
            if (!r.param("code").isEmpty() && !s.useCode(target, r.param("code")) && !s.useCode(r.param("phone"), r.param("code")))
                throw new Fail(303, "code wrong");
            if (s.findUser("phone", target) != null) throw new Fail(302, "account already exists");
            User u = s.newUser();
            u.area = r.param("area");
            u.phone = r.param("phone");
            u.pwd = r.param("pwd");
            s.newToken(u);
            return info(u);
        });

        // ---- resource lists ----
        s.route("/system/find/v2/bible", r -> list(s, r, "bible", "bibleVersion"));
        s.route("/system/find/v3/commentaries", r -> list(s, r, "commentary", "commentaryVersion"));
        s.route("/system/find/v2/dictionary/7z", r -> list(s, r, "dictionary", "dictionaryVersion"));
        s.route("/system/find/v2/bible/version", r -> versions(s, r, "bible"));
        s.route("/system/find/v3/commentaries/version", r -> versions(s, r, "commentary"));

        // ---- download rule and counts ----
        s.route("/system/post/download/record", r ->
                s.grantDownload(r.intParam("type", 0), r.param("tid"), r.param("uid"), r.param("os")) ? 1 : 0);
        s.route("/system/post/bibleComment/count", r -> s.item("commentary", r.param("id").isEmpty() ? r.param("tid") : r.param("id")) != null ? 1 : 0);

        // ---- files: /files/<kind>/<id>.7z ----
        s.routePrefix("/files/", r -> {
            String[] parts = r.path.substring("/files/".length()).split("/");
            if (parts.length == 2 && parts[1].endsWith(".7z")) {
                byte[] bytes = s.archive(parts[0], parts[1].substring(0, parts[1].length() - 3));
                if (bytes != null) return new Raw(200, "application/x-7z-compressed", bytes);
            }
            return Raw.notFound(r.path);
        });
    }

    private static Map<String, Object> idToken(BackendServer s, User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userId", u.userId);
        m.put("token", s.newToken(u));
        return m;
    }

    /** Logs in, or with target=1 and a third-party id in the request, binds it first (account binding screen). */
    private static Map<String, Object> loginOrBind(BackendServer s, Req r, User u) {
        if (r.intParam("target", 0) == 1 && !r.param("bindid").isEmpty()) u.third.put(r.intParam("type", 0), r.param("bindid"));
        return idToken(s, u);
    }

    static Map<String, Object> info(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userId", u.userId);
        m.put("token", u.token);
        m.put("uid", u.uid);
        m.put("nickName", u.nickName);
        m.put("icon", u.icon);
        m.put("socialicon", u.icon);
        m.put("sex", u.sex);
        m.put("sign", u.sign);
        m.put("country", u.country);
        m.put("province", u.province);
        m.put("city", u.city);
        m.put("phone", u.phone);
        m.put("phoneCode", u.area);
        m.put("email", u.email);
        m.put("registerTime", u.registerTime);
        m.put("lasttime", u.lasttime);
        m.put("vipetime", u.vipetime);
        m.put("levels", u.levels);
        m.put("gag", 0);
        return m;
    }

    /** {version, item:[...]} with each item's downUrl on this server and its download count. */
    private static JsonObject list(BackendServer s, Req r, String kind, String versionKey) {
        JsonObject o = new JsonObject();
        o.addProperty("version", s.catalog().get(versionKey).getAsInt());
        JsonArray items = new JsonArray();
        for (JsonElement e : s.catalog().getAsJsonArray(kind)) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            String id = item.get("id").getAsString();
            item.addProperty("downUrl", r.base + "/files/" + kind + "/" + id + ".7z");
            item.addProperty("downCount", s.downloadCount(id));
            try {
                byte[] a = s.archive(kind, id);
                if (a != null) item.addProperty("size", (a.length + 1023) / 1024 + "KB");
            } catch (java.io.IOException ignored) {
                // listed without a size
            }
            items.add(item);
        }
        o.add("item", items);
        return o;
    }

    /** {id: version} for each resource, beside the envelope fields (callers read it as a map). */
    private static Raw versions(BackendServer s, Req r, String kind) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        o.addProperty("msg", "success");
        JsonObject map = new JsonObject();
        for (JsonElement e : s.catalog().getAsJsonArray(kind)) {
            JsonObject item = e.getAsJsonObject();
            int v = item.has("version") ? item.get("version").getAsInt() : item.has("vers") ? item.get("vers").getAsInt() : 1;
            o.addProperty(item.get("id").getAsString(), v);
            map.addProperty(item.get("id").getAsString(), v);
        }
        o.addProperty("data", map.toString());
        return Raw.json(o);
    }
}
