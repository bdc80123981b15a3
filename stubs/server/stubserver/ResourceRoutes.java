/* Stand-in backend, paths of the resources manager's fonts, the video study screens and the donation page
 * (paths as in com.calmenia.httplib.api.MainApi; fields as the callers read them). The fonts, series and
 * videos are kept in the server's state (tests add them); downloads are built from that state. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import stubserver.BackendServer.Raw;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.apache.commons.compress.utils.SeekableInMemoryByteChannel;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class ResourceRoutes {
    private static final Map<BackendServer, ResourceRoutes> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());

    private final Map<String, JsonObject> fonts = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, Integer> fontCounts = new ConcurrentHashMap<>();
    private volatile int fontsVersion = 0;
    private byte[] ttf;
    private final List<Map<String, Object>> series = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, List<Map<String, Object>>> videos = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(500);
    private final List<Map<String, Object>> payLinks = Collections.synchronizedList(new ArrayList<>());

    /** The resources state of one server. */
    public static ResourceRoutes of(BackendServer s) {
        return BY_SERVER.get(s);
    }

    /** Publishes a font: shows 0 lists it, shows 1 keeps it hidden until its exchange code is given. */
    public void addFont(String id, String title, String excode, int shows) {
        JsonObject f = new JsonObject();
        f.addProperty("id", id);
        f.addProperty("title", title);
        f.addProperty("excode", excode);
        f.addProperty("shows", shows);
        f.addProperty("sorts", fonts.size() + 1);
        f.addProperty("url", "/fonts/" + id + ".7z");
        f.addProperty("img", "");
        f.addProperty("infos", "");
        f.addProperty("views", "/fonts/" + id + ".html");
        fonts.put(id, f);
        fontsVersion++;
    }

    /**
     * Publishes a video series under a container (an overview entry's or a Bible book's id), by a speaker
     * (whose name sorts under letter), with the given number of videos; returns the series id.
     */
    public int addSeries(String container, String title, String speaker, String letter, int count) {
        int id = (int) ids.incrementAndGet();
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("cid", Integer.parseInt(container));
        m.put("title", title);
        m.put("nickname", speaker);
        m.put("letter", letter);
        m.put("summary", title + " / " + speaker);
        m.put("icon", "");
        m.put("cover", "");
        m.put("total", count);
        m.put("sorts", series.size() + 1);
        m.put("tag", 0);
        // the sizes the series comes in (s, m, l), for video and for audio
        m.put("st", "标清");
        m.put("mt", "高清");
        m.put("lt", "超清");
        m.put("ust", "标准音质");
        m.put("umt", "较高音质");
        m.put("ult", "高音质");
        series.add(m);
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            Map<String, Object> v = new LinkedHashMap<>();
            v.put("id", String.valueOf(ids.incrementAndGet()));
            v.put("title", title + " 第" + i + "集");
            v.put("index", String.valueOf(i));
            v.put("vpath", "v" + id);
            v.put("icon", "");
            v.put("len", "00:0" + i + ":00");
            v.put("lenss", 60 * i);
            v.put("sorts", i);
            v.put("playsum", 0);
            v.put("sharesum", 0);
            v.put("shows", "0");
            v.put("sw", 1.0);
            v.put("mw", 2.0);
            v.put("lw", 3.0);
            v.put("usw", 0.5);
            v.put("umw", 0.5);
            v.put("ulw", 0.5);
            list.add(v);
        }
        videos.put(String.valueOf(id), list);
        return id;
    }

    /** A video's play ("0") or share ("1") count as the app reported it. */
    public int videoCount(String videoId, String target) {
        for (List<Map<String, Object>> list : videos.values())
            for (Map<String, Object> v : list)
                if (v.get("id").equals(videoId)) return (Integer) v.get("1".equals(target) ? "sharesum" : "playsum");
        return -1;
    }

    /** The media file of one video at /videos/{id}/{vpath}/{hash}/[audio/]{size}/{video.mp4|audio.mp3}, or null. */
    private byte[] media(String path) {
        String[] p = path.split("/");
        if (p.length < 5) return null;
        for (List<Map<String, Object>> list : videos.values())
            for (Map<String, Object> v : list) {
                if (!v.get("id").equals(p[0]) || !v.get("vpath").equals(p[1])) continue;
                String hash = BackendServer.md5(BackendServer.md5(p[0] + v.get("index") + p[1])).substring(0, 30);
                if (!hash.equals(p[2])) return null;
                return (v.get("title") + " " + String.join("/", java.util.Arrays.copyOfRange(p, 3, p.length))).getBytes(StandardCharsets.UTF_8);
            }
        return null;
    }

    /** Adds an entry to the donation page's function list (sorted by sorts, as the app sorts it). */
    public void addPayLink(String name, String links, int sorts) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", (int) ids.incrementAndGet());
        m.put("name", name);
        m.put("links", links);
        m.put("icon", "");
        m.put("sorts", sorts);
        payLinks.add(m);
    }

    /** Downloads of a font the app reported. */
    public int fontCount(String id) {
        return fontCounts.getOrDefault(id, 0);
    }

    /** A font file as the server keeps it: the font (a copy of DejaVu Sans Mono, data/fonts), in the file the app installs (&lt;id&gt;.ttf). */
    private byte[] fontArchive(String id) throws IOException {
        JsonObject f = fonts.get(id);
        if (f == null) return null;
        SeekableInMemoryByteChannel channel = new SeekableInMemoryByteChannel();
        try (SevenZOutputFile out = new SevenZOutputFile(channel)) {
            SevenZArchiveEntry entry = new SevenZArchiveEntry();
            entry.setName(id + ".ttf");
            entry.setSize(ttf.length);
            out.putArchiveEntry(entry);
            out.write(ttf);
            out.closeArchiveEntry();
            out.finish();
        }
        return java.util.Arrays.copyOf(channel.array(), (int) channel.size());
    }

    static void install(BackendServer s) {
        ResourceRoutes t = new ResourceRoutes();
        BY_SERVER.put(s, t);
        try {
            t.ttf = java.nio.file.Files.readAllBytes(s.dataFile("fonts/DejaVuSansMono.ttf"));
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }

        // ---- fonts: the list (newer than the client's version), the files, the download count ----
        s.route("/system/find/fonts", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("version", t.fontsVersion);
            JsonArray items = new JsonArray();
            synchronized (t.fonts) {
                for (JsonObject f : t.fonts.values()) {
                    JsonObject item = f.deepCopy();
                    item.addProperty("host", r.base);
                    byte[] a = t.fontArchive(f.get("id").getAsString());
                    item.addProperty("size", (a.length + 1023) / 1024 + "KB");
                    items.add(item);
                }
            }
            o.add("item", items);
            return o;
        });
        s.routePrefix("/fonts/", r -> {
            String name = r.path.substring("/fonts/".length());
            if (name.endsWith(".rar")) {
                // the reading-font screen's form: the same font file in a stored RAR archive
                JsonObject f = t.fonts.get(name.substring(0, name.length() - 4));
                return f == null ? Raw.notFound(r.path) : new Raw(200, "application/x-rar-compressed",
                        RarStore.archive(Map.of(f.get("id").getAsString() + ".ttf", t.ttf)));
            }
            byte[] bytes = name.endsWith(".7z") ? t.fontArchive(name.substring(0, name.length() - 3)) : null;
            return bytes != null ? new Raw(200, "application/x-7z-compressed", bytes) : Raw.notFound(r.path);
        });
        // the fonts the reading-font screen leaves out: those published hidden (shows 1)
        s.route("/system/find/hide/fonts", r -> {
            List<String> hidden = new ArrayList<>();
            synchronized (t.fonts) {
                for (JsonObject f : t.fonts.values())
                    if (f.get("shows").getAsInt() == 1) hidden.add(f.get("id").getAsString());
            }
            return hidden;
        });
        // ---- original-language text: /original/<id>.7z?v=<app versionCode>, built from the shipped data ----
        s.routePrefix("/original/", r -> {
            String name = r.path.substring("/original/".length());
            byte[] bytes = name.endsWith(".7z") ? s.archive("original", name.substring(0, name.length() - 3)) : null;
            return bytes != null ? new Raw(200, "application/x-7z-compressed", bytes) : Raw.notFound(r.path);
        });
        // ---- video study: series by container (target 0), speaker (1) or search word (2); a series' videos; counts; files ----
        s.route("/system/video/study/find/items", r -> {
            List<Map<String, Object>> found = new ArrayList<>();
            synchronized (t.series) {
                for (Map<String, Object> m : t.series) {
                    boolean hit = switch (r.intParam("target", 0)) {
                        case 0 -> String.valueOf(m.get("cid")).equals(r.param("id"));
                        case 1 -> m.get("nickname").equals(r.param("key"));
                        default -> !r.param("key").isEmpty() && (((String) m.get("title")).contains(r.param("key")) || ((String) m.get("nickname")).contains(r.param("key")));
                    };
                    if (hit) found.add(m);
                }
            }
            return found;
        });
        s.route("/system/video/study/find/orators", r -> {
            Map<String, Map<String, Object>> speakers = new LinkedHashMap<>();
            synchronized (t.series) {
                for (Map<String, Object> m : t.series) {
                    speakers.computeIfAbsent((String) m.get("nickname"), n -> {
                        Map<String, Object> sp = new LinkedHashMap<>();
                        sp.put("id", speakers.size() + 1);
                        sp.put("nickname", n);
                        sp.put("letter", m.get("letter"));
                        sp.put("icon", "");
                        return sp;
                    });
                }
            }
            return new ArrayList<>(speakers.values());
        });
        s.route("/system/find/video/item", r -> {
            List<Map<String, Object>> list = t.videos.get(r.param("id"));
            return list == null ? List.of() : list;
        });
        s.route("/system/post/video/item/docount", r -> {
            String key = "1".equals(r.param("target")) ? "sharesum" : "playsum";
            for (List<Map<String, Object>> list : t.videos.values())
                for (Map<String, Object> v : list)
                    if (v.get("id").equals(r.param("id"))) {
                        synchronized (v) {
                            v.put(key, (Integer) v.get(key) + 1);
                        }
                        return String.valueOf(v.get(key));
                    }
            return "0";
        });
        s.route("/system/get/shareVideoUrl", r -> r.base);
        s.routePrefix("/videos/", r -> {
            byte[] bytes = t.media(r.path.substring("/videos/".length()));
            return bytes != null ? new Raw(200, r.path.endsWith(".mp3") ? "audio/mpeg" : "video/mp4", bytes) : Raw.notFound(r.path);
        });

        // ---- donation page (on the donate host, which is this server): the page, offering the two
        // mini-programs the app's page client opens, and its function list ----
        s.route("/donate", r -> new Raw(200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>"
                + "<p><a href=\"zhuneiopenservice://openminiprogramwx\">WeChat</a></p>"
                + "<p><a href=\"zhuneiopenservice://openminiprogramzfb\">Alipay</a></p></body></html>").getBytes(StandardCharsets.UTF_8)));
        s.route("/app/find/delinks", r -> {
            if (r.param("appid").isEmpty()) throw new BackendServer.Fail(1001, "appid missing");
            synchronized (t.payLinks) {
                return new ArrayList<>(t.payLinks);
            }
        });

        s.route("/system/post/font/count", r -> {
            if (!t.fonts.containsKey(r.param("id"))) return 0;
            t.fontCounts.merge(r.param("id"), 1, Integer::sum);
            return 1;
        });
    }
}
