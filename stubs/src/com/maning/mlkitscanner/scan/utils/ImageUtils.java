/* Stand-in for the unserved MNMLKitScanner (camera barcode scanner on ML Kit): loads a picked image
   as a Bitmap (null when it cannot be read). */
package com.maning.mlkitscanner.scan.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

    public static Bitmap getBitmap(Context context, Uri uri) {
        if (uri == null) return null;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            return null;
        }
    }
}
