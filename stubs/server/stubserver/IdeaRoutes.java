/* Stand-in backend, ideas paths: the ideas (thoughts) on a chapter, their counts, likes and favourites, a
 * user's ideas in one Bible, an idea's detail with its comments (discussions), the replies under a comment,
 * and edit, delete and report. The ideas are the ones posted on /think/post/bible (ReadRoutes keeps them);
 * each idea and comment keeps its likes and comments in the server's state. Paths as in
 * com.calmenia.httplib.api.MainApi; fields as the callers send and read them. An idea sent with
 * auditState 0 (a listed word) waits for review: only its writer sees it until an operator passes it.
 * The pray box: requests, the voice prayers recorded for them in the pray room, and the prayer times saved. */
package stubserver;

import com.google.gson.JsonParser;

import stubserver.BackendServer.Fail;
import stubserver.BackendServer.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class IdeaRoutes {
    private static final Map<BackendServer, IdeaRoutes> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());
    /** Keys the server keeps on an idea or comment but does not send as they are. */
    private static final Set<String> INTERNAL = Set.of("likes", "favors", "discusses", "replies", "featured", "deleted", "reports");

    private final BackendServer server;
    private final AtomicLong ids = new AtomicLong(5000);
    /** The prayer requests in the pray box (the community page posts them), oldest first. */
    private final List<Map<String, Object>> prayers = Collections.synchronizedList(new ArrayList<>());
    /** The voice prayers recorded in the pray room (for a request: its prayId), oldest first. */
    private final List<Map<String, Object>> prayRecords = Collections.synchronizedList(new ArrayList<>());
    /** The finished prayer times (what was prayed for, and how long), oldest first. */
    private final List<Map<String, Object>> prayTimes = Collections.synchronizedList(new ArrayList<>());
    /** The words an idea is held for review by; version = how many were listed. */
    private final List<String> auditWords = Collections.synchronizedList(new ArrayList<>());

    private IdeaRoutes(BackendServer s) {
        server = s;
    }

    /** The ideas state of one server. */
    public static IdeaRoutes of(BackendServer s) {
        return BY_SERVER.get(s);
    }

    private List<Map<String, Object>> all() {
        return ReadRoutes.of(server).ideas;
    }

    /** An idea by a user on verses of a chapter, as the app posts it (the review passed); returns its thinkId. */
    public long post(String userId, String bibleId, int bookId, int chapterId, String verses, String content) {
        User u = server.users.get(userId);
        Map<String, Object> m = new LinkedHashMap<>();
        long id = ReadRoutes.of(server).ideaIds.incrementAndGet();
        m.put("thinkId", id);
        m.put("userId", userId);
        m.put("nickName", u.nickName);
        m.put("avatar", u.icon);
        m.put("bibleId", bibleId);
        m.put("bibleName", "");
        m.put("bookName", "");
        m.put("auths", 0);
        m.put("bookId", bookId);
        m.put("chapterId", chapterId);
        m.put("verses", verses);
        m.put("content", content);
        m.put("auditState", 1);
        m.put("time", System.currentTimeMillis());
        all().add(m);
        return id;
    }

    /** The operators list a word that holds an idea for review (the app checks the text against the list). */
    public void listWord(String word) {
        auditWords.add(word);
    }

    /** The operators pass an idea held for review. */
    public void pass(long thinkId) {
        idea(thinkId).put("auditState", 1);
    }

    /** A user keeps an idea among their favourites. */
    public void favour(String userId, long thinkId) {
        Set<String> favors = list(idea(thinkId), "favors");
        favors.add(userId);
    }

    /** A user asks for prayer (as the community page does); returns its prayId. */
    public long askPrayer(String userId, String content) {
        User u = server.users.get(userId);
        Map<String, Object> m = new LinkedHashMap<>();
        long id = ids.incrementAndGet();
        m.put("prayId", id);
        m.put("userId", userId);
        m.put("nickName", u.nickName);
        m.put("avatar", u.icon);
        m.put("auths", 0);
        m.put("time", System.currentTimeMillis());
        m.put("content", content);
        prayers.add(m);
        return id;
    }

    /** The voice prayers recorded in the pray room. */
    public List<Map<String, Object>> prayRecords() {
        return prayRecords;
    }

    /** The prayer times saved at the end of praying. */
    public List<Map<String, Object>> prayTimes() {
        return prayTimes;
    }

    /** The editors choose an idea as featured. */
    public void feature(long thinkId) {
        idea(thinkId).put("featured", true);
    }

    /** A comment on an idea, as a user writes it; returns its discussId. */
    public long comment(String userId, long thinkId, String text) {
        User u = server.users.get(userId);
        return addDiscuss(idea(thinkId), u, text, u.nickName, u.icon);
    }


    /** The userIds a user follows ("following") or is followed by ("followers"), oldest first. */
    @SuppressWarnings("unchecked")
    public static List<String> follows(User u, String key) {
        return (List<String>) u.store.computeIfAbsent(key, k -> Collections.synchronizedList(new ArrayList<String>()));
    }

    /** A user's remark names for the people they follow: userId -> name. */
    @SuppressWarnings("unchecked")
    public static Map<String, String> marks(User u) {
        return (Map<String, String>) u.store.computeIfAbsent("marks", k -> Collections.synchronizedMap(new LinkedHashMap<String, String>()));
    }

    /** The users one user has blocked (their ideas and posts are hidden from them): userId -> when. */
    @SuppressWarnings("unchecked")
    public static Map<String, Long> ignored(User u) {
        return (Map<String, Long>) u.store.computeIfAbsent("ignored", k -> Collections.synchronizedMap(new LinkedHashMap<String, Long>()));
    }

    /** The comment notices waiting for a user (the app fetches them, keeps them, then clears them by idx). */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> commentNotices(User u) {
        return (List<Map<String, Object>>) u.store.computeIfAbsent("commentNotices", k -> Collections.synchronizedList(new ArrayList<Map<String, Object>>()));
    }

    /** Tells a user that someone commented on their idea (flag 0: an idea's discussion; fmid = the discussion). */
    private void noticeComment(String toUserId, User from, Map<String, Object> idea, long discussId, String text) {
        User to = server.users.get(toUserId);
        if (to == null || to.userId.equals(from.userId)) return;
        Map<String, Object> n = new LinkedHashMap<>();
        long idx = ids.incrementAndGet();
        n.put("id", "c" + idx);
        n.put("idx", idx);
        n.put("ctime", System.currentTimeMillis());
        n.put("fuid", from.userId);
        n.put("funame", from.nickName);
        n.put("fuicon", from.icon);
        n.put("fid", String.valueOf(idea.get("thinkId")));
        n.put("fmid", String.valueOf(discussId));
        n.put("uid", to.userId);
        n.put("flag", 0);
        n.put("content", text);
        n.put("fsum", idea.get("content"));
        commentNotices(to).add(n);
    }

    /** One user follows (true) or stops following another. */
    public void follow(String userId, String followedId, boolean on) {
        User u = server.users.get(userId), f = server.users.get(followedId);
        if (u == null || f == null) throw new Fail(1001, "unknown user");
        follows(u, "following").remove(followedId);
        follows(f, "followers").remove(userId);
        if (on) {
            follows(u, "following").add(followedId);
            follows(f, "followers").add(userId);
        }
    }

    /** The people one user follows, or who follow them, as FocusDto rows, newest first. */
    private List<Map<String, Object>> focusRows(User u, boolean following) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String id : new ArrayList<>(follows(u, following ? "following" : "followers"))) {
            User o = server.users.get(id);
            if (o == null) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("attentionId", following ? o.userId : u.userId);
            m.put("userId", following ? u.userId : o.userId);
            m.put("followedId", following ? o.userId : u.userId);
            m.put("followedName", o.nickName);
            m.put("followedIcon", o.icon);
            m.put("nickName", o.nickName);
            m.put("icon", o.icon);
            m.put("markName", marks(u).getOrDefault(o.userId, ""));
            m.put("hasAttention", follows(u, "following").contains(o.userId) ? 1 : 0);
            m.put("auths", 0);
            out.add(0, m);
        }
        return out;
    }

    /** The idea with this id, deleted or not, or null. */
    public Map<String, Object> find(long thinkId) {
        synchronized (all()) {
            for (Map<String, Object> m : all()) if (((Number) m.get("thinkId")).longValue() == thinkId) return m;
        }
        return null;
    }

    private Map<String, Object> idea(long thinkId) {
        Map<String, Object> m = find(thinkId);
        if (m == null || m.containsKey("deleted")) throw new Fail(407, "idea deleted");
        return m;
    }

    @SuppressWarnings("unchecked")
    static <T> T list(Map<String, Object> m, String key) {
        return (T) m.computeIfAbsent(key, k -> key.equals("likes") || key.equals("favors")
                ? Collections.synchronizedSet(new LinkedHashSet<String>()) : Collections.synchronizedList(new ArrayList<>()));
    }

    private static boolean live(Map<String, Object> m) {
        return !m.containsKey("deleted");
    }

    /** Shown to everyone: live and passed review. */
    private static boolean passed(Map<String, Object> m) {
        return live(m) && ((Number) m.get("auditState")).intValue() == 1;
    }

    /** An idea as IdeaAllDto: the counts from its state, the verses as numbers. */
    Map<String, Object> dto(Map<String, Object> m) {
        Map<String, Object> d = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : m.entrySet()) if (!INTERNAL.contains(e.getKey())) d.put(e.getKey(), e.getValue());
        Object v = m.get("verses");
        d.put("verses", v instanceof String s && s.startsWith("[") ? JsonParser.parseString(s) : List.of());
        d.put("praiserCount", ((Set<?>) list(m, "likes")).size());
        d.put("favorCount", ((Set<?>) list(m, "favors")).size());
        d.put("commentCount", ((List<?>) list(m, "discusses")).size());
        d.put("auditStatus", m.get("auditState"));
        d.put("top", m.containsKey("featured"));
        return d;
    }

    private Map<String, Object> discussDto(Map<String, Object> c) {
        Map<String, Object> d = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : c.entrySet()) if (!INTERNAL.contains(e.getKey())) d.put(e.getKey(), e.getValue());
        d.put("praiserCount", ((Set<?>) list(c, "likes")).size());
        List<Map<String, Object>> replies = list(c, "replies");
        d.put("replyCount", replies.size());
        d.put("replyContent", new ArrayList<>(replies.subList(0, Math.min(2, replies.size()))));
        return d;
    }

    private long addDiscuss(Map<String, Object> idea, User u, String text, String nickName, String avatar) {
        Map<String, Object> c = new LinkedHashMap<>();
        long id = ids.incrementAndGet();
        c.put("discussId", id);
        c.put("thinkId", idea.get("thinkId"));
        c.put("userId", u.userId);
        c.put("nickName", nickName);
        c.put("avatar", avatar);
        c.put("commentContent", text);
        c.put("time", System.currentTimeMillis());
        List<Map<String, Object>> discusses = list(idea, "discusses");
        discusses.add(0, c);
        noticeComment((String) idea.get("userId"), u, idea, id, text);
        return id;
    }

    /** The comment with this id and the idea it is on, or a 407 (deleted). */
    private Map<String, Object>[] discuss(long discussId) {
        synchronized (all()) {
            for (Map<String, Object> m : all()) {
                if (!live(m)) continue;
                for (Map<String, Object> c : this.<List<Map<String, Object>>>list(m, "discusses")) {
                    if (((Number) c.get("discussId")).longValue() == discussId) {
                        @SuppressWarnings("unchecked")
                        Map<String, Object>[] found = new Map[]{m, c};
                        return found;
                    }
                }
            }
        }
        throw new Fail(407, "comment deleted");
    }

    private static <T> List<T> page(List<T> items, BackendServer.Req r) {
        int start = Math.max(0, r.intParam("start", 0)), size = Math.max(0, r.intParam("rowSize", 30));
        return start >= items.size() ? List.of() : new ArrayList<>(items.subList(start, Math.min(items.size(), start + size)));
    }

    private List<Map<String, Object>> chapter(BackendServer.Req r) {
        List<Map<String, Object>> out = new ArrayList<>();
        synchronized (all()) {
            for (Map<String, Object> m : all()) {
                if (live(m) && r.param("bibleId").equals(m.get("bibleId")) && r.intParam("bookId", -1) == ((Number) m.get("bookId")).intValue()
                        && r.intParam("chapterId", -1) == ((Number) m.get("chapterId")).intValue()) out.add(0, m);
            }
        }
        return out;
    }

    static void install(BackendServer s) {
        IdeaRoutes t = new IdeaRoutes(s);
        BY_SERVER.put(s, t);

        // ---- the community web app: the bundle the app ships (code 22) is current, and the community is shown (showc 0) ----
        s.route("/system/get/community/version", r -> {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("app", r.intParam("app", 0));
            m.put("version", "1.0.22");
            m.put("code", 22);
            m.put("gte", 0);
            m.put("lte", Integer.MAX_VALUE);
            m.put("showc", 0);
            m.put("z7", "");
            return m;
        });

        // ---- people: a profile as another user sees it, their counts, follow / unfollow, remark names ----
        s.route("/user/get/attention", r -> {
            User o = s.users.get(r.param("followedId"));
            if (o == null) throw new Fail(1001, "unknown user");
            User me = r.user();
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("nickName", o.nickName);
            m.put("icon", o.icon);
            m.put("sex", o.sex);
            m.put("sign", o.sign);
            m.put("auths", 0);
            m.put("churchName", "");
            m.put("serveName", "");
            m.put("markName", me == null ? "" : marks(me).getOrDefault(o.userId, ""));
            m.put("hasAttention", me != null && follows(me, "following").contains(o.userId) ? 1 : 0);
            return m;
        });
        s.route("/think/me/common/count", r -> {
            String id = r.param("userId");
            Map<String, Object> m = new LinkedHashMap<>();
            synchronized (t.all()) {
                m.put("thinkCount", t.all().stream().filter(i -> passed(i) && id.equals(i.get("userId"))).count());
            }
            m.put("troubleCount", 0);
            m.put("ansCount", 0);
            synchronized (t.prayers) {
                m.put("prayCount", t.prayers.stream().filter(p -> id.equals(p.get("userId"))).count());
            }
            return m;
        });
        s.route("/user/follow/post/save", r -> {
            User u = r.requireUser();
            t.follow(u.userId, r.param("followedId"), r.intParam("action", 1) == 1);
            return 1;
        });
        s.route("/user/follow/get/pagination", r -> page(t.focusRows(r.requireUser(), true), r));
        s.route("/user/followed/get/pagination", r -> page(t.focusRows(r.requireUser(), false), r));
        s.route("/user/follow/get/list", r -> new ArrayList<>(follows(r.requireUser(), "following")));
        s.route("/user/follow/get/mark", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            marks(r.requireUser()).forEach((id, name) -> out.add(Map.of("userId", id, "markName", name)));
            return out;
        });
        s.route("/user/follow/post/mark", r -> {
            User u = r.requireUser();
            if (!follows(u, "following").contains(r.param("attentionId"))) throw new Fail(1001, "not followed");
            marks(u).put(r.param("attentionId"), r.param("markName"));
            return 1;
        });
        // ---- blocked users: list, block, unblock ----
        s.route("/think/get/ignore", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            ignored(r.requireUser()).forEach((id, when) -> {
                User o = s.users.get(id);
                if (o != null) out.add(0, Map.of("ignoreId", id, "nickName", o.nickName, "icon", o.icon, "ctime", when));
            });
            return out;
        });
        s.route("/think/post/ignore", r -> {
            User u = r.requireUser();
            if (s.users.get(r.param("ignoreId")) == null || u.userId.equals(r.param("ignoreId"))) throw new Fail(1001, "unknown user");
            ignored(u).put(r.param("ignoreId"), System.currentTimeMillis());
            return 1;
        });
        s.route("/think/delete/ignore", r -> {
            ignored(r.requireUser()).remove(r.param("ignoreId"));
            return 1;
        });

        // ---- a user's ideas, newest first, as others see them ----
        s.route("/think/find/my/history/list", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            synchronized (t.all()) {
                for (Map<String, Object> i : t.all()) if (passed(i) && r.param("userId").equals(i.get("userId"))) out.add(0, t.dto(i));
            }
            return page(out, r);
        });

        // ---- the message center: comment notices (cleared by the app up to an idx once kept), likes,
        // certifications and important notices (none are sent here), and the system notices ----
        s.route("/notice/comment/find", r -> new ArrayList<>(commentNotices(r.requireUser())));
        s.route("/notice/comment/delete", r -> {
            long idx = Long.parseLong(r.param("idx"));
            commentNotices(r.requireUser()).removeIf(n -> ((Number) n.get("idx")).longValue() <= idx);
            return 1;
        });
        s.route("/notice/like/find", r -> {
            r.requireUser();
            return List.of();
        });
        s.route("/notice/like/delete", r -> 1);
        s.route("/notice/authentication/find", r -> {
            r.requireUser();
            return List.of();
        });
        s.route("/notice/find/important", r -> {
            r.requireUser();
            return List.of();
        });
        s.route("/system/find/notice", r -> {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("version", r.intParam("version", 0));
            m.put("item", List.of());
            return m;
        });

        // ---- a user's prayers, questions and answers on their profile (questions are not asked here) ----
        s.route("/pray/me/find/list", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            synchronized (t.prayers) {
                for (Map<String, Object> p : t.prayers) {
                    if (!r.param("userId").equals(p.get("userId"))) continue;
                    Map<String, Object> d = new LinkedHashMap<>(p);
                    d.put("tags", List.of());
                    out.add(0, d);
                }
            }
            return page(out, r);
        });
        s.route("/trouble/me/find/page", r -> List.of());
        s.route("/trouble/me/discuss/find/page", r -> List.of());

        // ---- the pray room: the requests of others in the pray box ----
        s.route("/pray/box/find/get", r -> {
            User u = r.requireUser();
            List<Map<String, Object>> out = new ArrayList<>();
            synchronized (t.prayers) {
                for (Map<String, Object> p : t.prayers) if (!u.userId.equals(p.get("userId"))) out.add(p);
            }
            return out;
        });

        // ---- a voice prayer (path = the uploaded recording, plinkLen its seconds; none for a prayer without audio) for a request; its id ----
        s.route("/pray/box/post/record", r -> {
            User u = r.requireUser();
            long prayId = Long.parseLong(r.param("prayId"));
            synchronized (t.prayers) {
                if (t.prayers.stream().noneMatch(p -> ((Number) p.get("prayId")).longValue() == prayId)) throw new Fail(404, "no such prayer");
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", t.ids.incrementAndGet());
            m.put("prayId", prayId);
            m.put("userId", u.userId);
            for (String k : List.of("nickName", "avatar", "path")) m.put(k, r.param(k));
            for (String k : List.of("plinkLen", "anony", "listento", "tostay", "auths")) m.put(k, r.intParam(k, 0));
            m.put("time", System.currentTimeMillis());
            t.prayRecords.add(m);
            return m.get("id");
        });
        // ---- delete my voice prayer ----
        s.route("/pray/box/post/del", r -> {
            User u = r.requireUser();
            t.prayRecords.removeIf(m -> String.valueOf(m.get("id")).equals(r.param("id")) && u.userId.equals(m.get("userId")));
            return 1;
        });
        // ---- the end of praying: what was prayed for (JSON) and the time prayed, in seconds ----
        s.route("/pray/box/post/records", r -> {
            User u = r.requireUser();
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", t.ids.incrementAndGet());
            m.put("userId", u.userId);
            for (String k : List.of("nickName", "avatar", "prayContent")) m.put(k, r.param(k));
            m.put("prayTime", r.intParam("prayTime", 0));
            m.put("time", System.currentTimeMillis());
            t.prayTimes.add(m);
            return 1;
        });

        // ---- the review word list, newer than the client's version ----
        s.route("/system/find/auditWorks", r -> {
            Map<String, Object> m = new LinkedHashMap<>();
            synchronized (t.auditWords) {
                m.put("version", t.auditWords.size());
                m.put("item", r.intParam("version", 0) < t.auditWords.size() ? new ArrayList<>(t.auditWords) : List.of());
            }
            return m;
        });

        // ---- a chapter's ideas: counts (all / mine / featured), the list by target 0 all, 1 mine, 2 featured ----
        s.route("/think/find/count/bible", r -> (int) t.chapter(r).stream().filter(IdeaRoutes::passed).count());
        s.route("/think/get/tag/count/bible", r -> {
            List<Map<String, Object>> ideas = t.chapter(r);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("acount", ideas.stream().filter(IdeaRoutes::passed).count());
            m.put("mcount", ideas.stream().filter(i -> !r.param("uid").isEmpty() && r.param("uid").equals(i.get("userId"))).count());
            m.put("ecount", ideas.stream().filter(i -> passed(i) && i.containsKey("featured")).count());
            return m;
        });
        s.route("/think/find/list/bible", r -> {
            int target = r.intParam("target", 0);
            List<Map<String, Object>> shown = new ArrayList<>();
            for (Map<String, Object> i : t.chapter(r)) {
                boolean mine = !r.param("uid").isEmpty() && r.param("uid").equals(i.get("userId"));
                if (target == 1 ? mine : target == 2 ? passed(i) && i.containsKey("featured") : passed(i)) shown.add(t.dto(i));
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("content", page(shown, r));
            m.put("totalElements", shown.size());
            return m;
        });

        // ---- like (action 1) or unlike (0) an idea: answers its like count ----
        s.route("/think/post/praise", r -> {
            User u = r.requireUser();
            Set<String> likes = list(t.idea(Long.parseLong(r.param("thinkId"))), "likes");
            if (r.intParam("action", 1) == 1) likes.add(u.userId);
            else likes.remove(u.userId);
            return likes.size();
        });
        // ---- favourite (action 1) or not (0) an idea ----
        s.route("/think/post/favor", r -> {
            User u = r.requireUser();
            Set<String> favors = list(t.idea(Long.parseLong(r.param("thinkId"))), "favors");
            if (r.intParam("action", 1) == 1) favors.add(u.userId);
            else favors.remove(u.userId);
            return 1;
        });

        // ---- my favourites: ideas (type 0) and questions (type 1; none are asked here), -1 = both; title filters the text ----
        s.route("/think/me/allfavors", r -> {
            User u = r.requireUser();
            List<Map<String, Object>> out = new ArrayList<>();
            if (r.intParam("type", -1) != 1) {
                synchronized (t.all()) {
                    for (Map<String, Object> i : t.all()) {
                        if (!live(i) || !((Set<?>) list(i, "favors")).contains(u.userId)) continue;
                        if (!r.param("title").isEmpty() && !((String) i.get("content")).contains(r.param("title"))) continue;
                        Map<String, Object> d = t.dto(i);
                        Map<String, Object> m = new LinkedHashMap<>();
                        m.put("id", i.get("thinkId"));
                        m.put("type", 0);
                        for (String k : List.of("time", "bibleId", "bibleName", "bookId", "bookName", "chapterId", "userId", "content", "nickName", "avatar", "auths", "favorCount", "commentCount"))
                            m.put(k, d.get(k));
                        m.put("verses", i.get("verses"));
                        m.put("praiseCount", d.get("praiserCount"));
                        out.add(0, m);
                    }
                }
            }
            return page(out, r);
        });

        // ---- my ideas: how many in each Bible; those in one Bible, newest first; clear them all ----
        s.route("/think/find/my/list", r -> {
            User u = r.requireUser();
            Map<String, Integer> counts = new LinkedHashMap<>();
            synchronized (t.all()) {
                for (Map<String, Object> i : t.all())
                    if (live(i) && u.userId.equals(i.get("userId"))) counts.merge((String) i.get("bibleId"), 1, Integer::sum);
            }
            List<Map<String, Object>> out = new ArrayList<>();
            counts.forEach((bible, n) -> out.add(Map.of("bibleId", bible, "count", n)));
            return out;
        });
        s.route("/think/find/my/idealist", r -> {
            User u = r.requireUser();
            List<Map<String, Object>> mine = new ArrayList<>();
            synchronized (t.all()) {
                for (Map<String, Object> i : t.all())
                    if (live(i) && u.userId.equals(i.get("userId")) && r.param("bibleId").equals(i.get("bibleId"))) mine.add(0, t.dto(i));
            }
            return page(mine, r);
        });
        s.route("/think/post/clear", r -> {
            User u = r.requireUser();
            synchronized (t.all()) {
                for (Map<String, Object> i : t.all())
                    if (u.userId.equals(i.get("userId")) && r.param("bibleId").equals(i.get("bibleId"))) i.put("deleted", true);
            }
            return 1;
        });

        // ---- one idea: detail with a page of its comments, featured comments ----
        s.route("/think/find/get/bible", r -> {
            Map<String, Object> i = t.idea(Long.parseLong(r.param("thinkId")));
            Map<String, Object> d = t.dto(i);
            List<Map<String, Object>> discusses = new ArrayList<>();
            for (Map<String, Object> c : page(t.<List<Map<String, Object>>>list(i, "discusses"), r)) discusses.add(t.discussDto(c));
            d.put("discusses", discusses);
            return d;
        });
        // the comments liked by at least two people, most liked first
        s.route("/think/find/wonder/bible", r -> {
            List<Map<String, Object>> best = new ArrayList<>();
            for (Map<String, Object> c : t.<List<Map<String, Object>>>list(t.idea(Long.parseLong(r.param("thinkId"))), "discusses"))
                if (((Set<?>) list(c, "likes")).size() >= 2) best.add(t.discussDto(c));
            best.sort((a, b) -> (Integer) b.get("praiserCount") - (Integer) a.get("praiserCount"));
            return best;
        });
        s.route("/think/post/update", r -> {
            User u = r.requireUser();
            Map<String, Object> i = t.idea(Long.parseLong(r.param("thinkId")));
            if (!u.userId.equals(i.get("userId"))) throw new Fail(403, "not the writer");
            if (r.param("content").trim().isEmpty()) throw new Fail(1001, "content is empty");
            i.put("content", r.param("content"));
            i.put("auditState", r.intParam("auditState", 0));
            return 1;
        });
        s.route("/think/post/delete", r -> {
            User u = r.requireUser();
            Map<String, Object> i = t.idea(Long.parseLong(r.param("thinkId")));
            if (!u.userId.equals(i.get("userId"))) throw new Fail(403, "not the writer");
            i.put("deleted", true);
            return 1;
        });
        s.route("/think/post/report", r -> {
            if (s.users.get(r.param("userId")) == null) throw new Fail(401, "unknown user");
            List<String> reports = list(t.idea(Long.parseLong(r.param("thinkId"))), "reports");
            reports.add(r.param("userId") + ":" + r.param("content"));
            return 1;
        });

        // ---- comments on an idea: write, like, delete (the writer of the comment or of the idea) ----
        s.route("/discuss/post/bible", r -> {
            User u = r.requireUser();
            if (r.param("commentContent").trim().isEmpty()) throw new Fail(1001, "content is empty");
            t.addDiscuss(t.idea(Long.parseLong(r.param("thinkId"))), u, r.param("commentContent"), r.param("nickName"), r.param("avatar"));
            return 1;
        });
        s.route("/discuss/post/praise", r -> {
            User u = r.requireUser();
            Set<String> likes = list(t.discuss(Long.parseLong(r.param("discussId")))[1], "likes");
            if (r.intParam("action", 1) == 1) likes.add(u.userId);
            else likes.remove(u.userId);
            return likes.size();
        });
        s.route("/discuss/post/delete", r -> {
            User u = r.requireUser();
            Map<String, Object>[] found = t.discuss(Long.parseLong(r.param("discussId")));
            if (!u.userId.equals(found[1].get("userId")) && !u.userId.equals(found[0].get("userId"))) throw new Fail(403, "not yours");
            ((List<?>) list(found[0], "discusses")).remove(found[1]);
            return 1;
        });

        // ---- replies under a comment: list (with the comment), reply (to the comment, or to a reply: rid), delete ----
        s.route("/discuss/find/get", r -> {
            Map<String, Object> c = t.discuss(Long.parseLong(r.param("discussId")))[1];
            Map<String, Object> d = t.discussDto(c);
            d.remove("replyContent");
            d.put("replies", page(t.<List<Map<String, Object>>>list(c, "replies"), r));
            return d;
        });
        s.route("/discuss/post/reply", r -> {
            User u = r.requireUser();
            if (r.param("content").trim().isEmpty()) throw new Fail(1001, "content is empty");
            Map<String, Object> c = t.discuss(Long.parseLong(r.param("discussId")))[1];
            List<Map<String, Object>> replies = list(c, "replies");
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("replyId", t.ids.incrementAndGet());
            reply.put("discussId", c.get("discussId"));
            reply.put("replyContent", r.param("content"));
            reply.put("userId", u.userId);
            reply.put("nickName", r.param("nickName"));
            reply.put("avatar", r.param("avatar"));
            reply.put("time", System.currentTimeMillis());
            long rid = r.param("rid").isEmpty() ? -1 : Long.parseLong(r.param("rid"));
            reply.put("rid", rid);
            synchronized (replies) {
                for (Map<String, Object> to : replies)
                    if (((Number) to.get("replyId")).longValue() == rid) {
                        reply.put("uid", to.get("userId"));
                        reply.put("name", to.get("nickName"));
                    }
                replies.add(reply);
            }
            return 1;
        });
        s.route("/discuss/post/delete/reply", r -> {
            User u = r.requireUser();
            long replyId = Long.parseLong(r.param("replyId"));
            synchronized (t.all()) {
                for (Map<String, Object> i : t.all())
                    for (Map<String, Object> c : t.<List<Map<String, Object>>>list(i, "discusses")) {
                        List<Map<String, Object>> replies = list(c, "replies");
                        for (Map<String, Object> reply : new ArrayList<>(replies))
                            if (((Number) reply.get("replyId")).longValue() == replyId) {
                                if (!u.userId.equals(reply.get("userId"))) throw new Fail(403, "not yours");
                                replies.remove(reply);
                                return 1;
                            }
                    }
            }
            throw new Fail(407, "reply deleted");
        });
    }
}
