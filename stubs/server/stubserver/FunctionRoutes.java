/* Stand-in backend, discover-tab paths: the daily-verse history (its types, and the verses of a type or
 * matching a keyword), the quick-app catalogue and a user's quick apps, and the Bible cartoon list.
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
    private int ids = 500;

    private FunctionRoutes() {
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

    static void install(BackendServer s) {
        FunctionRoutes f = new FunctionRoutes();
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
            String type = r.p("typeId");
            String key = r.p("link").trim();
            int start = Math.max(0, r.i("start", 0)), rows = Math.max(0, r.i("rowSize", 30));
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
    }
}
