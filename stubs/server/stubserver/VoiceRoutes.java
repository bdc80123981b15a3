/* Stand-in backend, audio paths: the voice (audio Bible) list and its version, each voice's catalog (books and
 * chapters), the verse-audio list, and the chapter audio files on the server (a short WAV tone made here).
 * Paths as in com.calmenia.httplib.api.MainApi; audio file paths as DownloadUtils.getMusicUrl builds them
 * (/audios/<md5 aid>/<book>/<...>/<chapter>.mp3). What the lists hold is published into the server's state. */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class VoiceRoutes {
    private static final Map<BackendServer, VoiceRoutes> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());

    private final BackendServer server;
    private final List<Map<String, Object>> voices = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, List<Map<String, Object>>> catalogs = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<Map<String, Object>> hotKeys = Collections.synchronizedList(new ArrayList<>());
    private final AtomicLong version = new AtomicLong(0);
    private final AtomicLong audioRequests = new AtomicLong();

    private VoiceRoutes(BackendServer server) {
        this.server = server;
    }

    /** The audio state of one server. */
    public static VoiceRoutes of(BackendServer s) {
        return BY_SERVER.get(s);
    }

    /** The audio id of a published voice, or null. */
    public String aidOf(String voiceId) {
        synchronized (voices) {
            for (Map<String, Object> v : voices) if (voiceId.equals(v.get("id"))) return (String) v.get("aid");
        }
        return null;
    }

    /**
     * Publishes a voice of a Bible (tid) in a language (iso) whose catalog lists the 66 books in canon order (the app
     * takes a book's id as its position plus one), named as that Bible names them (by number for a Bible this server
     * doesn't hold), the given book with chapters 1..chapters and the others with none;
     * the list version rises. Returns the voice's id.
     */
    public String publishVoice(String name, String tid, String iso, int book, int chapters) {
        long v = version.incrementAndGet();
        String id = "v" + v;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("aid", "a" + v);
        m.put("tid", tid);
        // the Bible's names as the server's Bible item gives them (its id for a Bible this server doesn't hold)
        com.google.gson.JsonObject bible = server.item("bible", tid);
        m.put("tn", bible != null ? bible.get("name").getAsString() : tid);
        m.put("tnm", bible != null ? bible.get("nameMin").getAsString() : tid);
        m.put("iso", iso);
        m.put("langs", iso);
        m.put("sorts", voices.size() + 1);
        m.put("aname", name);
        m.put("anamem", name);
        m.put("summary", "");
        m.put("icon", server.host() + "/files/img/" + id + ".png");
        m.put("hasPeo", 1);
        m.put("hasSummary", 0);
        m.put("version", v);
        m.put("catalogVersion", v);
        m.put("shows", 0);
        voices.add(m);
        List<Map<String, Object>> books = new ArrayList<>();
        Map<Integer, String[]> names = bookNames(tid);
        for (int k = 1; k <= 66; k++) {
            List<Map<String, Object>> cs = new ArrayList<>();
            for (int c = 1; k == book && c <= chapters; c++) {
                Map<String, Object> ch = new LinkedHashMap<>();
                ch.put("id", c);
                ch.put("ft", 3);
                ch.put("fs", "");
                ch.put("verse", 3);
                cs.add(ch);
            }
            Map<String, Object> b = new LinkedHashMap<>();
            b.put("id", k);
            b.put("n", names.containsKey(k) ? names.get(k)[0] : "" + k);
            b.put("m", names.containsKey(k) ? names.get(k)[1] : "" + k);
            b.put("cs", cs);
            books.add(b);
        }
        catalogs.put(id, books);
        return id;
    }

    /** Book id -> {name, short name} as the book table of a Bible this server holds names them (none for another tid). */
    private Map<Integer, String[]> bookNames(String tid) {
        Map<Integer, String[]> names = new LinkedHashMap<>();
        java.nio.file.Path db = server.dbFile("bible", tid);
        if (server.item("bible", tid) == null || !java.nio.file.Files.exists(db)) return names;
        try (android.database.sqlite.SQLiteDatabase d = android.database.sqlite.SQLiteDatabase.openDatabase(db.toString(), null, android.database.sqlite.SQLiteDatabase.OPEN_READONLY);
             android.database.Cursor c = d.rawQuery("select id, name, name_min from bible_catalog", null)) {
            while (c.moveToNext()) names.put(c.getInt(0), new String[]{c.getString(1), c.getString(2)});
        }
        return names;
    }

    /** Marks a Bible of the server's catalog as one with audio (its readers' voice mode): a new list version. */
    public void bibleAudio(String tid) {
        synchronized (server.catalog()) {
            server.item("bible", tid).addProperty("audios", 1);
            server.catalog().addProperty("bibleVersion", server.catalog().get("bibleVersion").getAsInt() + 1);
        }
    }

    /** Publishes a hot search keyword for the voices of one language (iso). */
    public void publishHotKeyword(String iso, String key) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", hotKeys.size() + 1);
        m.put("iso", iso);
        m.put("key", key);
        m.put("sorts", hotKeys.size() + 1);
        hotKeys.add(m);
    }

    /** How many chapter audio files the app fetched. */
    public long audioRequests() {
        return audioRequests.get();
    }

    static void install(BackendServer s) {
        VoiceRoutes t = new VoiceRoutes(s);
        BY_SERVER.put(s, t);

        // ---- voice list: everything when the app's version is older than the server's ----
        s.route("/system/get/audios/items", r -> {
            Map<String, Object> m = new LinkedHashMap<>();
            synchronized (t.voices) {
                m.put("version", t.version.get());
                m.put("item", r.intParam("version", -1) >= t.version.get() ? List.of() : new ArrayList<>(t.voices));
            }
            return m;
        });
        // ---- verse audio: the same voices, for the verse player ----
        s.route("/system/get/audios/verse/items", r -> {
            Map<String, Object> m = new LinkedHashMap<>();
            List<Map<String, Object>> items = new ArrayList<>();
            synchronized (t.voices) {
                for (Map<String, Object> v : t.voices) {
                    Map<String, Object> i = new LinkedHashMap<>(v);
                    i.put("index", "" + v.get("sorts"));
                    // the books this voice has no audio for: those whose chapter list in its catalog is empty
                    List<Object> nbooks = new ArrayList<>();
                    for (Map<String, Object> b : t.catalogs.get(v.get("id"))) if (((List<?>) b.get("cs")).isEmpty()) nbooks.add(b.get("id"));
                    i.put("nbooks", nbooks);
                    items.add(i);
                }
            }
            m.put("version", t.version.get());
            m.put("item", r.intParam("version", -1) >= t.version.get() ? List.of() : items);
            return m;
        });
        // ---- one voice's catalog ----
        s.route("/system/get/audios/catalog", r -> {
            List<Map<String, Object>> body = t.catalogs.get(r.param("id"));
            if (body == null) throw new BackendServer.Fail(404, "no such voice");
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", r.param("id"));
            m.put("body", body);
            m.put("versions", t.version.get());
            return m;
        });
        // ---- hot search keywords of the asked language ----
        s.route("/system/get/audios/search/keywords", r -> {
            List<Map<String, Object>> keys = new ArrayList<>();
            synchronized (t.hotKeys) {
                for (Map<String, Object> k : t.hotKeys) if (k.get("iso").equals(r.param("iso"))) keys.add(k);
            }
            return keys;
        });
        // ---- chapter audio files ----
        s.routePrefix("/audios/", r -> {
            // a voice's follow text: /audios/<md5 aid>/subtitle/<aid>.7z, the server's subtitle data of that voice packed as <aid>.db
            if (r.path.contains("/subtitle/") && r.path.endsWith(".7z")) {
                String aid = r.path.substring(r.path.lastIndexOf('/') + 1, r.path.length() - 3);
                boolean known = false;
                synchronized (t.voices) {
                    for (Map<String, Object> v : t.voices) known |= aid.equals(v.get("aid"));
                }
                java.nio.file.Path db = s.dataFile("voice/" + aid + ".db");
                if (!known || !java.nio.file.Files.exists(db)) return BackendServer.Raw.notFound(r.path);
                return new BackendServer.Raw(200, "application/x-7z-compressed", sevenZ(aid + ".db", java.nio.file.Files.readAllBytes(db)));
            }
            t.audioRequests.incrementAndGet();
            return new BackendServer.Raw(200, "audio/wav", tone());
        });
    }

    /** One file packed as a .7z archive. */
    static byte[] sevenZ(String name, byte[] content) throws java.io.IOException {
        org.apache.commons.compress.utils.SeekableInMemoryByteChannel channel = new org.apache.commons.compress.utils.SeekableInMemoryByteChannel();
        try (org.apache.commons.compress.archivers.sevenz.SevenZOutputFile out = new org.apache.commons.compress.archivers.sevenz.SevenZOutputFile(channel)) {
            org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry entry = new org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry();
            entry.setName(name);
            entry.setSize(content.length);
            out.putArchiveEntry(entry);
            out.write(content);
            out.closeArchiveEntry();
            out.finish();
        }
        return java.util.Arrays.copyOf(channel.array(), (int) channel.size());
    }

    /** A quarter-second 440 Hz tone, 8 kHz mono 16-bit PCM WAV. */
    static byte[] tone() {
        int rate = 8000, n = rate / 4;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int data = n * 2;
        writeAscii(out, "RIFF");
        writeInt(out, 36 + data, 4);
        writeAscii(out, "WAVEfmt ");
        writeInt(out, 16, 4);
        writeInt(out, 1, 2);
        writeInt(out, 1, 2);
        writeInt(out, rate, 4);
        writeInt(out, rate * 2, 4);
        writeInt(out, 2, 2);
        writeInt(out, 16, 2);
        writeAscii(out, "data");
        writeInt(out, data, 4);
        for (int i = 0; i < n; i++) {
            writeInt(out, (int) (8000 * Math.sin(2 * Math.PI * 440 * i / rate)), 2);
        }
        return out.toByteArray();
    }

    private static void writeAscii(ByteArrayOutputStream out, String s) {
        for (char c : s.toCharArray()) out.write(c);
    }

    private static void writeInt(ByteArrayOutputStream out, int v, int bytes) {
        for (int i = 0; i < bytes; i++) out.write((v >> (8 * i)) & 0xff);
    }
}
