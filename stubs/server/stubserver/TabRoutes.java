/* Stand-in backend, main-screen paths: the tabs' lists (video tops, Discover's hymns, spiritual videos and
 * community carousel, audio carousel), a user's follow counts, identify status, unread feedback and reading
 * counts (uploaded by the app and summed here), and the system notices. Paths as in com.calmenia.httplib.api.MainApi; fields as the
 * callers read them. What the lists hold is published into the server's state (tests publish it). */
package stubserver;

import stubserver.BackendServer.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class TabRoutes {
    private static final Map<BackendServer, TabRoutes> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());

    private final BackendServer server;
    private final List<Map<String, Object>> videoTops = Collections.synchronizedList(new ArrayList<>());
    private final List<Map<String, Object>> notices = Collections.synchronizedList(new ArrayList<>());
    private final List<Map<String, Object>> carouselItems = Collections.synchronizedList(new ArrayList<>());
    private final AtomicLong ids = new AtomicLong(100);
    private volatile Map<String, Object> hymns, spiritualVideos;

    private TabRoutes(BackendServer server) {
        this.server = server;
    }

    /** The main-screen state of one server. */
    public static TabRoutes of(BackendServer s) {
        return BY_SERVER.get(s);
    }

    /** Adds a recommended video series (Video tab's overview row); the list version rises with it. */
    public void publishVideoTop(String title) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", ids.incrementAndGet());
        m.put("title", title);
        m.put("sorts", videoTops.size() + 1);
        videoTops.add(m);
    }

    /** Publishes Discover's hymn advert (shown) with the given title and links. */
    public void publishHymns(String title, String links) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("title", title);
        m.put("links", links);
        m.put("icon", "");
        m.put("img", List.of(server.host() + "/files/img/hymns.png"));
        m.put("shows", 1);
        hymns = m;
    }

    /** Publishes Discover's two spiritual videos. */
    public void publishSpiritualVideos(String title1, String link1, String title2, String link2) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("title1", title1);
        m.put("link1", link1);
        m.put("img1", server.host() + "/files/img/v1.png");
        m.put("icon1", "");
        m.put("title2", title2);
        m.put("link2", link2);
        m.put("img2", server.host() + "/files/img/v2.png");
        m.put("icon2", "");
        spiritualVideos = m;
    }

    /** Publishes an item of Discover's community carousel (a post's title and link; no icon). */
    public void publishCarouselItem(String title, String url) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", ids.incrementAndGet());
        m.put("icon", "");
        m.put("title", title);
        m.put("url", url);
        carouselItems.add(m);
    }

    /**
     * Publishes a system notice (type 0: body shown in the app) with a popup rule (1 once, 2 once a day, 3 always);
     * os 0, no level, no version bounds, no end time. Returns its id.
     */
    public long publishNotice(String title, String summary, String body, int popup) {
        Map<String, Object> m = new LinkedHashMap<>();
        long id = ids.incrementAndGet();
        m.put("id", id);
        m.put("title", title);
        m.put("summary", summary);
        m.put("body", body);
        m.put("links", "");
        m.put("poster", "");
        m.put("type", 0);
        m.put("level", 0);
        m.put("os", 0);
        m.put("popup", popup);
        m.put("aosgt", 0);
        m.put("aoslt", 0);
        m.put("pubTime", System.currentTimeMillis());
        notices.add(m);
        return id;
    }

    /** Logs a user in on the server (a fresh token), as a login would; returns the token. */
    public String login(String userId) {
        return server.newToken(server.users.get(userId));
    }

    /** Sets a user's identify (certification) status: 3 and above is identified. */
    public void setIdentifyStatus(String userId, int status) {
        server.users.get(userId).store.put("identify", status);
    }

    /** Reading the app uploaded for a user: {chapter, readTime}. */
    public long[] readCount(String userId) {
        User u = server.users.get(userId);
        return new long[]{(Long) u.store.getOrDefault("chapter", 0L), (Long) u.store.getOrDefault("readTime", 0L)};
    }

    static void install(BackendServer s) {
        TabRoutes t = new TabRoutes(s);
        BY_SERVER.put(s, t);

        // ---- Video tab: recommended series ----
        s.route("/system/video/study/find/tops", r -> {
            Map<String, Object> m = new LinkedHashMap<>();
            synchronized (t.videoTops) {
                m.put("version", t.videoTops.size());
                m.put("item", r.intParam("version", -1) >= t.videoTops.size() ? List.of() : new ArrayList<>(t.videoTops));
            }
            return m;
        });

        // ---- Discover tab ----
        s.route("/system/get/discover/hymns", r -> t.hymns != null ? t.hymns : Map.of("shows", 0));
        s.route("/system/get/discover/spiritual-videos", r -> t.spiritualVideos);
        s.route("/think/discover/find/carousel/items", r -> {
            synchronized (t.carouselItems) {
                return new ArrayList<>(t.carouselItems);
            }
        });
        // ---- Listen tab: no audio carousel entries published ----
        s.route("/system/wd/audio/find/carousel", r -> List.of());

        // ---- Me tab: a user's counts ----
        // a user's counts are shown on their profile to others too (who send no token)
        s.route("/user/follow/count", r -> {
            User u = s.users.get(r.param("userId"));
            if (u == null) throw new BackendServer.Fail(401, "unknown user");
            Object follows = u.store.get(r.intParam("action", 1) == 1 ? "following" : "followers");
            return follows instanceof List<?> l ? l.size() : 0;
        });
        s.route("/user/certifi/get/status", r -> r.requireUser().store.getOrDefault("identify", 0));
        s.route("/feedback/checkUnread", r -> {
            User u = s.users.get(r.param("userId"));
            return u == null ? 0 : u.store.getOrDefault("feedbackUnread", 0);
        });
        s.route("/user/get/readCount", r -> {
            User u = r.requireUser();
            Map<String, Object> m = new LinkedHashMap<>();
            long chapter = (Long) u.store.getOrDefault("chapter", 0L), readTime = (Long) u.store.getOrDefault("readTime", 0L);
            m.put("chapter", chapter);
            m.put("readTime", readTime);
            m.put("countTime", readTime);
            m.put("level", readTime / 10000);
            return m;
        });
        // ---- reading uploaded when the app goes to the background: added to the user's totals ----
        s.route("/user/post/readCount", r -> {
            User u = r.requireUser();
            long readTime = Math.max(0, Long.parseLong(r.param("readTime").isEmpty() ? "0" : r.param("readTime")));
            long chapter = Math.max(0, Long.parseLong(r.param("chapter").isEmpty() ? "0" : r.param("chapter")));
            u.store.merge("readTime", readTime, (a, b) -> (Long) a + (Long) b);
            u.store.merge("chapter", chapter, (a, b) -> (Long) a + (Long) b);
            return 1;
        });

        // ---- system notices: version = how many were published ----
        s.route("/system/v2/find/notice", r -> {
            Map<String, Object> m = new LinkedHashMap<>();
            synchronized (t.notices) {
                m.put("version", t.notices.size());
                m.put("body", new ArrayList<>(t.notices));
            }
            return m;
        });
    }
}
