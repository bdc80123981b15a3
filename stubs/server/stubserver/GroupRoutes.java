/* Stand-in backend, Bible study group paths (/study/groups/... and the region tree /opendata/region/find/...):
 * groups, members and applications, daily topics, check-ins, check-in reflections
 * with likes and comments, all kept in this server's state and computed from each request (a group report
 * goes to /feedback/post, which MineRoutes serves).
 * Paths as in com.calmenia.httplib.api.MainApi; fields as the app's DTOs read them. Roles: 2 leader,
 * 1 admin, 0 member; member state 1 joined, 0 applying. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stubserver.BackendServer.Fail;
import stubserver.BackendServer.Req;
import stubserver.BackendServer.User;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Holds one study-group state per server, registered by install and found again through of, which
 * gives null for a server that install has not seen. Groups, members, applications, topics,
 * reflections and comments all draw their ids from one shared counter that starts at 5000, so no
 * two of them share an id. Routes resolve a group with group(r), which fails with code 1001 for an
 * unknown or deleted gid, check the caller's role with require, and cut lists with page using
 * start and rowSize. Joins, quits, removals, renames, role changes and group edits call syncUser,
 * which copies the user's list of joined groups into that user's store. Per-day join, quit and
 * topic counts accumulate in each group's counts map, which datacount reads.
 */
public final class GroupRoutes {
    private static final Map<BackendServer, GroupRoutes> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());
    /** A user may lead at most this many groups (the app shows "new_group_12_failed" on code 450). */
    static final int GROUP_LIMIT = 12;

    /** A member or an application. */
    public static final class Member {
        public long rid;
        public String userId, nickname = "", remarks = "", applybody = "";
        public int roles, state;
        public long applytime, joinday, lastday, checkinCount;
    }

    public static final class Topic {
        public long tid, gid, topicDay, enday, ctime;
        public String title = "", body = "", bibles = "[]";
        /** userId -> {time (seconds read), ctime, day} */
        public final Map<String, long[]> checkins = new ConcurrentHashMap<>();
    }

    public static final class Idea {
        public long cid, gid, tid, rtime;
        public String userId, nickname = "", title = "", body = "", location = "", region = "";
        public final List<String> likes = new CopyOnWriteArrayList<>();
        public final List<Map<String, Object>> comments = new CopyOnWriteArrayList<>();
    }

    public static final class Group {
        public long gid, ctime, noticeTime;
        public String iso = "", icon = "", title = "", summary = "", notice = "", country = "", province = "", city = "";
        public int opens, opened;
        public boolean deleted;
        public final Map<String, Member> members = new ConcurrentHashMap<>();
        public final List<Topic> topics = new CopyOnWriteArrayList<>();
        public final List<Idea> ideas = new CopyOnWriteArrayList<>();
        /** epochDay -> {join, quit, add} */
        public final Map<Long, long[]> counts = new ConcurrentHashMap<>();
    }

    private final BackendServer server;
    public final Map<Long, Group> groups = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(5000);

    private GroupRoutes(BackendServer server) {
        this.server = server;
    }

    public static GroupRoutes of(BackendServer s) {
        return BY_SERVER.get(s);
    }

    static long today() {
        return LocalDate.now().toEpochDay();
    }

    // ---- state set up by tests, as other users would have made it ----

    /** A group led by the given user (who must exist). Returns its gid. */
    public long createGroup(String leaderId, String nickname, String title, String summary, int opens, int opened) {
        Group g = new Group();
        g.gid = ids.incrementAndGet();
        g.ctime = System.currentTimeMillis();
        g.title = title;
        g.summary = summary;
        g.opens = opens;
        g.opened = opened;
        g.iso = "CN";
        groups.put(g.gid, g);
        join(g, leaderId, nickname, 2);
        return g.gid;
    }

    /** Adds a joined member with a role. */
    public void addMember(long gid, String userId, String nickname, int roles) {
        join(groups.get(gid), userId, nickname, roles);
    }

    /** Adds a daily topic on today + dayOffset; returns its tid. */
    public long addTopic(long gid, String title, int dayOffset) {
        Topic t = new Topic();
        t.tid = ids.incrementAndGet();
        t.gid = gid;
        t.title = title;
        t.body = "<p>" + title + "</p>";
        t.topicDay = today() + dayOffset;
        t.enday = t.topicDay;
        t.ctime = System.currentTimeMillis();
        groups.get(gid).topics.add(t);
        return t.tid;
    }

    /** Sets a topic's passages (the app's JSON list of PlanItemDto). */
    public void setBibles(long gid, long tid, String bibles) {
        topic(groups.get(gid), tid).bibles = bibles;
    }

    /** Adds a check-in reflection by a member; returns its cid. */
    public long addIdea(long gid, long tid, String userId, String body) {
        Group g = groups.get(gid);
        Idea i = new Idea();
        i.cid = ids.incrementAndGet();
        i.gid = gid;
        i.tid = tid;
        i.userId = userId;
        Member m = g.members.get(userId);
        i.nickname = m == null ? "" : m.nickname;
        Topic t = topic(g, tid);
        i.title = t == null ? "" : t.title;
        i.body = body;
        i.location = "{\"region\":\"\"}";
        i.rtime = System.currentTimeMillis();
        g.ideas.add(0, i);
        return i.cid;
    }

    public Group group(long gid) {
        return groups.get(gid);
    }

    // ---- rules ----

    private Member join(Group g, String userId, String nickname, int roles) {
        Member m = new Member();
        m.rid = ids.incrementAndGet();
        m.userId = userId;
        m.nickname = nickname;
        m.roles = roles;
        m.state = 1;
        m.joinday = today();
        m.applytime = System.currentTimeMillis();
        g.members.put(userId, m);
        g.counts.computeIfAbsent(today(), k -> new long[3])[0]++;
        syncUser(userId);
        return m;
    }

    /** The user's group list as LoginRoutes reads it for the leader check of an account deletion. */
    private void syncUser(String userId) {
        User u = server.users.get(userId);
        if (u != null) u.store.put("studyGroups", myGroups(userId));
    }

    private List<Map<String, Object>> myGroups(String userId) {
        List<Map<String, Object>> out = new ArrayList<>();
        List<Group> mine = new ArrayList<>();
        for (Group g : groups.values()) {
            Member m = g.members.get(userId);
            if (!g.deleted && m != null && m.state == 1) mine.add(g);
        }
        mine.sort(Comparator.comparingLong(g -> g.gid));
        for (Group g : mine) {
            Member m = g.members.get(userId);
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("gid", g.gid);
            r.put("title", g.title);
            r.put("icon", g.icon);
            r.put("todayCount", g.topics.stream().filter(t -> t.topicDay == today()).count());
            r.put("userCount", joined(g).size());
            r.put("waitCount", g.members.values().stream().filter(x -> x.state == 0).count());
            r.put("checkinCount", g.topics.stream().filter(t -> t.topicDay == today()).mapToLong(t -> t.checkins.size()).sum());
            r.put("aliasName", m.nickname);
            r.put("roles", m.roles);
            out.add(r);
        }
        return out;
    }

    private static List<Member> joined(Group g) {
        List<Member> out = new ArrayList<>();
        for (Member m : g.members.values()) if (m.state == 1) out.add(m);
        out.sort(Comparator.comparingLong((Member m) -> m.rid));
        return out;
    }

    private Group group(Req r) {
        Group g = groups.get(Long.parseLong(r.param("gid").isEmpty() ? "0" : r.param("gid").trim()));
        if (g == null || g.deleted) throw new Fail(1001, "no such group");
        return g;
    }

    private static Topic topic(Group g, long tid) {
        for (Topic t : g.topics) if (t.tid == tid) return t;
        return null;
    }

    private Object[] topicByTid(long tid) {
        for (Group g : groups.values()) {
            Topic t = topic(g, tid);
            if (t != null) return new Object[]{g, t};
        }
        throw new Fail(1001, "no such topic");
    }

    private Object[] ideaByCid(long cid) {
        for (Group g : groups.values()) for (Idea i : g.ideas) if (i.cid == cid) return new Object[]{g, i};
        throw new Fail(1001, "no such reflection");
    }

    private static int role(Group g, String userId) {
        Member m = g.members.get(userId);
        return m == null || m.state != 1 ? -1 : m.roles;
    }

    /** The caller must be a joined member with at least this role. */
    private static Member require(Group g, User u, int minRole) {
        Member m = g.members.get(u.userId);
        if (m == null || m.state != 1) throw new Fail(1001, "not a member");
        if (m.roles < minRole) throw new Fail(1001, "not allowed");
        return m;
    }

    private static <T> List<T> page(List<T> all, Req r) {
        int start = Math.max(0, r.intParam("start", 0)), end = Math.min(all.size(), start + Math.max(0, r.intParam("rowSize", 30)));
        return start >= end ? new ArrayList<>() : new ArrayList<>(all.subList(start, end));
    }

    private static Map<String, Object> groupDto(Group g) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("gid", g.gid);
        m.put("title", g.title);
        m.put("icon", g.icon);
        m.put("summary", g.summary);
        m.put("notice", g.notice);
        m.put("noticeTime", g.noticeTime);
        m.put("country", g.country);
        m.put("province", g.province);
        m.put("city", g.city);
        m.put("opens", g.opens);
        m.put("opened", g.opened);
        m.put("topicCount", g.topics.size());
        m.put("userCount", joined(g).size());
        m.put("waitCount", g.members.values().stream().filter(x -> x.state == 0).count());
        m.put("ctime", g.ctime);
        List<Map<String, Object>> leaders = new ArrayList<>();
        for (Member x : joined(g)) {
            if (x.roles == 0) continue;
            Map<String, Object> l = new LinkedHashMap<>();
            l.put("userId", x.userId);
            l.put("nickname", x.nickname);
            l.put("roles", x.roles);
            leaders.add(l);
        }
        leaders.sort((a, b) -> (Integer) b.get("roles") - (Integer) a.get("roles"));
        m.put("leaders", leaders);
        return m;
    }

    private static Map<String, Object> squareDto(Group g) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("gid", g.gid);
        m.put("title", g.title);
        m.put("icon", g.icon);
        m.put("summary", g.summary);
        m.put("npCount", joined(g).size());
        m.put("topCount", g.topics.size());
        m.put("comCount", g.topics.stream().mapToLong(t -> t.checkins.size()).sum());
        m.put("ctime", g.ctime);
        return m;
    }

    private static Map<String, Object> memberDto(Member x) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("rid", x.rid);
        m.put("userId", x.userId);
        m.put("roles", x.roles);
        m.put("state", x.state);
        m.put("nickname", x.nickname);
        m.put("remarks", x.remarks);
        m.put("applybody", x.applybody);
        m.put("applytime", x.applytime);
        m.put("joinday", x.joinday);
        m.put("lastday", x.lastday);
        m.put("checkinCount", x.checkinCount);
        return m;
    }

    private static Map<String, Object> topicDto(Topic t, String userId) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("tid", t.tid);
        m.put("topicDay", t.topicDay);
        m.put("enday", t.enday);
        m.put("ctime", t.ctime);
        m.put("title", t.title);
        m.put("bibles", t.bibles);
        m.put("ccount", t.checkins.size());
        m.put("checkin", userId != null && t.checkins.containsKey(userId) ? 1 : 0);
        return m;
    }

    private static long ideaCount(Group g, long tid) {
        return g.ideas.stream().filter(i -> i.tid == tid).count();
    }

    private static Map<String, Object> ideaDto(Idea i) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("cid", i.cid);
        m.put("gid", i.gid);
        m.put("tid", i.tid);
        m.put("userId", i.userId);
        m.put("nickname", i.nickname);
        m.put("title", i.title);
        m.put("body", i.body);
        m.put("location", i.location);
        m.put("region", i.region);
        m.put("rtime", i.rtime);
        m.put("likes", i.likes.size());
        m.put("rcount", i.comments.size());
        m.put("ccount", i.comments.size());
        return m;
    }

    // ---- the region tree (/opendata/region/find/...) ----

    private static final String[][] REGIONS = {
            // id, parent, title, has children (the app reads child 1 as "the choice ends here")
            {"86", "", "中国", "1"}, {"1", "", "United States", "1"},
            {"8633", "86", "浙江", "1"}, {"8611", "86", "北京", "0"}, {"106", "1", "California", "1"},
            {"863301", "8633", "杭州", "0"}, {"863302", "8633", "宁波", "0"}, {"10601", "106", "Los Angeles", "0"},
    };

    private static List<Map<String, Object>> regions(String parent) {
        List<Map<String, Object>> out = new ArrayList<>();
        int sort = 0;
        for (String[] r : REGIONS) {
            if (!r[1].equals(parent)) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", Long.parseLong(r[0]));
            m.put("rid", parent.isEmpty() ? 0 : Long.parseLong(parent));
            m.put("title", r[2]);
            m.put("child", r[3].equals("1") ? 0 : 1);
            m.put("sorts", ++sort);
            m.put("translates", "");
            out.add(m);
        }
        return out;
    }

    static void install(BackendServer s) {
        GroupRoutes st = new GroupRoutes(s);
        BY_SERVER.put(s, st);

        s.route("/opendata/region/find/country", r -> regions(""));
        s.route("/opendata/region/find/province", r -> regions(r.param("id")));
        s.route("/opendata/region/find/city", r -> regions(r.param("id")));
        s.route("/opendata/region/find/district", r -> regions(r.param("id")));

        // ---- groups ----
        s.route("/study/groups/find/list/my", r -> page(st.myGroups(r.requireUser().userId), r));
        s.route("/study/groups/find/square", r -> {
            String kw = r.param("keyword").trim();
            List<Group> found = new ArrayList<>();
            for (Group g : st.groups.values()) {
                if (g.deleted || g.opens != 1) continue;
                if (!kw.isEmpty() && !g.title.contains(kw) && !g.summary.contains(kw) && !String.valueOf(g.gid).equals(kw)) continue;
                if (!r.param("country").isEmpty() && !r.param("country").equals(g.country)) continue;
                if (!r.param("province").isEmpty() && !r.param("province").equals(g.province)) continue;
                if (!r.param("city").isEmpty() && !r.param("city").equals(g.city)) continue;
                found.add(g);
            }
            // mode 2: the newest first; otherwise (recommended, hot) by members
            if (r.intParam("mode", 0) != 2) found.sort((a, b) -> joined(b).size() - joined(a).size());
            else found.sort((a, b) -> Long.compare(b.gid, a.gid));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Group g : page(found, r)) out.add(squareDto(g));
            return out;
        });
        s.route("/study/groups/find/userjoin", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> m : st.myGroups(r.param("uid"))) {
                Group g = st.groups.get((Long) m.get("gid"));
                if (g.opens == 1) out.add(squareDto(g));
            }
            return page(out, r);
        });
        s.route("/study/groups/get", r -> groupDto(st.group(r)));
        s.route("/study/groups/find/check", r -> {
            User u = r.requireUser();
            Member m = st.group(r).members.get(u.userId);
            return m == null ? 0 : m.state == 1 ? 1 : 2;
        });
        s.route("/study/groups/put/member/apply", r -> {
            User u = r.requireUser();
            Group g = st.group(r);
            Member m = g.members.get(u.userId);
            if (m != null && m.state == 1) return "2";
            if (g.opened == 1) {
                st.join(g, u.userId, r.param("nickname").isEmpty() ? u.nickName : r.param("nickname"), 0);
                return "2";
            }
            m = new Member();
            m.rid = st.ids.incrementAndGet();
            m.userId = u.userId;
            m.nickname = r.param("nickname").isEmpty() ? u.nickName : r.param("nickname");
            m.applybody = r.param("body");
            m.applytime = System.currentTimeMillis();
            m.state = 0;
            g.members.put(u.userId, m);
            return "1";
        });
        s.route("/study/groups/post", r -> {
            User u = r.requireUser();
            if (r.param("title").trim().isEmpty()) throw new Fail(1001, "title required");
            long led = st.groups.values().stream().filter(g -> !g.deleted && role(g, u.userId) == 2).count();
            if (led >= GROUP_LIMIT) throw new Fail(450, "group limit reached");
            long gid = st.createGroup(u.userId, r.param("nickname").isEmpty() ? u.nickName : r.param("nickname"), r.param("title"), r.param("summary"), r.intParam("opens", 0), r.intParam("opened", 0));
            st.edit(st.groups.get(gid), r);
            return gid;
        });
        s.route("/study/groups/put", r -> {
            User u = r.requireUser();
            Group g = st.group(r);
            require(g, u, 1);
            if (r.param("title").trim().isEmpty()) throw new Fail(1001, "title required");
            g.title = r.param("title");
            g.summary = r.param("summary");
            g.opens = r.intParam("opens", g.opens);
            g.opened = r.intParam("opened", g.opened);
            st.edit(g, r);
            return g.gid;
        });
        s.route("/study/groups/put/notice", r -> {
            Group g = st.group(r);
            require(g, r.requireUser(), 1);
            g.notice = r.param("notice");
            g.noticeTime = System.currentTimeMillis();
            return "1";
        });
        s.route("/study/groups/delete", r -> {
            Group g = st.group(r);
            require(g, r.requireUser(), 2);
            g.deleted = true;
            for (String uid : g.members.keySet()) st.syncUser(uid);
            return 1;
        });
        s.route("/study/groups/put/member/quit", r -> {
            User u = r.requireUser();
            Group g = st.group(r);
            Member m = require(g, u, 0);
            if (m.roles == 2) throw new Fail(1001, "the leader hands over or disbands the group first");
            g.members.remove(u.userId);
            g.counts.computeIfAbsent(today(), k -> new long[3])[1]++;
            st.syncUser(u.userId);
            return 1;
        });

        // ---- members ----
        s.route("/study/groups/get/member", r -> {
            Member m = st.group(r).members.get(r.param("userId"));
            if (m == null) throw new Fail(1001, "not a member");
            Map<String, Object> out = memberDto(m);
            out.put("lasttime", m.lastday);
            return out;
        });
        s.route("/study/groups/find/members", r -> {
            Group g = st.group(r);
            String kw = r.param("keyword").trim();
            // flag is the member screen's tab: 0 joined members (leaders apart), 2 applications waiting;
            // 1 (members who left) and 3 (rejected applications) are not kept, so they are empty
            int flag = r.intParam("flag", 0);
            List<Map<String, Object>> leaders = new ArrayList<>(), members = new ArrayList<>();
            List<Member> all = new ArrayList<>(g.members.values());
            all.sort(Comparator.comparingLong((Member m) -> m.rid));
            for (Member m : all) {
                if (!kw.isEmpty() && !m.nickname.contains(kw) && !m.remarks.contains(kw)) continue;
                if (flag == 0 && m.state == 1) (m.roles > 0 ? leaders : members).add(memberDto(m));
                if (flag == 2 && m.state == 0) members.add(memberDto(m));
            }
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("leaders", r.intParam("start", 0) == 0 ? leaders : new ArrayList<>());
            out.put("members", page(members, r));
            return out;
        });
        s.route("/study/groups/put/member/name", r -> {
            User u = r.requireUser();
            Group g = st.group(r);
            Member target = g.members.get(r.param("uid"));
            if (target == null) throw new Fail(1001, "not a member");
            if (!u.userId.equals(target.userId)) require(g, u, 1);
            if (r.param("nickname").trim().isEmpty()) throw new Fail(1001, "nickname required");
            target.nickname = r.param("nickname");
            for (Idea i : g.ideas) if (i.userId.equals(target.userId)) i.nickname = target.nickname;
            st.syncUser(target.userId);
            return 1;
        });
        s.route("/study/groups/put/member/remarks", r -> {
            Group g = st.group(r);
            require(g, r.requireUser(), 1);
            Member target = g.members.get(r.param("uid"));
            if (target == null) throw new Fail(1001, "not a member");
            target.remarks = r.param("remarks");
            return 1;
        });
        s.route("/study/groups/put/member/remove", r -> {
            Group g = st.group(r);
            Member me = require(g, r.requireUser(), 1);
            Member target = g.members.get(r.param("uid"));
            if (target == null || target.roles >= me.roles) throw new Fail(1001, "not allowed");
            g.members.remove(target.userId);
            g.counts.computeIfAbsent(today(), k -> new long[3])[1]++;
            st.syncUser(target.userId);
            return "1";
        });
        s.route("/study/groups/put/member/todgl", r -> {
            Group g = st.group(r);
            require(g, r.requireUser(), 2);
            Member target = g.members.get(r.param("uid"));
            if (target == null || target.state != 1 || target.roles == 2) throw new Fail(1001, "not allowed");
            // target 0 makes a deputy, 1 takes it back (the app sends 1 for a deputy, as for likes)
            target.roles = r.intParam("target", 0) == 1 ? 0 : 1;
            st.syncUser(target.userId);
            return 1;
        });
        s.route("/study/groups/put/member/togl", r -> {
            User u = r.requireUser();
            Group g = st.group(r);
            Member me = require(g, u, 2);
            Member target = g.members.get(r.param("uid"));
            if (target == null || target.state != 1 || target == me) throw new Fail(1001, "not allowed");
            target.roles = 2;
            me.roles = 0;
            st.syncUser(u.userId);
            st.syncUser(target.userId);
            return 1;
        });
        for (String action : new String[]{"pass", "nopass", "delete"}) {
            s.route("/study/groups/put/member/apply/" + action, r -> {
                User u = r.requireUser();
                long rid = Long.parseLong(r.param("rid").trim());
                for (Group g : st.groups.values()) {
                    for (Member m : g.members.values()) {
                        if (m.rid != rid || m.state != 0) continue;
                        require(g, u, 1);
                        g.members.remove(m.userId);
                        if (action.equals("pass")) st.join(g, m.userId, m.nickname, 0);
                        return action.equals("pass") ? (Object) 1 : "1";
                    }
                }
                throw new Fail(1001, "no such application");
            });
        }

        // ---- topics ----
        s.route("/study/groups/find/daily/today/topic", r -> {
            Group g = st.group(r);
            long day = r.param("epochday").isEmpty() ? today() : Long.parseLong(r.param("epochday").trim());
            User u = r.user();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Topic t : g.topics) {
                if (t.topicDay != day) continue;
                Map<String, Object> m = topicDto(t, u == null ? null : u.userId);
                m.put("icount", ideaCount(g, t.tid));
                out.add(m);
            }
            return out;
        });
        s.route("/study/groups/find/daily/topic", r -> {
            Group g = st.group(r);
            long today = r.param("today").isEmpty() ? today() : Long.parseLong(r.param("today").trim());
            int mode = r.intParam("mode", 0);
            List<Topic> list = new ArrayList<>();
            for (Topic t : g.topics) {
                // mode is the caller's role (as the app sends it): leaders and admins see the days to come too
                if (mode < 1 && t.topicDay > today) continue;
                list.add(t);
            }
            Comparator<Topic> byDay = Comparator.comparingLong(t -> t.topicDay);
            list.sort(r.intParam("order", 0) == 0 ? byDay.reversed() : byDay);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Topic t : page(list, r)) {
                Map<String, Object> m = topicDto(t, null);
                m.remove("checkin");
                m.put("icount", ideaCount(g, t.tid));
                out.add(m);
            }
            return out;
        });
        s.route("/study/groups/get/daily/topic", r -> {
            Object[] gt = st.topicByTid(Long.parseLong(r.param("tid").trim()));
            User u = r.user();
            Topic t = (Topic) gt[1];
            Map<String, Object> m = topicDto(t, u == null ? null : u.userId);
            m.put("body", t.body);
            return m;
        });
        s.route("/study/groups/post/daily/topic", r -> {
            Group g = st.group(r);
            require(g, r.requireUser(), 1);
            JsonArray items = JsonParser.parseString(r.param("items")).getAsJsonArray();
            int n = 0;
            for (JsonElement e : items) {
                JsonObject o = e.getAsJsonObject();
                Topic t = new Topic();
                t.tid = st.ids.incrementAndGet();
                t.gid = g.gid;
                t.title = str(o, "title");
                t.body = str(o, "body");
                t.bibles = str(o, "bibles").isEmpty() ? "[]" : str(o, "bibles");
                t.topicDay = o.has("topicDay") ? o.get("topicDay").getAsLong() : today();
                t.enday = o.has("enday") && !o.get("enday").isJsonNull() ? o.get("enday").getAsLong() : t.topicDay;
                t.ctime = System.currentTimeMillis();
                if (t.title.trim().isEmpty()) throw new Fail(1001, "title required");
                g.topics.add(t);
                n++;
            }
            g.counts.computeIfAbsent(today(), k -> new long[3])[2] += n;
            return n;
        });
        s.route("/study/groups/put/daily/topic", r -> {
            Object[] gt = st.topicByTid(Long.parseLong(r.param("tid").trim()));
            require((Group) gt[0], r.requireUser(), 1);
            Topic t = (Topic) gt[1];
            t.title = r.param("title");
            t.body = r.param("body");
            t.bibles = r.param("bibles");
            if (!r.param("topicDay").isEmpty()) t.topicDay = Long.parseLong(r.param("topicDay").trim());
            return 1;
        });
        s.route("/study/groups/delete/daily/topic", r -> {
            Group g = st.group(r);
            require(g, r.requireUser(), 1);
            Topic t = topic(g, Long.parseLong(r.param("tid").trim()));
            return t != null && g.topics.remove(t) ? 1 : 0;
        });

        // ---- check-ins ----
        s.route("/study/groups/checkin/daily/topic", r -> {
            User u = r.requireUser();
            Group g = st.group(r);
            Member m = require(g, u, 0);
            Topic t = topic(g, Long.parseLong(r.param("tid").trim()));
            if (t == null) throw new Fail(1001, "no such topic");
            long today = r.param("today").isEmpty() ? today() : Long.parseLong(r.param("today").trim());
            if (t.topicDay > today) throw new Fail(1001, "the topic's day has not come");
            if (t.checkins.containsKey(u.userId)) return 1;
            t.checkins.put(u.userId, new long[]{r.intParam("time", 0), System.currentTimeMillis(), today});
            m.checkinCount++;
            m.lastday = today;
            return 1;
        });
        s.route("/study/groups/find/daily/checkin", r -> {
            Object[] gt = st.topicByTid(Long.parseLong(r.param("tid").trim()));
            Group g = (Group) gt[0];
            Topic t = (Topic) gt[1];
            boolean checked = r.intParam("mode", 0) == 0;
            List<Map<String, Object>> out = new ArrayList<>();
            for (Member m : joined(g)) {
                long[] c = t.checkins.get(m.userId);
                if ((c != null) != checked) continue;
                Map<String, Object> x = new LinkedHashMap<>();
                x.put("userId", m.userId);
                x.put("nickname", m.nickname);
                x.put("remarks", m.remarks);
                x.put("ctime", c == null ? 0 : c[1]);
                x.put("ccount", c == null ? 0 : c[0]);
                x.put("ctype", c == null ? 0 : 1);
                out.add(x);
            }
            return page(out, r);
        });
        s.route("/study/groups/find/ranks", r -> {
            Group g = st.group(r);
            long today = r.param("today").isEmpty() ? today() : Long.parseLong(r.param("today").trim());
            // mode 1: today's check-ins (the board's daily tab); otherwise (0 the home strip, 2 the history tab) every day
            int mode = r.intParam("mode", 0);
            long from = mode == 1 ? today : Long.MIN_VALUE;
            List<Map<String, Object>> out = new ArrayList<>();
            for (Member m : joined(g)) {
                long count = 0, sum = 0, last = 0;
                for (Topic t : g.topics) {
                    long[] c = t.checkins.get(m.userId);
                    if (c == null || c[2] < from || c[2] > today) continue;
                    count++;
                    sum += c[0];
                    last = Math.max(last, c[1]);
                }
                if (count == 0) continue;
                Map<String, Object> x = new LinkedHashMap<>();
                x.put("uid", m.userId);
                x.put("uname", m.nickname);
                x.put("checkinCount", count);
                x.put("checkinTime", last);
                x.put("sumTime", sum);
                out.add(x);
            }
            out.sort((a, b) -> Long.compare((Long) b.get("checkinCount"), (Long) a.get("checkinCount")));
            return out;
        });
        s.route("/study/groups/find/checkin/calendar", r -> {
            User u = r.requireUser();
            Group g = st.group(r);
            int y = r.intParam("years", 0), mo = r.intParam("months", 0);
            Map<Long, long[]> days = new java.util.TreeMap<>();
            for (Topic t : g.topics) {
                long[] c = t.checkins.get(u.userId);
                if (c == null) continue;
                LocalDate d = LocalDate.ofEpochDay(c[2]);
                if (d.getYear() != y || d.getMonthValue() != mo) continue;
                long[] v = days.computeIfAbsent(c[2], k -> new long[]{c[1], 0});
                v[1]++;
            }
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map.Entry<Long, long[]> e : days.entrySet()) {
                Map<String, Object> x = new LinkedHashMap<>();
                x.put("epochDay", e.getKey());
                x.put("ctime", e.getValue()[0]);
                x.put("days", LocalDate.ofEpochDay(e.getKey()).getDayOfMonth());
                x.put("ccount", e.getValue()[1]);
                x.put("ctype", 1);
                out.add(x);
            }
            return out;
        });
        s.route("/study/groups/find/datacount", r -> {
            Group g = st.group(r);
            require(g, r.requireUser(), 1);
            long from = Long.parseLong(r.param("start").trim()), to = Long.parseLong(r.param("end").trim());
            List<Map<String, Object>> out = new ArrayList<>();
            for (long d = from; d <= to && d - from < 400; d++) {
                long[] c = g.counts.getOrDefault(d, new long[3]);
                long day = d;
                Map<String, Object> x = new LinkedHashMap<>();
                x.put("epochday", d);
                x.put("joinCount", c[0]);
                x.put("quitCount", c[1]);
                x.put("addCount", c[2]);
                x.put("checkinCount", g.topics.stream().filter(t -> t.checkins.values().stream().anyMatch(v -> v[2] == day)).mapToLong(t -> t.checkins.values().stream().filter(v -> v[2] == day).count()).sum());
                out.add(x);
            }
            return out;
        });
        s.route("/study/groups/find/checkin/count", r -> {
            Group g = st.group(r);
            require(g, r.requireUser(), 1);
            long day = Long.parseLong(r.param("epochday").trim());
            List<Map<String, Object>> in = new ArrayList<>(), out = new ArrayList<>();
            for (Member m : joined(g)) {
                boolean did = g.topics.stream().anyMatch(t -> t.checkins.containsKey(m.userId) && t.checkins.get(m.userId)[2] == day);
                Map<String, Object> x = new LinkedHashMap<>();
                x.put("userId", m.userId);
                x.put("nickname", m.nickname);
                x.put("remarks", m.remarks);
                x.put("rid", m.rid);
                x.put("checkinCount", m.checkinCount);
                (did ? in : out).add(x);
            }
            Map<String, Object> res = new LinkedHashMap<>();
            res.put("checkin", in.size());
            res.put("nocheckin", out.size());
            res.put("items", page(r.intParam("mode", 0) == 0 ? in : out, r));
            return res;
        });

        // ---- check-in reflections ----
        s.route("/study/groups/find/checkin/ideas", r -> {
            List<Idea> list = new ArrayList<>();
            String gid = r.param("gid"), tid = r.param("tid"), uid = r.param("uid");
            for (Group g : st.groups.values()) {
                if (g.deleted || (!gid.isEmpty() && !gid.equals(String.valueOf(g.gid)))) continue;
                for (Idea i : g.ideas) {
                    if (!tid.isEmpty() && !tid.equals(String.valueOf(i.tid))) continue;
                    if (!uid.isEmpty() && !uid.equals(i.userId)) continue;
                    list.add(i);
                }
            }
            list.sort((a, b) -> Long.compare(b.cid, a.cid));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Idea i : page(list, r)) out.add(ideaDto(i));
            return out;
        });
        s.route("/study/groups/post/checkin/ideas", r -> {
            User u = r.requireUser();
            Group g = st.group(r);
            Member m = require(g, u, 0);
            if (r.param("body").trim().isEmpty()) throw new Fail(1001, "body required");
            Idea i = new Idea();
            i.cid = st.ids.incrementAndGet();
            i.gid = g.gid;
            i.tid = r.param("tid").isEmpty() ? 0 : Long.parseLong(r.param("tid").trim());
            i.userId = u.userId;
            i.nickname = r.param("nickname").isEmpty() ? m.nickname : r.param("nickname");
            i.title = r.param("title");
            i.body = r.param("body");
            i.location = r.param("location");
            try {
                JsonObject loc = JsonParser.parseString(i.location).getAsJsonObject();
                i.region = str(loc, "region");
            } catch (RuntimeException e) {
                i.region = "";
            }
            i.rtime = System.currentTimeMillis();
            g.ideas.add(0, i);
            Map<String, Object> out = ideaDto(i);
            out.put("nickName", i.nickname);
            // this answer carries the location as an object (BibleStudyGroupAppleIdeasDto)
            Map<String, Object> loc = new LinkedHashMap<>();
            loc.put("region", i.region);
            out.put("location", loc);
            return out;
        });
        s.route("/study/groups/likes/checkin/ideas", r -> {
            User u = r.requireUser();
            Idea i = (Idea) st.ideaByCid(Long.parseLong(r.param("cid").trim()))[1];
            // target 0 likes, 1 takes the like back (as the app sends it)
            if (r.intParam("target", 1) == 0) {
                if (!i.likes.contains(u.userId)) i.likes.add(u.userId);
            } else {
                i.likes.remove(u.userId);
            }
            return String.valueOf(i.likes.size());
        });
        s.route("/study/groups/find/checkin/ideas/comment", r -> {
            Idea i = (Idea) st.ideaByCid(Long.parseLong(r.param("cid").trim()))[1];
            return new ArrayList<>(i.comments);
        });
        s.route("/study/groups/post/checkin/ideas/comment", r -> {
            User u = r.requireUser();
            Object[] gi = st.ideaByCid(Long.parseLong(r.param("cid").trim()));
            require((Group) gi[0], u, 0);
            if (r.param("content").trim().isEmpty()) throw new Fail(1001, "content required");
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("rid", st.ids.incrementAndGet());
            c.put("rrid", r.param("rrid").isEmpty() ? 0 : Long.parseLong(r.param("rrid").trim()));
            c.put("fuid", u.userId);
            c.put("funame", r.param("funame"));
            c.put("ruid", r.param("ruid"));
            c.put("runame", r.param("runame"));
            c.put("content", r.param("content"));
            c.put("rtime", System.currentTimeMillis());
            ((Idea) gi[1]).comments.add(c);
            return 1;
        });
        s.route("/study/groups/delete/checkin/ideas/comment", r -> {
            User u = r.requireUser();
            Object[] gi = st.ideaByCid(Long.parseLong(r.param("cid").trim()));
            Idea i = (Idea) gi[1];
            for (Map<String, Object> c : i.comments) {
                if (!String.valueOf(c.get("rid")).equals(r.param("rid").trim())) continue;
                if (!u.userId.equals(c.get("fuid")) && !u.userId.equals(i.userId)) require((Group) gi[0], u, 1);
                i.comments.remove(c);
                return 1;
            }
            return 0;
        });
        s.route("/study/groups/delete/checkin/ideas", r -> {
            User u = r.requireUser();
            Object[] gi = st.ideaByCid(Long.parseLong(r.param("cid").trim()));
            Idea i = (Idea) gi[1];
            if (!u.userId.equals(i.userId)) require((Group) gi[0], u, 1);
            ((Group) gi[0]).ideas.remove(i);
            return 1;
        });

    }

    private void edit(Group g, Req r) {
        g.iso = r.param("iso");
        g.icon = r.param("icon");
        g.country = r.param("country");
        g.province = r.param("province");
        g.city = r.param("city");
        for (String uid : g.members.keySet()) syncUser(uid);
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }
}
