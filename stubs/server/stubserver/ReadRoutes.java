/* Stand-in backend, reading-screen paths: a user's bookmarks (labels) uploaded from the reader, the ideas
 * (thoughts) posted on verses, and the daily reading check-in cards. Paths as in com.calmenia.httplib.api.MainApi;
 * fields as the callers send them. Everything is kept per user in the server's state. */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import stubserver.BackendServer.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class ReadRoutes {
    private static final Map<BackendServer, ReadRoutes> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());

    final List<Map<String, Object>> ideas = Collections.synchronizedList(new ArrayList<>());
    final AtomicLong ideaIds = new AtomicLong(1000);

    /** The reading state of one server. */
    public static ReadRoutes of(BackendServer s) {
        return BY_SERVER.get(s);
    }

    /** The ideas posted so far, oldest first. */
    public List<Map<String, Object>> ideas() {
        synchronized (ideas) {
            return new ArrayList<>(ideas);
        }
    }

    /** The bookmarks a user uploaded, by their id. */
    @SuppressWarnings("unchecked")
    public static Map<String, JsonElement> bookmarks(User u) {
        return (Map<String, JsonElement>) u.store.computeIfAbsent("bookmarks", k -> Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    /** The days (punchDate) on which a user checked in, each with its chapters ("book%chapter"). */
    @SuppressWarnings("unchecked")
    public static Map<String, List<String>> cards(User u) {
        return (Map<String, List<String>>) u.store.computeIfAbsent("cards", k -> Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    static void install(BackendServer s) {
        ReadRoutes state = new ReadRoutes();
        BY_SERVER.put(s, state);

        // ---- bookmarks: item = JSON [LabelDto], kept by id ----
        s.route("/bookmark/list/post", r -> {
            User u = r.requireUser();
            for (JsonElement e : JsonParser.parseString(r.param("item")).getAsJsonArray()) {
                bookmarks(u).put(e.getAsJsonObject().get("id").getAsString(), e);
            }
            return 1;
        });

        // ---- ideas on verses ----
        s.route("/think/post/bible", r -> {
            User u = r.requireUser();
            if (r.param("content").trim().isEmpty()) throw new BackendServer.Fail(1001, "content is empty");
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("thinkId", state.ideaIds.incrementAndGet());
            m.put("userId", u.userId);
            m.put("nickName", r.param("nickName"));
            m.put("avatar", r.param("avatar"));
            m.put("bibleId", r.param("bibleId"));
            m.put("bibleName", r.param("bibleName"));
            m.put("bookName", r.param("bookName"));
            m.put("auths", r.intParam("auths", 0));
            m.put("bookId", r.intParam("bookId", 0));
            m.put("chapterId", r.intParam("chapterId", 0));
            m.put("verses", r.param("verses"));
            m.put("content", r.param("content"));
            m.put("auditState", r.intParam("auditState", 0));
            m.put("time", System.currentTimeMillis());
            state.ideas.add(m);
            return 1;
        });

        // ---- daily check-in: 1 for a new card of that chapter on that day, 0 when it is there ----
        s.route("/punchClock/post", r -> {
            User u = r.requireUser();
            List<String> day = cards(u).computeIfAbsent(r.param("punchDate"), k -> Collections.synchronizedList(new ArrayList<>()));
            String chapter = r.intParam("bookId", 0) + "%" + r.intParam("chapterId", 0);
            if (day.contains(chapter)) return 0;
            day.add(chapter);
            return 1;
        });
    }
}
