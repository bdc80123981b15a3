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
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class ResourceRoutes {
    private static final Map<BackendServer, ResourceRoutes> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());

    private final Map<String, JsonObject> fonts = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, Integer> fontCounts = new ConcurrentHashMap<>();
    private volatile int fontsVersion = 0;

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

    /** Downloads of a font the app reported. */
    public int fontCount(String id) {
        return fontCounts.getOrDefault(id, 0);
    }

    /** A font file as the server keeps it: the font's own record, in the file the app installs (&lt;id&gt;.ttf). */
    private byte[] fontArchive(String id) throws IOException {
        JsonObject f = fonts.get(id);
        if (f == null) return null;
        byte[] ttf = f.toString().getBytes(StandardCharsets.UTF_8);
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
            byte[] bytes = name.endsWith(".7z") ? t.fontArchive(name.substring(0, name.length() - 3)) : null;
            return bytes != null ? new Raw(200, "application/x-7z-compressed", bytes) : Raw.notFound(r.path);
        });
        // ---- original-language text: /original/<id>.7z?v=<app versionCode>, built from the shipped data ----
        s.routePrefix("/original/", r -> {
            String name = r.path.substring("/original/".length());
            byte[] bytes = name.endsWith(".7z") ? s.archive("original", name.substring(0, name.length() - 3)) : null;
            return bytes != null ? new Raw(200, "application/x-7z-compressed", bytes) : Raw.notFound(r.path);
        });
        s.route("/system/post/font/count", r -> {
            if (!t.fonts.containsKey(r.p("id"))) return 0;
            t.fontCounts.merge(r.p("id"), 1, Integer::sum);
            return 1;
        });
    }
}
