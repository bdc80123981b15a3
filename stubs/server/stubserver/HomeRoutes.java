/* Stand-in backend, home-area picture paths: the chapters that have pictures (/system/get/movieAndImage and
 * the picture files under /bibleImages/), the share backgrounds (picture libraries, their tags, the daily
 * pictures, small and large) and the picture files under /gallery/; the books' animation videos (their
 * lengths and sizes in movieAndImage, the mp4 files under /bibleMovies/). Paths as in com.calmenia.httplib.api.MainApi
 * and NumSetUtils; fields as the callers read them. What is shown is published into the server's state (by a
 * test, as an operator would); the pictures are small JPEGs drawn from the path asked for. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import stubserver.BackendServer.Raw;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.imageio.ImageIO;

public final class HomeRoutes {
    private static final Map<BackendServer, HomeRoutes> STATES = Collections.synchronizedMap(new WeakHashMap<>());
    /** Chapters per book, Genesis (1) to Revelation (66). */
    private static final int[] CHAPTERS = {50, 40, 27, 36, 34, 24, 21, 4, 31, 24, 22, 25, 29, 36, 10, 13, 10, 42, 150, 31, 12, 8,
            66, 52, 5, 48, 12, 14, 3, 9, 1, 4, 7, 3, 3, 3, 2, 14, 4, 28, 16, 24, 21, 28, 16, 16, 13, 6, 6, 4, 4, 5, 3, 6, 4, 3, 1,
            13, 5, 5, 3, 5, 1, 1, 1, 22};

    /** "b-c" of a chapter with pictures -> how many pictures it has besides the main one. */
    private final Map<String, Integer> chapterPictures = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<Map<String, Object>> libraries = Collections.synchronizedList(new ArrayList<>());
    private final List<Map<String, Object>> tags = Collections.synchronizedList(new ArrayList<>());
    /** Tag id (-1 = the daily pictures) -> picture names. */
    private final Map<Integer, List<String>> tagged = Collections.synchronizedMap(new LinkedHashMap<>());
    private int pictureVersion, libraryVersion, tagVersion, ids = 100;
    /** Book id -> its animation video (the mp4's bytes) and its length as published ("mm:ss"). */
    private final Map<Integer, byte[]> movies = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<Integer, String> movieLengths = Collections.synchronizedMap(new LinkedHashMap<>());

    private HomeRoutes() {
    }

    /** The home pictures of one server. */
    public static HomeRoutes of(BackendServer s) {
        return STATES.get(s);
    }

    /** Gives a chapter its picture and extra more pictures. */
    public synchronized void addChapterPictures(int book, int chapter, int extra) {
        chapterPictures.put(book + "-" + chapter, extra);
        pictureVersion++;
    }

    /** Publishes a book's animation video (the mp4 file's bytes and its playing length). */
    public synchronized void addMovie(int book, byte[] mp4, String length) {
        movies.put(book, mp4);
        movieLengths.put(book, length);
        pictureVersion++;
    }

    /** A file size as the video list shows it, e.g. "1.5M" or "12K". */
    static String size(long bytes) {
        return bytes >= 1024 * 1024 ? String.format(java.util.Locale.ROOT, "%.1fM", bytes / 1048576.0) : Math.max(1, (bytes + 1023) / 1024) + "K";
    }

    /** Publishes a picture library of count pictures; returns its id. */
    public synchronized int addLibrary(String name, int count) {
        int id = ++ids;
        List<String> images = new ArrayList<>();
        for (int i = 1; i <= count; i++) images.add(id + "-" + i);
        Map<String, Object> lib = new LinkedHashMap<>();
        lib.put("id", id);
        lib.put("libName", name);
        lib.put("level", 0);
        lib.put("images", images);
        libraries.add(lib);
        libraryVersion++;
        return id;
    }

    /** Publishes a tag (named in Chinese) with count pictures, or count daily pictures for tag -1; returns the tag id. */
    public synchronized int addTag(String name, int count) {
        int id = name == null ? -1 : ++ids;
        List<String> pictures = tagged.computeIfAbsent(id, k -> Collections.synchronizedList(new ArrayList<>()));
        for (int i = pictures.size() + 1, end = pictures.size() + count; i <= end; i++) pictures.add("t" + id + "-" + i);
        if (name != null) {
            Map<String, Object> tag = new LinkedHashMap<>();
            tag.put("id", id);
            tag.put("iso", Map.of("CN", name));
            tag.put("sorts", tags.size() + 1);
            tags.add(tag);
            tagVersion++;
        }
        return id;
    }

    static void install(BackendServer s) {
        HomeRoutes h = new HomeRoutes();
        STATES.put(s, h);

        // ---- chapter pictures: "images" names the chapters WITHOUT pictures, "movies" the books without an intro video ----
        s.route("/system/get/movieAndImage", r -> {
            synchronized (h) {
                JsonArray without = new JsonArray();
                JsonArray noVideo = new JsonArray();
                JsonArray moviesInfo = new JsonArray();
                for (int b = 1; b <= CHAPTERS.length; b++) {
                    // moviesInfo has one entry per book (the video list reads it by book index)
                    byte[] movie = h.movies.get(b);
                    JsonObject m = new JsonObject();
                    m.addProperty("id", b);
                    m.addProperty("len", movie == null ? "" : h.movieLengths.get(b));
                    m.addProperty("size", movie == null ? "" : size(movie.length));
                    moviesInfo.add(m);
                    if (movie == null) noVideo.add(b + "-0");
                    for (int c = 1; c <= CHAPTERS[b - 1]; c++) if (!h.chapterPictures.containsKey(b + "-" + c)) without.add(b + "-" + c);
                }
                JsonObject info = new JsonObject();
                h.chapterPictures.forEach((k, n) -> {
                    if (n > 0) info.addProperty("key_" + k.replace('-', '_'), n);
                });
                JsonObject o = new JsonObject();
                o.addProperty("id", "1");
                o.addProperty("version", h.pictureVersion);
                o.addProperty("images", without.toString());
                o.addProperty("imagesInfo", info.toString());
                o.addProperty("movies", noVideo.toString());
                o.addProperty("moviesInfo", moviesInfo.toString());
                return o;
            }
        });
        // /bibleImages/<b>/<md5(md5("bibleimages<b>-<c>"))>.jpg and /bibleImages/<b>/large/<b>-<c>-<n>.jpg
        s.routePrefix("/bibleImages/", r -> {
            String[] parts = r.path.substring("/bibleImages/".length()).split("/");
            synchronized (h.chapterPictures) {
                for (Map.Entry<String, Integer> e : h.chapterPictures.entrySet()) {
                    String[] bc = e.getKey().split("-");
                    if (!parts[0].equals(bc[0])) continue;
                    if (parts.length == 2 && parts[1].equals(BackendServer.md5(BackendServer.md5("bibleimages" + e.getKey())) + ".jpg")) return jpeg(r.path);
                    for (int n = 1; n <= e.getValue(); n++) {
                        if (parts.length == 3 && parts[1].equals("large") && parts[2].equals(e.getKey() + "-" + n + ".jpg")) return jpeg(r.path);
                    }
                }
            }
            return Raw.notFound(r.path);
        });

        // /bibleMovies/<b>/<md5(md5("(biblemovies"+b))>.mp4: a published book video
        s.routePrefix("/bibleMovies/", r -> {
            String[] parts = r.path.substring("/bibleMovies/".length()).split("/");
            try {
                int b = Integer.parseInt(parts[0]);
                byte[] movie = h.movies.get(b);
                if (movie != null && parts.length == 2 && parts[1].equals(BackendServer.md5(BackendServer.md5("(biblemovies" + b)) + ".mp4"))
                    return new Raw(200, "video/mp4", movie);
            } catch (NumberFormatException ignored) {
            }
            return Raw.notFound(r.path);
        });

        // ---- share backgrounds ----
        s.route("/system/get/pictureLibrary", r -> {
            synchronized (h) {
                JsonArray items = new JsonArray();
                for (Map<String, Object> lib : h.libraries) {
                    JsonObject o = new JsonObject();
                    o.addProperty("libName", (String) lib.get("libName"));
                    o.addProperty("level", (Integer) lib.get("level"));
                    @SuppressWarnings("unchecked") List<String> names = (List<String>) lib.get("images");
                    JsonArray images = new JsonArray();
                    long id = 0;
                    for (String name : names) {
                        JsonObject img = new JsonObject();
                        img.addProperty("id", ++id);
                        img.addProperty("url", r.base + "/gallery/" + name + ".jpg");
                        images.add(img);
                    }
                    o.addProperty("count", names.size());
                    o.addProperty("iconUrl", names.isEmpty() ? "" : r.base + "/gallery/" + names.get(0) + ".jpg");
                    o.addProperty("iconw", 200);
                    o.addProperty("iconh", 130);
                    o.add("images", images);
                    items.add(o);
                }
                JsonObject o = new JsonObject();
                o.addProperty("version", h.libraryVersion);
                o.add("item", items);
                return o;
            }
        });
        s.route("/system/get/pictureLibrary/tags", r -> {
            synchronized (h) {
                Map<String, Object> o = new LinkedHashMap<>();
                o.put("version", h.tagVersion);
                o.put("item", new ArrayList<>(h.tags));
                return o;
            }
        });
        s.route("/dailyScriptures/get/size", r -> (long) h.tagged.getOrDefault(-1, List.of()).size());
        BackendServer.Route page = r -> {
            List<String> all = h.tagged.getOrDefault(r.intParam("id", -1), List.of());
            int start = Math.max(0, r.intParam("start", 0));
            int end = Math.min(all.size(), start + Math.max(0, r.intParam("rowSize", 30)));
            List<String> urls = new ArrayList<>();
            String size = r.path.endsWith("limg") ? "small" : "large";
            for (int i = start; i < end; i++) urls.add(r.base + "/gallery/" + size + "/" + all.get(i) + ".jpg");
            return urls;
        };
        s.route("/dailyScriptures/find/small/limg", page);
        s.route("/dailyScriptures/find/large/nimg", page);
        s.routePrefix("/gallery/", r -> {
            String name = r.path.substring(r.path.lastIndexOf('/') + 1).replace(".jpg", "");
            synchronized (h) {
                for (Map<String, Object> lib : h.libraries) if (((List<?>) lib.get("images")).contains(name)) return jpeg(r.path);
                for (List<String> pictures : h.tagged.values()) if (pictures.contains(name)) return jpeg(r.path);
            }
            return Raw.notFound(r.path);
        });
    }

    /** A small JPEG in one colour taken from the path, so each picture differs. */
    private static Raw jpeg(String path) throws IOException {
        BufferedImage img = new BufferedImage(40, 26, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(path.hashCode() & 0xffffff).getRGB();
        for (int y = 0; y < img.getHeight(); y++) for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return new Raw(200, "image/jpeg", out.toByteArray());
    }
}
