/* Stand-in backend, reading-plan paths (MainApi /plan/..., and the word split /system/post/segmentation the
 * recite drill calls): the plan square (plans published into the server's state, by a test as an operator
 * would, grouped into categories), each user's plans (joined or made, with their day records), history,
 * favourites. Fields as MyPlanDto, PlanSquareDto, PlanSortDto and PlanCollectDto read them. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stubserver.BackendServer.Fail;
import stubserver.BackendServer.Req;
import stubserver.BackendServer.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Predicate;

/**
 * Holds an in-memory reading-plan state for each BackendServer, kept in a weak map that install
 * fills while it registers the routes, so of returns null for a server that was never installed.
 * Test-side methods (publishPlan, join, setDeposit, moveToHistory) change the same square, group,
 * plan and favourite collections that the route handlers read and write. Every one of these
 * accesses locks the same PlanRoutes instance, and plansOf and favoritesOf hand out copies. Square
 * plans and users' plans draw ids from one shared counter starting after 5000, and square ids
 * carry the "sq" prefix, so a planid alone tells which store it belongs in.
 */
public final class PlanRoutes {
    private static final Map<BackendServer, PlanRoutes> STATES = Collections.synchronizedMap(new WeakHashMap<>());

    /** Square plans, in publishing order. */
    private final List<JsonObject> square = new ArrayList<>();
    /** Square categories: gid -> title. */
    private final Map<Integer, String> groups = new LinkedHashMap<>();
    /** Every user's plan (square plans are not in it): planid -> plan; "zip" true once moved to history. */
    private final Map<String, JsonObject> plans = new LinkedHashMap<>();
    /** userId -> planids collected, in order. */
    private final Map<String, List<String>> favorites = new LinkedHashMap<>();
    private long ids = 5000;

    private PlanRoutes() {
    }

    public static PlanRoutes of(BackendServer s) {
        return STATES.get(s);
    }

    /** Publishes a square plan in a category (null: none) with one chapter a day from the given book; returns its id. */
    public synchronized String publishPlan(String name, String intro, int days, int book, String category) {
        JsonObject p = new JsonObject();
        String id = "sq" + (++ids);
        p.addProperty("planid", id);
        p.addProperty("name", name);
        p.addProperty("intro", intro);
        p.addProperty("cover", "");
        p.addProperty("days", days);
        p.addProperty("iso", "CN");
        p.addProperty("ucount", 0L);
        p.addProperty("sort", square.size() + 1);
        p.addProperty("ftime", System.currentTimeMillis() + square.size());
        p.addProperty("createTime", System.currentTimeMillis());
        JsonArray body = new JsonArray();
        for (int d = 1; d <= days; d++) body.add(day(d, book, d));
        p.add("body", body);
        if (category != null) {
            int gid = groups.entrySet().stream().filter(e -> e.getValue().equals(category)).map(Map.Entry::getKey).findFirst()
                    .orElse(groups.size() + 1);
            groups.put(gid, category);
            p.addProperty("gid", gid);
        }
        square.add(p);
        return id;
    }

    private static JsonObject day(int day, int book, int chapter) {
        JsonObject item = new JsonObject();
        item.addProperty("fb", book);
        item.addProperty("fc", chapter);
        item.addProperty("fv", 0);
        item.addProperty("tb", book);
        item.addProperty("tc", chapter);
        item.addProperty("tv", 0);
        JsonArray items = new JsonArray();
        items.add(item);
        JsonObject o = new JsonObject();
        o.addProperty("day", day);
        o.addProperty("intro", "");
        o.add("items", items);
        return o;
    }

    /** A user joins a square plan (as from another device) starting at startTime, with the first read days recorded; returns the plan's id. */
    public synchronized String join(String userId, String squareId, long startTime, int read) {
        JsonObject from = squarePlan(squareId);
        JsonObject p = from.deepCopy();
        String id = String.valueOf(++ids);
        p.addProperty("planid", id);
        p.addProperty("userId", userId);
        p.addProperty("fromPlanid", squareId);
        p.addProperty("froms", 2);
        p.addProperty("opens", 0);
        p.addProperty("deposit", 0);
        p.addProperty("startTime", startTime);
        p.addProperty("lastTime", read > 0 ? System.currentTimeMillis() : 0);
        p.addProperty("zip", false);
        JsonObject records = new JsonObject();
        for (int d = 1; d <= read; d++) {
            JsonObject day = new JsonObject();
            day.addProperty("f", 0);
            day.addProperty("time", startTime + (d - 1) * 86_400_000L);
            records.add("d" + d, day);
        }
        p.add("records", records);
        from.addProperty("ucount", from.get("ucount").getAsLong() + 1);
        p.addProperty("ucount", from.get("ucount").getAsLong());
        plans.put(id, p);
        return id;
    }

    /** Marks a user's plan as a deposit plan (set by the server only; the app has no way to set it). */
    public synchronized void setDeposit(String planId) {
        plans.get(planId).addProperty("deposit", 1);
    }

    /** Moves a user's plan to history (as done on another device). */
    public synchronized void moveToHistory(String planId) {
        plans.get(planId).addProperty("zip", true);
        plans.get(planId).addProperty("endTime", System.currentTimeMillis());
    }

    /** A user's plans, history ones included. */
    public synchronized List<JsonObject> plansOf(String userId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : plans.values()) if (p.get("userId").getAsString().equals(userId)) out.add(p.deepCopy());
        return out;
    }

    public synchronized List<String> favoritesOf(String userId) {
        return new ArrayList<>(favorites.getOrDefault(userId, List.of()));
    }

    private JsonObject squarePlan(String id) {
        for (JsonObject p : square) if (p.get("planid").getAsString().equals(id)) return p;
        return null;
    }

    private JsonObject own(Req r) {
        User u = r.requireUser();
        JsonObject p = plans.get(r.param("planid"));
        if (p == null || !p.get("userId").getAsString().equals(u.userId)) throw new Fail(404, "no such plan");
        return p;
    }

    private static JsonObject squareDto(JsonObject p) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"planid", "name", "cover", "intro", "days", "ucount", "sort", "ftime", "gid"})
            if (p.has(k)) o.add(k, p.get(k));
        if (p.has("gid")) o.addProperty("gtitle", "");
        return o;
    }

    private static JsonArray page(List<JsonObject> list, Req r) {
        int start = Math.max(0, r.intParam("start", 0)), size = r.intParam("rowSize", 30);
        JsonArray out = new JsonArray();
        for (int i = start; i < list.size() && i < start + size; i++) out.add(list.get(i));
        return out;
    }

    private List<JsonObject> mine(String userId, boolean zip) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : plans.values())
            if (p.get("userId").getAsString().equals(userId) && p.get("zip").getAsBoolean() == zip) out.add(p);
        return out;
    }

    static void install(BackendServer s) {
        PlanRoutes h = new PlanRoutes();
        STATES.put(s, h);

        // ---- the square ----
        s.route("/plan/square/find", r -> {
            synchronized (h) {
                String name = r.param("name");
                int from = r.intParam("fromDay", 0), to = r.intParam("toDay", 0), mode = r.intParam("mode", -1);
                Predicate<JsonObject> keep = p -> p.get("name").getAsString().contains(name)
                        && (from <= 0 || p.get("days").getAsInt() >= from) && (to <= 0 || p.get("days").getAsInt() <= to);
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject p : h.square) if (keep.test(p)) list.add(squareDto(p));
                if (mode == 1) list.sort(Comparator.comparingLong((JsonObject p) -> p.get("ucount").getAsLong()).reversed());
                else if (mode == 2) list.sort(Comparator.comparingLong((JsonObject p) -> p.get("ftime").getAsLong()).reversed());
                return page(list, r);
            }
        });
        s.route("/plan/square/find/group", r -> {
            synchronized (h) {
                JsonArray out = new JsonArray();
                for (JsonObject p : h.square) {
                    if (!p.has("gid")) continue;
                    JsonObject o = squareDto(p);
                    int gid = p.get("gid").getAsInt();
                    o.addProperty("gtitle", h.groups.get(gid));
                    o.addProperty("sorts", p.get("sort").getAsInt());
                    o.addProperty("gsorts", gid);
                    out.add(o);
                }
                return out;
            }
        });
        s.route("/plan/square/get/group", r -> {
            synchronized (h) {
                int gid = r.intParam("id", -1);
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject p : h.square) if (p.has("gid") && p.get("gid").getAsInt() == gid) list.add(squareDto(p));
                Comparator<JsonObject> byTime = Comparator.comparingLong(p -> p.get("ftime").getAsLong());
                Comparator<JsonObject> byCount = Comparator.comparingLong(p -> p.get("ucount").getAsLong());
                if (r.intParam("ot", 0) == 1) list.sort(byTime.reversed());
                else if (r.intParam("ot", 0) == 2) list.sort(byTime);
                if (r.intParam("oc", 0) == 1) list.sort(byCount.reversed());
                else if (r.intParam("oc", 0) == 2) list.sort(byCount);
                return page(list, r);
            }
        });
        s.route("/plan/getbyid", r -> {
            synchronized (h) {
                JsonObject p = h.squarePlan(r.param("planid"));
                if (p == null) p = h.plans.get(r.param("planid"));
                if (p == null) throw new Fail(404, "no such plan");
                return p;
            }
        });

        // ---- favourites ----
        s.route("/plan/find/favorite/ids", r -> {
            synchronized (h) {
                User u = r.requireUser();
                JsonArray out = new JsonArray();
                List<String> ids = h.favorites.getOrDefault(u.userId, List.of());
                for (int i = 0; i < ids.size(); i++) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", i + 1);
                    o.addProperty("planid", ids.get(i));
                    out.add(o);
                }
                return out;
            }
        });
        s.route("/plan/find/favorite", r -> {
            synchronized (h) {
                User u = r.requireUser();
                List<JsonObject> list = new ArrayList<>();
                for (String id : h.favorites.getOrDefault(u.userId, List.of())) {
                    JsonObject p = h.squarePlan(id);
                    if (p != null) list.add(squareDto(p));
                }
                return page(list, r);
            }
        });
        s.route("/plan/post/favorite", r -> {
            synchronized (h) {
                User u = r.requireUser();
                if (h.squarePlan(r.param("planid")) == null) return 0;
                List<String> ids = h.favorites.computeIfAbsent(u.userId, k -> new ArrayList<>());
                if (!ids.contains(r.param("planid"))) ids.add(r.param("planid"));
                return 1;
            }
        });
        s.route("/plan/delete/favorite", r -> {
            synchronized (h) {
                User u = r.requireUser();
                return h.favorites.getOrDefault(u.userId, new ArrayList<>()).remove(r.param("planid")) ? 1 : 0;
            }
        });

        // ---- my plans ----
        s.route("/plan/find", r -> {
            synchronized (h) {
                return h.mine(r.requireUser().userId, false);
            }
        });
        s.route("/plan/find/zip", r -> {
            synchronized (h) {
                return page(h.mine(r.requireUser().userId, true), r);
            }
        });
        s.route("/plan/post", r -> {
            synchronized (h) {
                User u = r.requireUser();
                JsonObject p = new JsonObject();
                String id = String.valueOf(++h.ids);
                p.addProperty("planid", id);
                p.addProperty("userId", u.userId);
                for (String k : new String[]{"iso", "cuid", "cuicon", "cuname", "name", "cover", "intro"}) p.addProperty(k, r.param(k));
                p.addProperty("froms", r.intParam("froms", 0));
                p.addProperty("opens", r.intParam("opens", 0));
                p.addProperty("days", r.intParam("days", 0));
                p.addProperty("startTime", Long.parseLong(r.param("startTime").isEmpty() ? "0" : r.param("startTime")));
                p.addProperty("createTime", System.currentTimeMillis());
                p.addProperty("lastTime", 0L);
                p.addProperty("deposit", 0);
                p.addProperty("fromPlanid", r.param("fromPlanid"));
                p.add("body", r.param("body").isEmpty() ? new JsonArray() : JsonParser.parseString(r.param("body")));
                p.add("records", new JsonObject());
                p.addProperty("zip", false);
                JsonObject from = h.squarePlan(r.param("fromPlanid"));
                if (from != null) from.addProperty("ucount", from.get("ucount").getAsLong() + 1);
                p.addProperty("ucount", from != null ? from.get("ucount").getAsLong() : 1);
                h.plans.put(id, p);
                return id;
            }
        });
        s.route("/plan/get/myplan/ucount", r -> {
            synchronized (h) {
                JsonObject p = h.plans.get(r.param("planid"));
                JsonObject from = p == null ? h.squarePlan(r.param("planid")) : h.squarePlan(p.get("fromPlanid").getAsString());
                if (from != null) return from.get("ucount").getAsLong();
                return p == null ? 0L : 1L;
            }
        });
        s.route("/plan/post/records", r -> {
            synchronized (h) {
                JsonObject p = h.own(r);
                JsonObject day = new JsonObject();
                day.addProperty("f", r.intParam("f", 0));
                day.addProperty("time", Long.parseLong(r.param("time").isEmpty() ? "0" : r.param("time")));
                p.getAsJsonObject("records").add("d" + r.param("day"), day);
                if (r.intParam("f", 0) == 0) p.addProperty("lastTime", System.currentTimeMillis());
                return (long) p.getAsJsonObject("records").size();
            }
        });
        s.route("/plan/put/records", r -> {
            synchronized (h) {
                JsonObject p = h.own(r);
                JsonElement records = JsonParser.parseString(r.param("records").isEmpty() ? "{}" : r.param("records"));
                p.add("records", records.isJsonObject() ? records : new JsonObject());
                p.addProperty("startTime", Long.parseLong(r.param("startTime")));
                return 1;
            }
        });
        s.route("/plan/put/body", r -> {
            synchronized (h) {
                JsonObject p = h.own(r);
                p.addProperty("days", r.intParam("days", p.get("days").getAsInt()));
                p.add("body", JsonParser.parseString(r.param("body")));
                return 1;
            }
        });
        s.route("/plan/put/opens", r -> {
            synchronized (h) {
                JsonObject p = h.own(r);
                if (p.get("froms").getAsInt() > 1) return 0;
                p.addProperty("opens", r.intParam("opens", 0));
                return 1;
            }
        });
        s.route("/plan/put", r -> {
            synchronized (h) {
                JsonObject p = h.own(r);
                p.addProperty("name", r.param("name"));
                if (!r.param("cover").isEmpty()) p.addProperty("cover", r.param("cover"));
                if (!r.param("intro").isEmpty()) p.addProperty("intro", r.param("intro"));
                return p.get("planid").getAsString();
            }
        });
        s.route("/plan/delete", r -> {
            synchronized (h) {
                h.plans.remove(h.own(r).get("planid").getAsString());
                return 1;
            }
        });
        s.route("/plan/put/tozip", r -> {
            synchronized (h) {
                JsonObject p = h.own(r);
                if (p.get("zip").getAsBoolean()) return 0;
                p.addProperty("zip", true);
                p.addProperty("endTime", System.currentTimeMillis());
                return 1;
            }
        });

        // ---- the recite drill's word split: each verse cut into words (Latin words, Han characters in twos), each
        // word keeping the punctuation and spaces after it, so the words put together give the verse back ----
        s.route("/system/post/segmentation", r -> {
            java.util.regex.Pattern word = java.util.regex.Pattern.compile("[\\p{IsLatin}\\d'’-]+|\\p{IsHan}{1,2}|[^\\p{IsLatin}\\d\\p{IsHan}]+");
            JsonArray out = new JsonArray();
            for (JsonElement v : JsonParser.parseString(r.param("txt")).getAsJsonArray()) {
                List<String> words = new ArrayList<>();
                java.util.regex.Matcher m = word.matcher(v.getAsString());
                while (m.find()) {
                    String w = m.group();
                    if (!words.isEmpty() && !Character.isLetterOrDigit(w.codePointAt(0))) words.set(words.size() - 1, words.get(words.size() - 1) + w);
                    else words.add(w);
                }
                JsonArray list = new JsonArray();
                words.forEach(list::add);
                out.add(list);
            }
            return out;
        });
    }
}
