/*
 * Blurs an image for Glide by drawing it at quarter size, running three rounds of
 * horizontal-then-vertical box blur over its pixel array, and writing the result back. Equal radii
 * yield the same disk cache key, equality and hash, so Glide can reuse cached results per radius.
 * outWidth and outHeight are not used; the quarter-size bitmap is what gets returned.
 */
package com.calmenia.biblevip.blurTrans;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Glide transformation that blurs an image (box blur of the given radius, three passes, on a
 * quarter-size copy).
 */
public class BlurTransformation extends BitmapTransformation {
    private static final String ID = "com.calmenia.biblevip.blurTrans.BlurTransformation.1";
    private static final int SAMPLING = 4;
    private final int radius;

    public BlurTransformation(int radius) {
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Math.max(1, ...) keeps tiny images from becoming zero-sized; a 1000x800 source gives
        // 250x200, and a 3x3 source gives 1x1.
        int width = Math.max(1, toTransform.getWidth() / SAMPLING);
        int height = Math.max(1, toTransform.getHeight() / SAMPLING);
        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Scaling the canvas by a quarter makes the full-size draw land on the small bitmap, and
        // the filter flag smooths the downsample.
        canvas.scale(1f / SAMPLING, 1f / SAMPLING);
        canvas.drawBitmap(toTransform, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        // The radius shrinks with the image, with a floor of 1: radius 20 gives 5, and radius 3
        // gives 1.
        int r = Math.max(1, radius / SAMPLING);
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Repeating the box blur makes the result approach a Gaussian blur.
        for (int pass = 0; pass < 3; pass++) {
            pixels = boxBlur(pixels, width, height, r, true);
            pixels = boxBlur(pixels, width, height, r, false);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    // 一个方向上的滑动平均
    private static int[] boxBlur(int[] in, int w, int h, int r, boolean horizontal) {
        int[] out = new int[in.length];
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            // The window starts as indices 0..r clipped to the line, so edge pixels average fewer
            // samples: with r = 2, position 0 averages 3 pixels and position 2 averages 5.
            long a = 0, red = 0, g = 0, b = 0;
            int count = 0;
            for (int i = -r; i <= r; i++) {
                if (i >= 0 && i < len) {
                    int p = in[index(line, i, w, horizontal)];
                    a += p >>> 24; red += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
                    count++;
                }
            }
            for (int i = 0; i < len; i++) {
                out[index(line, i, w, horizontal)] = (int) (a / count) << 24 | (int) (red / count) << 16 | (int) (g / count) << 8 | (int) (b / count);
                // After position i is written, the window slides by dropping i-r and adding i+r+1,
                // so each step costs the same whatever the radius.
                int outIdx = i - r;
                int inIdx = i + r + 1;
                if (outIdx >= 0) {
                    int p = in[index(line, outIdx, w, horizontal)];
                    a -= p >>> 24; red -= (p >> 16) & 0xff; g -= (p >> 8) & 0xff; b -= p & 0xff;
                    count--;
                }
                if (inIdx < len) {
                    int p = in[index(line, inIdx, w, horizontal)];
                    a += p >>> 24; red += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
                    count++;
                }
            }
        }
        return out;
    }

    private static int index(int line, int i, int w, boolean horizontal) {
        // Vertical passes use line as the column and i as the row, in row-major order.
        return horizontal ? line * w + i : i * w + line;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + radius).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlurTransformation && ((BlurTransformation) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + radius * 1000;
    }
}
