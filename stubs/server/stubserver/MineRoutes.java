/* Stand-in backend, the Me tab's paths: a user's Bible notes, highlighted verses (favourites), bookmarks
 * (kept with the reader's uploads in ReadRoutes), reading check-in cards, feedback threads, and the share
 * links. Paths as in com.calmenia.httplib.api.MainApi; fields as the callers send and read them. Everything
 * is kept per user in the server's state and answered from it. Also the share cards' QR links and the help
 * pages. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stubserver.BackendServer.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers the Me-tab routes from memory alone. install creates one instance per BackendServer,
 * registers it in a weak map and adds the routes. Notes and favourites live in each User's store,
 * and bookmarks and check-in cards in ReadRoutes' per-user maps. Feedback threads are kept in this
 * instance, keyed by the request's userId parameter rather than the logged-in user. Nothing is
 * written to disk, so the data lasts only as long as the server object.
 */
public final class MineRoutes {
    private static final Map<BackendServer, MineRoutes> BY_SERVER = Collections.synchronizedMap(new java.util.WeakHashMap<>());

    /** Feedback threads by their sender (a userId, or the device UUID when logged out), newest last. */
    private final Map<String, List<JsonObject>> feedback = Collections.synchronizedMap(new LinkedHashMap<>());
    private final java.util.concurrent.atomic.AtomicLong feedbackIds = new java.util.concurrent.atomic.AtomicLong(500);

    private MineRoutes() {
    }

    /** The Me-tab state of one server. */
    public static MineRoutes of(BackendServer s) {
        return BY_SERVER.get(s);
    }

    /** All feedback threads, of every sender. */
    public List<JsonObject> feedback() {
        List<JsonObject> all = new ArrayList<>();
        synchronized (feedback) {
            for (List<JsonObject> l : feedback.values()) all.addAll(l);
        }
        return all;
    }

    /** Support answers a thread: the reply is added to its messages and the thread is marked answered. */
    public void answer(JsonObject thread, String reply) {
        synchronized (thread) {
            thread.getAsJsonArray("body").add(message(1, reply));
            thread.addProperty("status", 1);
        }
    }

    private static JsonObject message(int from, String msg) {
        JsonObject m = new JsonObject();
        m.addProperty("from", from);
        m.addProperty("type", 0);
        m.addProperty("msg", msg);
        m.addProperty("time", System.currentTimeMillis());
        return m;
    }

    private JsonObject thread(BackendServer.Req r) {
        List<JsonObject> mine = feedback.getOrDefault(r.param("userId"), Collections.emptyList());
        synchronized (mine) {
            for (JsonObject t : mine) if (t.get("id").getAsString().equals(r.param("id"))) return t;
        }
        throw new BackendServer.Fail(1001, "no such feedback");
    }

    /** A user's Bible notes, by their id (JSON as BibleNoteDto). */
    @SuppressWarnings("unchecked")
    public static Map<String, JsonObject> notes(User u) {
        return (Map<String, JsonObject>) u.store.computeIfAbsent("notes", k -> Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    /** A user's highlighted verses, by their id (JSON as LabelDto). */
    @SuppressWarnings("unchecked")
    public static Map<String, JsonObject> favourites(User u) {
        return (Map<String, JsonObject>) u.store.computeIfAbsent("favourites", k -> Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    /** Stores a note as another of the user's devices uploaded it. */
    public static void addNote(User u, String id, String title, String content, int bookId, int chapterId, int verse) {
        JsonObject n = new JsonObject();
        n.addProperty("id", id);
        n.addProperty("bibleId", "bible_cuv_simple");
        n.addProperty("bibleName", "和合本");
        n.addProperty("bookId", bookId);
        n.addProperty("chapterId", chapterId);
        JsonArray verses = new JsonArray();
        verses.add(verse);
        n.add("verses", verses);
        n.addProperty("title", title);
        n.addProperty("content", content);
        n.addProperty("lastTime", System.currentTimeMillis());
        notes(u).put(id, n);
    }

    /** Stores a highlighted verse (of the shipped Bible) as another of the user's devices uploaded it. */
    public static void addFavourite(User u, String bookName, int bookId, int chapterId, int verseId) {
        JsonObject f = new JsonObject();
        f.addProperty("id", u.userId + "&bible_cuv_simple&" + bookId + "&" + chapterId + "&" + verseId);
        f.addProperty("bibleId", "bible_cuv_simple");
        f.addProperty("bibleName", "和合本");
        f.addProperty("bookId", bookId);
        f.addProperty("bookName", bookName);
        f.addProperty("chapterId", chapterId);
        f.addProperty("verseId", verseId);
        f.addProperty("createTime", System.currentTimeMillis());
        favourites(u).put(f.get("id").getAsString(), f);
    }

    /** Stores a bookmark (on the shipped Bible) as the reader uploads it. */
    public static void addBookmark(User u, String bookName, int bookId, int chapterId, int verseId) {
        JsonObject b = new JsonObject();
        b.addProperty("id", u.userId + "&bible_cuv_simple&" + bookId + "&" + chapterId + "&" + verseId);
        b.addProperty("bibleId", "bible_cuv_simple");
        b.addProperty("bibleName", "和合本");
        b.addProperty("bookId", bookId);
        b.addProperty("bookName", bookName);
        b.addProperty("chapterId", chapterId);
        b.addProperty("verseId", verseId);
        b.addProperty("createTime", System.currentTimeMillis());
        ReadRoutes.bookmarks(u).put(b.get("id").getAsString(), b);
    }

    private static JsonElement json(String s) {
        try {
            return s == null || s.isEmpty() ? null : JsonParser.parseString(s);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static List<JsonObject> newestFirst(Map<String, JsonObject> m, String timeField, long after) {
        List<JsonObject> list = new ArrayList<>();
        synchronized (m) {
            for (JsonObject o : m.values()) if (after < 0 || o.get(timeField).getAsLong() > after) list.add(o);
        }
        list.sort((a, b) -> Long.compare(b.get(timeField).getAsLong(), a.get(timeField).getAsLong()));
        return list;
    }

    static void install(BackendServer s) {
        MineRoutes state = new MineRoutes();
        BY_SERVER.put(s, state);

        // ---- reading check-in cards (posted by the reader through /punchClock/post, ReadRoutes): one card a day, id = its punchDate ----
        s.route("/punchClock/get", r -> {
            Map<String, List<String>> cards = ReadRoutes.cards(r.requireUser());
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (cards) {
                for (Map.Entry<String, List<String>> day : cards.entrySet()) {
                    List<Map<String, Object>> body = new ArrayList<>();
                    for (String chapter : day.getValue()) {
                        Map<String, Object> c = new LinkedHashMap<>();
                        c.put("bid", Integer.parseInt(chapter.split("%")[0]));
                        c.put("cid", Integer.parseInt(chapter.split("%")[1]));
                        body.add(c);
                    }
                    Map<String, Object> card = new LinkedHashMap<>();
                    card.put("id", day.getKey());
                    card.put("punchDate", Long.parseLong(day.getKey()));
                    card.put("likes", 0);
                    card.put("body", body);
                    list.add(card);
                }
            }
            return list;
        });
        s.route("/punchClock/put", r -> {
            Map<String, List<String>> cards = ReadRoutes.cards(r.requireUser());
            if (!cards.containsKey(r.param("id"))) return 0;
            List<String> chapters = Collections.synchronizedList(new ArrayList<>());
            JsonElement body = json(java.net.URLDecoder.decode(r.param("body"), java.nio.charset.StandardCharsets.UTF_8));
            if (body == null || !body.isJsonArray()) throw new BackendServer.Fail(1001, "body is not a list");
            for (JsonElement e : body.getAsJsonArray())
                chapters.add(e.getAsJsonObject().get("bid").getAsInt() + "%" + e.getAsJsonObject().get("cid").getAsInt());
            cards.put(r.param("id"), chapters);
            return 1;
        });
        s.route("/punchClock/delete", r -> ReadRoutes.cards(r.requireUser()).remove(r.param("id")) == null ? 0 : 1);
        s.route("/punchClock/clear", r -> {
            ReadRoutes.cards(r.requireUser()).clear();
            return 1;
        });

        // ---- share links: the download page of this server, and the punch-card page ----
        s.route("/system/get/shareUrl", r -> r.base + "/share/");
        s.route("/system/get/url/share/punch", r -> r.base + "/share/punch.html");
        // the share cards' QR codes: no mini-program here, so the WeChat one leads to the download page too
        s.route("/system/get/imageqr", r -> Map.of("comm", r.base + "/share/", "wx", r.base + "/share/"));
        // the help pages, one a language the app asks in (Me tab, Help), in their plainest form
        Map<String, String> help = Map.of("CN", "帮助", "TW", "幫助", "EN", "Help", "MM", "အကူအညီ", "TH", "ความช่วยเหลือ");
        s.routePrefix("/biblehelp/3.0.0/", r -> {
            String title = help.get(r.path.substring("/biblehelp/3.0.0/".length()).replace(".html", ""));
            if (title == null) return BackendServer.Raw.notFound(r.path);
            String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>";
            return new BackendServer.Raw(200, "text/html; charset=utf-8", page.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        });
        s.route("/opendata/applications/get/shareUrl", r -> {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("title", "推荐应用");
            m.put("summary", "值得一用的好应用");
            m.put("moments", "值得一用的好应用");
            m.put("icon", r.base + "/share/apps.png");
            m.put("links", r.base + "/share/apps.html");
            m.put("shows", 1);
            return m;
        });

        // ---- feedback: threads kept by sender (userId, or the device UUID of a guest) ----
        s.route("/feedback/post", r -> {
            if (r.param("content").trim().isEmpty()) throw new BackendServer.Fail(1001, "content is empty");
            if (r.param("userId").isEmpty()) throw new BackendServer.Fail(1001, "no sender");
            JsonObject t = new JsonObject();
            t.addProperty("id", state.feedbackIds.incrementAndGet());
            t.addProperty("type", r.intParam("type", 0));
            t.addProperty("content", r.param("content"));
            t.add("images", new JsonArray());
            t.addProperty("status", 0);
            t.addProperty("feedTime", System.currentTimeMillis());
            t.add("body", new JsonArray());
            t.addProperty("contact", r.param("contact"));
            t.addProperty("os", r.param("os"));
            state.feedback.computeIfAbsent(r.param("userId"), k -> Collections.synchronizedList(new ArrayList<>())).add(t);
            return 1;
        });
        s.route("/feedback/find", r -> {
            List<JsonObject> mine = new ArrayList<>(state.feedback.getOrDefault(r.param("userId"), Collections.emptyList()));
            Collections.reverse(mine);
            int from = Math.max(0, r.intParam("start", 0)), size = Math.max(0, r.intParam("rowSize", 20));
            return mine.subList(Math.min(from, mine.size()), Math.min(from + size, mine.size()));
        });
        s.route("/feedback/read", r -> {
            state.thread(r).addProperty("read", 1);
            return 1;
        });
        s.route("/feedback/put", r -> {
            if (r.param("content").trim().isEmpty()) throw new BackendServer.Fail(1001, "content is empty");
            JsonObject t = state.thread(r);
            synchronized (t) {
                t.getAsJsonArray("body").add(message(0, r.param("content")));
            }
            return 1;
        });

        // ---- Bible notes ----
        s.route("/note/post/bible", r -> {
            User u = r.requireUser();
            if (r.param("id").isEmpty()) throw new BackendServer.Fail(1001, "id is empty");
            JsonObject n = new JsonObject();
            for (String k : new String[]{"id", "bibleId", "bibleName", "bookName", "title", "content"}) n.addProperty(k, r.param(k));
            n.addProperty("bookId", r.intParam("bookId", -1));
            n.addProperty("chapterId", r.intParam("chapterId", -1));
            JsonElement verses = json(r.param("verses")), bible = json(r.param("bible"));
            if (verses != null) n.add("verses", verses);
            if (bible != null) n.add("bible", bible);
            n.addProperty("lastTime", Long.parseLong(r.param("lastTime").isEmpty() ? "0" : r.param("lastTime")));
            notes(u).put(r.param("id"), n);
            return 1;
        });
        s.route("/note/put/bible", r -> {
            User u = r.requireUser();
            JsonObject n = notes(u).get(r.param("id"));
            if (n == null) return 0;
            n.addProperty("title", r.param("title"));
            n.addProperty("content", r.param("content"));
            JsonElement bible = json(r.param("bible"));
            if (bible != null) n.add("bible", bible);
            else n.remove("bible");
            n.addProperty("lastTime", Long.parseLong(r.param("lastTime").isEmpty() ? "0" : r.param("lastTime")));
            return 1;
        });
        s.route("/note/get/bible", r -> {
            User u = r.requireUser();
            List<JsonObject> all = newestFirst(notes(u), "lastTime", r.param("startTime").isEmpty() ? -1 : Long.parseLong(r.param("startTime")));
            int from = Math.max(0, r.intParam("startRow", 0)), size = Math.max(0, r.intParam("rowSize", 30));
            return all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()));
        });
        s.route("/note/delete/bible", r -> notes(r.requireUser()).remove(r.param("id")) == null ? 0 : 1);
        s.route("/note/clear/bible", r -> {
            notes(r.requireUser()).clear();
            return 1;
        });
        s.route("/note/post/list/bible", r -> {
            User u = r.requireUser();
            JsonElement items = json(r.param("item"));
            if (items == null || !items.isJsonArray()) throw new BackendServer.Fail(1001, "item is not a list");
            for (JsonElement e : items.getAsJsonArray()) notes(u).put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
            return 1;
        });

        // ---- highlighted verses: item = JSON list (of LabelDto to add, of ids to delete) ----
        s.route("/favorite/post/list/bible", r -> {
            User u = r.requireUser();
            JsonElement items = json(r.param("item"));
            if (items == null || !items.isJsonArray()) throw new BackendServer.Fail(1001, "item is not a list");
            for (JsonElement e : items.getAsJsonArray()) favourites(u).put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
            return 1;
        });
        s.route("/favorite/get/bible", r -> newestFirst(favourites(r.requireUser()), "createTime",
                r.param("startTime").isEmpty() ? -1 : Long.parseLong(r.param("startTime"))));
        s.route("/favorite/delete/bible", r -> {
            User u = r.requireUser();
            JsonElement ids = json(r.param("item"));
            int removed = 0;
            if (ids != null && ids.isJsonArray())
                for (JsonElement e : ids.getAsJsonArray()) if (favourites(u).remove(e.getAsString()) != null) removed++;
            return removed;
        });
        s.route("/favorite/clear/bible", r -> {
            favourites(r.requireUser()).clear();
            return 1;
        });

        // ---- bookmarks (uploaded through /bookmark/list/post, ReadRoutes) ----
        s.route("/bookmark/get", r -> {
            User u = r.requireUser();
            long after = r.param("startTime").isEmpty() ? -1 : Long.parseLong(r.param("startTime"));
            List<JsonElement> list = new ArrayList<>();
            Map<String, JsonElement> marks = ReadRoutes.bookmarks(u);
            synchronized (marks) {
                for (JsonElement e : marks.values()) {
                    JsonElement t = e.getAsJsonObject().get("createTime");
                    if (after < 0 || t == null || t.getAsLong() > after) list.add(e);
                }
            }
            return list;
        });
        s.route("/bookmark/delete", r -> ReadRoutes.bookmarks(r.requireUser()).remove(r.param("id")) == null ? 0 : 1);
        s.route("/bookmark/clear", r -> {
            ReadRoutes.bookmarks(r.requireUser()).clear();
            return 1;
        });
    }
}
