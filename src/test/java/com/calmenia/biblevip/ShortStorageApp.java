package com.calmenia.biblevip;

/** The app as installed on a phone, whose storage path is short (see AppDriver). */
public class ShortStorageApp extends MyApp {
    private static java.nio.file.Path storage;

    @Override
    public void onCreate() {
        try {
            if (storage == null) storage = java.nio.file.Files.createTempDirectory("ext");
            java.lang.reflect.Field dir = org.robolectric.shadows.ShadowEnvironment.class.getDeclaredField("EXTERNAL_FILES_DIR");
            dir.setAccessible(true);
            dir.set(null, storage);
        } catch (java.io.IOException | ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        super.onCreate();
    }
}
