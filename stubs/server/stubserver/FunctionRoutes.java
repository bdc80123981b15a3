/* Stand-in backend, discover-tab paths: the daily-verse history (its types, and the verses of a type or
 * matching a keyword), the quick-app catalogue and a user's quick apps (add, remove, rename, sort); a Bible's own font in the catalog.
 * What these answer is published into the server's state (by a test, as an operator would); answers are
 * computed from that state and the request. Paths as in com.calmenia.httplib.api.MainApi. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class FunctionRoutes {
    private static final Map<BackendServer, FunctionRoutes> STATES = Collections.synchronizedMap(new WeakHashMap<>());

    private final List<JsonObject> dailyTypes = Collections.synchronizedList(new ArrayList<>());
    /** Published daily verses, newest first. */
    private final List<JsonObject> dailyVerses = Collections.synchronizedList(new ArrayList<>());
    /** The quick-app catalogue. */
    private final List<JsonObject> apps = Collections.synchronizedList(new ArrayList<>());
    private volatile int appVersion;
    private int ids = 500;
    private long favouriteIds = 9000;

    private final BackendServer server;

    private FunctionRoutes(BackendServer server) {
        this.server = server;
    }

    /** The discover-tab state of one server. */
    public static FunctionRoutes of(BackendServer s) {
        return STATES.get(s);
    }

    /** Publishes a daily-verse type; returns its id. */
    public synchronized long addDailyType(String name) {
        JsonObject t = new JsonObject();
        t.addProperty("typeId", ++ids);
        t.addProperty("name", name);
        t.addProperty("langs", "cn");
        dailyTypes.add(t);
        return ids;
    }

    /** Publishes a daily verse of a type, daysAgo days ago. */
    public synchronized void addDailyVerse(long typeId, String content, String link, int daysAgo) {
        JsonObject v = new JsonObject();
        v.addProperty("id", ++ids);
        v.addProperty("type", String.valueOf(typeId));
        v.addProperty("title", link);
        v.addProperty("content", content);
        v.addProperty("link", link);
        v.addProperty("book", link.replaceAll("\\s*\\d.*$", ""));
        v.addProperty("langs", "cn");
        v.addProperty("pubTime", System.currentTimeMillis() - daysAgo * 24L * 3600 * 1000);
        int at = 0;
        while (at < dailyVerses.size() && dailyVerses.get(at).get("pubTime").getAsLong() > v.get("pubTime").getAsLong()) at++;
        dailyVerses.add(at, v);
    }

    /** Publishes a quick app in a catalogue group: type 0 = web page, 1 = WeChat mini-program, 2 = outside link; returns its id. */
    public synchronized long addApp(String group, int type, String name, String links) {
        JsonObject a = new JsonObject();
        a.addProperty("id", ++ids);
        a.addProperty("gname", group);
        int gsorts = 1;
        for (JsonObject o : apps) gsorts = o.get("gname").getAsString().equals(group) ? o.get("gsorts").getAsInt() : Math.max(gsorts, o.get("gsorts").getAsInt() + 1);
        a.addProperty("gsorts", gsorts);
        a.addProperty("sorts", apps.size() + 1);
        a.addProperty("type", type);
        a.addProperty("name", name);
        a.addProperty("icon", "");
        a.addProperty("links", links);
        // shown to every app version
        a.addProperty("osgt", 0);
        a.addProperty("oslt", Integer.MAX_VALUE);
        apps.add(a);
        appVersion++;
        return ids;
    }

    /** Gives a Bible of the server's catalog its own font (a font's id, see ResourceRoutes.addFont): a new list version. */
    public void bibleFont(String bibleId, String fontId) {
        synchronized (server.catalog()) {
            server.item("bible", bibleId).addProperty("ttf", fontId);
            server.catalog().addProperty("bibleVersion", server.catalog().get("bibleVersion").getAsInt() + 1);
        }
    }

    /** A user's quick apps, kept where MainRoutes reads them. */
    @SuppressWarnings("unchecked")
    public static List<JsonObject> favourites(BackendServer.User u) {
        return (List<JsonObject>) u.store.computeIfAbsent("favouriteApps", k -> Collections.synchronizedList(new ArrayList<JsonObject>()));
    }

    private synchronized long newFavourite(BackendServer.User u, long orid, int type, String name, String icon, String links) {
        List<JsonObject> mine = favourites(u);
        JsonObject a = new JsonObject();
        a.addProperty("id", ++favouriteIds);
        a.addProperty("orid", orid);
        a.addProperty("type", type);
        a.addProperty("name", name);
        a.addProperty("icon", icon);
        a.addProperty("links", links);
        a.addProperty("remarks", "");
        a.addProperty("sorts", mine.size() + 1);
        mine.add(a);
        return favouriteIds;
    }

    private static JsonObject find(List<JsonObject> list, String key, long value) {
        synchronized (list) {
            for (JsonObject o : list) if (o.get(key).getAsLong() == value) return o;
        }
        return null;
    }

    static void install(BackendServer s) {
        FunctionRoutes f = new FunctionRoutes(s);
        STATES.put(s, f);
        s.route("/dailyScriptures/find/type", r -> {
            synchronized (f.dailyTypes) {
                JsonArray out = new JsonArray();
                for (JsonObject t : f.dailyTypes) out.add(t);
                return out;
            }
        });
        // typeId 0 = every type; link = a keyword found in the verse or its place
        s.route("/dailyScriptures/find", r -> {
            String type = r.param("typeId");
            String key = r.param("link").trim();
            int start = Math.max(0, r.intParam("start", 0)), rows = Math.max(0, r.intParam("rowSize", 30));
            JsonArray out = new JsonArray();
            synchronized (f.dailyVerses) {
                int seen = 0;
                for (JsonObject v : f.dailyVerses) {
                    if (!type.isEmpty() && !type.equals("0") && !type.equals(v.get("type").getAsString())) continue;
                    if (!key.isEmpty() && !v.get("content").getAsString().contains(key) && !v.get("link").getAsString().contains(key)) continue;
                    if (seen++ < start) continue;
                    if (out.size() >= rows) break;
                    out.add(v);
                }
            }
            return out;
        });

        // ---- quick apps ----
        s.route("/system/find/recommendAppLink", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("version", f.appVersion);
            JsonArray items = new JsonArray();
            // a client already at this version gets no items
            if (r.intParam("version", 0) < f.appVersion) {
                synchronized (f.apps) {
                    for (JsonObject a : f.apps) items.add(a);
                }
            }
            o.add("item", items);
            return o;
        });
        // flag 0 adds a catalogue app (answers the new entry's id), flag 1 removes it again
        s.route("/favorite/action/recommendAppLink", r -> {
            BackendServer.User u = r.requireUser();
            long orid = Long.parseLong(r.param("id"));
            if (r.intParam("flag", 0) == 1) {
                JsonObject mine = find(favourites(u), "orid", orid);
                if (mine == null) return 0L;
                favourites(u).remove(mine);
                return mine.get("id").getAsLong();
            }
            JsonObject app = find(f.apps, "id", orid);
            if (app == null) throw new BackendServer.Fail(404, "no such app");
            JsonObject had = find(favourites(u), "orid", orid);
            if (had != null) return had.get("id").getAsLong();
            return f.newFavourite(u, orid, app.get("type").getAsInt(), app.get("name").getAsString(), app.get("icon").getAsString(), app.get("links").getAsString());
        });
        s.route("/favorite/post/recommendAppLink", r -> {
            BackendServer.User u = r.requireUser();
            if (r.param("name").trim().isEmpty() || r.param("links").trim().isEmpty()) throw new BackendServer.Fail(400, "name and links required");
            return f.newFavourite(u, -1, 0, r.param("name"), r.param("icon"), r.param("links"));
        });
        s.route("/favorite/put/recommendAppLink", r -> {
            JsonObject mine = find(favourites(r.requireUser()), "id", Long.parseLong(r.param("id")));
            if (mine == null) return 0;
            mine.addProperty("remarks", r.param("remarks"));
            return 1;
        });
        s.route("/favorite/delete/recommendAppLink", r -> {
            List<JsonObject> list = favourites(r.requireUser());
            JsonObject mine = find(list, "id", Long.parseLong(r.param("id")));
            return mine != null && list.remove(mine) ? 1 : 0;
        });
        // items: [{id, sorts}, ...]
        s.route("/favorite/put/recommendAppLink/sorts", r -> {
            List<JsonObject> list = favourites(r.requireUser());
            int n = 0;
            for (com.google.gson.JsonElement e : com.google.gson.JsonParser.parseString(r.param("items")).getAsJsonArray()) {
                JsonObject item = e.getAsJsonObject();
                JsonObject mine = find(list, "id", item.get("id").getAsLong());
                if (mine != null) {
                    mine.addProperty("sorts", item.get("sorts").getAsInt());
                    n++;
                }
            }
            return n > 0 ? 1 : 0;
        });
    }
}
