/* Stand-in backend, main-screen paths: the daily verse (today's and the week's), the home carousel, the
 * daily sentences popup, the donation entrance (shown only as the server's own entry says; it takes no
 * payment), a user's favourite mini-apps, and the update package of a published app version. What these
 * answer is published into the server's state (by a test, as an operator would); answers are computed
 * from that state and the request. Paths as in com.calmenia.httplib.api.MainApi. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import stubserver.BackendServer.Fail;
import stubserver.BackendServer.Raw;
import stubserver.BackendServer.User;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class MainRoutes {
    private static final Map<BackendServer, MainRoutes> STATES = Collections.synchronizedMap(new WeakHashMap<>());
    private static final long DAY = 24L * 3600 * 1000;
    private static Font font;

    private final List<JsonObject> verses = Collections.synchronizedList(new ArrayList<>());
    private final List<JsonObject> carousel = Collections.synchronizedList(new ArrayList<>());
    private final List<JsonObject> sentences = Collections.synchronizedList(new ArrayList<>());
    private volatile int sentenceVersion;
    private volatile JsonObject donation;
    private int ids = 100;
    private String host = "";

    private MainRoutes() {
    }

    /** The main-screen state of one server. */
    public static MainRoutes of(BackendServer s) {
        return STATES.get(s);
    }

    /** Publishes a daily verse for today (newest first in the week's list). */
    public synchronized void publishDailyVerse(String content, String link, String book) {
        JsonObject v = new JsonObject();
        v.addProperty("id", ++ids);
        v.addProperty("content", content);
        v.addProperty("link", link);
        v.addProperty("book", book);
        v.addProperty("pubTime", System.currentTimeMillis());
        // the verse's pictures, served below: wide (the image widget, the home tab on its side), tall (the home tab upright, the share card)
        v.addProperty("fimg", host + "/dailyImages/" + ids + ".jpg");
        v.addProperty("wdimg", host + "/dailyImages/" + ids + "w.jpg");
        v.addProperty("nsimg", host + "/dailyImages/" + ids + "w.jpg");
        verses.add(0, v);
    }

    /** Adds a home carousel entry: types 0 = in-app web page, 1 = browser, 2 = mini-program. */
    public synchronized void addCarousel(int types, String links) {
        JsonObject c = new JsonObject();
        c.addProperty("id", ++ids);
        c.addProperty("types", types);
        c.addProperty("links", links);
        c.addProperty("aosgt", 0);
        c.addProperty("aoslt", 0);
        carousel.add(c);
    }

    /** Publishes a daily sentence (a picture with a link); raises the list's version. */
    public synchronized void publishDailySentence(String link) {
        JsonObject d = new JsonObject();
        d.addProperty("id", ++ids);
        d.addProperty("link", link);
        d.addProperty("showp", 1);
        d.addProperty("level", 0);
        d.addProperty("pubTime", String.valueOf(System.currentTimeMillis()));
        sentences.add(d);
        sentenceVersion++;
    }

    /** Opens the donation entrance: shown to app versions in (osgt, oslt) whose reading level reaches level. */
    public void openDonation(String title, int osgt, int oslt, int level) {
        JsonObject o = new JsonObject();
        o.addProperty("shows", 1);
        o.addProperty("stype", 0);
        o.addProperty("title", title);
        o.addProperty("osgt", osgt);
        o.addProperty("oslt", oslt);
        o.addProperty("level", level);
        // the mini-programs the donation page's two links open (the app fills in Aaid and AuidA)
        o.addProperty("miniid", "gh_donate");
        o.addProperty("minipath", "pages/pay?a=Aaid&u=AuidA");
        o.addProperty("minizfb", "alipays://platformapi/startapp?page=pages/pay%3Fa%3DAaid%26u%3DAuidA");
        donation = o;
    }

    /** Adds a mini-app to a user's favourites: type 0 = web page, 1 = WeChat mini-program. */
    @SuppressWarnings("unchecked")
    public synchronized void addFavouriteApp(User u, int type, String name, String links) {
        List<JsonObject> apps = (List<JsonObject>) u.store.computeIfAbsent("favouriteApps", k -> Collections.synchronizedList(new ArrayList<JsonObject>()));
        JsonObject a = new JsonObject();
        a.addProperty("id", ++ids);
        a.addProperty("type", type);
        a.addProperty("name", name);
        a.addProperty("links", links);
        a.addProperty("sorts", apps.size() + 1);
        apps.add(a);
    }

    static void install(BackendServer s) {
        MainRoutes m = new MainRoutes();
        m.host = s.host();
        STATES.put(s, m);
        // a published daily verse's pictures: its words and place on a plain page, in the shapes the home tab sizes them to
        s.routePrefix("/dailyImages/", r -> {
            synchronized (m.verses) {
                for (JsonObject v : m.verses)
                    for (boolean tall : new boolean[] {false, true})
                        if (r.path.equals("/dailyImages/" + v.get("id").getAsInt() + (tall ? "w" : "") + ".jpg"))
                            return new Raw(200, "image/jpeg", picture(v, tall));
            }
            return Raw.notFound(r.path);
        });
        s.route("/dailyScriptures/get", r -> {
            synchronized (m.verses) {
                if (m.verses.isEmpty()) throw new Fail(404, "no daily verse published");
                return m.verses.get(0);
            }
        });
        s.route("/system/dailyScriptures/find/weekly/items", r -> {
            JsonArray week = new JsonArray();
            long since = System.currentTimeMillis() - 7 * DAY;
            synchronized (m.verses) {
                for (JsonObject v : m.verses) if (v.get("pubTime").getAsLong() >= since) week.add(v);
            }
            return week;
        });
        s.route("/system/wd/home/find/carousel", r -> {
            synchronized (m.carousel) {
                JsonArray out = new JsonArray();
                for (JsonObject c : m.carousel) {
                    JsonObject copy = c.deepCopy();
                    copy.addProperty("url", r.base + "/files/carousel/" + c.get("id").getAsInt() + ".png");
                    out.add(copy);
                }
                return out;
            }
        });
        s.route("/system/find/dailySentences", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("version", m.sentenceVersion);
            JsonArray items = new JsonArray();
            // a client already at this version gets no items
            if (r.intParam("version", 0) < m.sentenceVersion) {
                synchronized (m.sentences) {
                    for (JsonObject d : m.sentences) {
                        JsonObject copy = d.deepCopy();
                        copy.addProperty("himg", r.base + "/files/sentence/" + d.get("id").getAsInt() + "h.png");
                        copy.addProperty("wimg", r.base + "/files/sentence/" + d.get("id").getAsInt() + "w.png");
                        items.add(copy);
                    }
                }
            }
            o.add("item", items);
            return o;
        });
        s.route("/app/get/dentrance", r -> {
            JsonObject d = m.donation;
            JsonObject o = d == null ? new JsonObject() : d.deepCopy();
            if (d == null) {
                o.addProperty("shows", 0);
                o.addProperty("stype", 0);
                o.addProperty("level", 0);
            } else {
                o.addProperty("img", r.base + "/files/donation/entrance.png");
                o.addProperty("links", r.base + "/donate");
            }
            o.addProperty("appid", r.param("appId"));
            return o;
        });
        s.route("/favorite/find/recommendAppLink", r -> {
            Object apps = r.requireUser().store.get("favouriteApps");
            return apps == null ? new JsonArray() : apps;
        });
        // the update package of the published version: /files/app/update-<code>.apk
        s.routePrefix("/files/app/", r -> {
            JsonObject v = s.appVersion();
            String name = r.path.substring("/files/app/".length());
            if (v == null || !name.equals("update-" + v.get("code").getAsInt() + ".apk"))
                return Raw.notFound(r.path);
            return new Raw(200, "application/vnd.android.package-archive", apk(v));
        });
    }

    /** A verse's picture, 720 px wide: 0.46 or 1.78 times as tall, as the home tab shows it on its side or upright. */
    private static byte[] picture(JsonObject v, boolean tall) throws IOException {
        int w = 720, h = tall ? 1282 : 331, margin = 48;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(new Color(0xF4EEE2));
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(0x3A3026));
        g.setFont(font().deriveFont(tall ? 36f : 30f));
        FontMetrics fm = g.getFontMetrics();
        // the words wrap at a space where the line has one (else at any character, as Chinese does), the place follows
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (char c : v.get("content").getAsString().toCharArray()) {
            line.append(c);
            if (fm.stringWidth(line.toString()) > w - 2 * margin) {
                int cut = line.lastIndexOf(" ") > 0 ? line.lastIndexOf(" ") + 1 : line.length() - 1;
                lines.add(line.substring(0, cut).trim());
                line.delete(0, cut);
            }
        }
        lines.add(line.toString());
        lines.add("—— " + v.get("link").getAsString());
        // the tall one's top shows above the home tab's menu, under its row of links
        int y = (tall ? 100 : (h - lines.size() * fm.getHeight()) / 2) + fm.getAscent();
        for (int i = 0; i < lines.size(); i++, y += fm.getHeight())
            g.drawString(lines.get(i), i == lines.size() - 1 ? w - margin - fm.stringWidth(lines.get(i)) : margin, y);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    /** Chinese and Latin letters: the Noto Sans CJK that Robolectric's runtime carries on the class path, else the JVM's sans-serif. */
    private static synchronized Font font() throws IOException {
        if (font == null) {
            try (InputStream in = MainRoutes.class.getClassLoader().getResourceAsStream("fonts/NotoSansCJK-Regular.ttc")) {
                font = in == null ? new Font(Font.SANS_SERIF, Font.PLAIN, 1) : Font.createFonts(in)[2]; // [2]: the SC face
            } catch (FontFormatException e) {
                throw new IOException(e);
            }
        }
        return font;
    }

    /** A package named after the published version (a zip holding its version record). */
    private static byte[] apk(JsonObject version) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("version.json"));
            zip.write(version.toString().getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }
}
