/* Stand-in for the unserved hzy lib7z (7z extraction on a native library): extracts .7z archives
   from a file or from the app's assets by handing on to Apache commons-compress (SevenZFile, with
   org.tukaani xz for LZMA). Each file appears whole. The callback runs on the caller's thread. */
package com.hzy.lib7z;

import android.content.res.AssetManager;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.apache.commons.compress.utils.SeekableInMemoryByteChannel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.SeekableByteChannel;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;

public final class Z7Extractor {
    public static final int RESULT_OK = 0;
    public static final int ERROR_ARCHIVE_NOT_FOUND = 1;
    public static final int ERROR_EXTRACT = 2;
    public static final int ERROR_OUT_PATH = 3;

    /** Loads a native library by name (the app hands in its own loader). */
    public interface LibLoader {
        void loadLibrary(String libName);
    }

    private Z7Extractor() {
    }

    /** Takes the app's native library loader; extraction here needs no native library. */
    public static void init(LibLoader loader) {
    }

    /** Extracts the archive at filePath into outPath. */
    public static int extractFile(String filePath, String outPath, IExtractCallback callback) {
        File archive = new File(filePath);
        if (!archive.isFile()) {
            if (callback != null) callback.onError(ERROR_ARCHIVE_NOT_FOUND, "File not found: " + filePath);
            return ERROR_ARCHIVE_NOT_FOUND;
        }
        SeekableByteChannel channel;
        try {
            channel = Files.newByteChannel(archive.toPath(), StandardOpenOption.READ);
        } catch (IOException e) {
            if (callback != null) callback.onError(ERROR_ARCHIVE_NOT_FOUND, String.valueOf(e.getMessage()));
            return ERROR_ARCHIVE_NOT_FOUND;
        }
        return extract(channel, outPath, callback);
    }

    /** Extracts the archive at assetPath in the app's assets into outPath. */
    public static int extractAsset(AssetManager assets, String assetPath, String outPath, IExtractCallback callback) {
        byte[] data;
        try (InputStream in = assets.open(assetPath)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            copy(in, bytes);
            data = bytes.toByteArray();
        } catch (IOException e) {
            if (callback != null) callback.onError(ERROR_ARCHIVE_NOT_FOUND, "Asset not found: " + assetPath);
            return ERROR_ARCHIVE_NOT_FOUND;
        }
        return extract(new SeekableInMemoryByteChannel(data), outPath, callback);
    }

    private static int extract(SeekableByteChannel channel, String outPath, IExtractCallback callback) {
        if (callback != null) callback.onStart();
        File outDir = new File(outPath);
        if (!outDir.isDirectory() && !outDir.mkdirs()) {
            closeQuietly(channel);
            if (callback != null) callback.onError(ERROR_OUT_PATH, "Cannot create " + outPath);
            return ERROR_OUT_PATH;
        }
        try (SevenZFile archive = SevenZFile.builder().setSeekableByteChannel(channel).get()) {
            int count = 0;
            for (SevenZArchiveEntry ignored : archive.getEntries()) count++;
            if (callback != null) callback.onGetFileNum(count);
            String outRoot = outDir.getCanonicalPath() + File.separator;
            SevenZArchiveEntry entry;
            while ((entry = archive.getNextEntry()) != null) {
                File target = new File(outDir, entry.getName());
                if (!target.getCanonicalPath().startsWith(outRoot)) {
                    throw new IOException("Entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                File parent = target.getParentFile();
                if (parent != null && !parent.isDirectory()) parent.mkdirs();
                // written under a temporary name and moved into place whole, so a file the app finds is complete
                File part = new File(target.getPath() + ".part");
                try (OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = archive.read(buffer)) > 0) out.write(buffer, 0, n);
                }
                Files.move(part.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                if (callback != null) callback.onProgress(entry.getName(), entry.getSize());
            }
        } catch (IOException | RuntimeException e) {
            closeQuietly(channel);
            if (callback != null) callback.onError(ERROR_EXTRACT, String.valueOf(e.getMessage()));
            return ERROR_EXTRACT;
        }
        if (callback != null) callback.onSucceed();
        return RESULT_OK;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
    }

    private static void closeQuietly(SeekableByteChannel channel) {
        try {
            channel.close();
        } catch (IOException ignored) {
        }
    }
}
