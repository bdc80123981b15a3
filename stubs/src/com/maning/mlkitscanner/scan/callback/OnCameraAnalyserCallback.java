/* Stand-in for the unserved MNMLKitScanner (camera barcode scanner on ML Kit): told of the barcodes
   found in a camera frame. The app implements it under the short name a() only. */
package com.maning.mlkitscanner.scan.callback;

import android.graphics.Bitmap;

import com.google.mlkit.vision.barcode.Barcode;

import java.util.List;

public interface OnCameraAnalyserCallback {
    void a(Bitmap bitmap, List<Barcode> barcodes);
}
