/*
 * Sets Glide's memory cache, bitmap pool and disk cache sizes. It also turns off manifest module
 * discovery so that only these options apply.
 */
package com.calmenia.biblevip.utils;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.AppGlideModule;

public class CustomCachingGlideModule extends AppGlideModule {
    private static final float MEMORY_CACHE_RATIO = 2.0f;
    /**
     * 500 MiB, which is 524,288,000 bytes, kept in the app's internal cache directory.
     */
    private static final int DISK_CACHE_SIZE = 500 * 1024 * 1024;

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // 计算缓存大小并应用
        MemorySizeCalculator calculator = new MemorySizeCalculator.Builder(context)
                .setMemoryCacheScreens(MEMORY_CACHE_RATIO)
                .build();

        // Replaced below by the 1.2× cache; the size in effect is the later one.
        builder.setMemoryCache(new LruResourceCache(calculator.getMemoryCacheSize()));

        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, DISK_CACHE_SIZE));

        // Both sizes are raised by 20% over the calculated values. Example: a calculated 40 MB
        // memory cache becomes 48 MB.
        int customMemoryCacheSize = (int) (calculator.getMemoryCacheSize() * 1.2);
        int customBitmapPoolSize = (int) (calculator.getBitmapPoolSize() * 1.2);

        builder.setMemoryCache(new LruResourceCache(customMemoryCacheSize));
        builder.setBitmapPool(new LruBitmapPool(customBitmapPoolSize));
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
