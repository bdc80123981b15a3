/* Stand-in for the unserved MNMLKitScanner (camera barcode scanner on ML Kit): told of the barcodes
   found in a camera frame. */
package com.maning.mlkitscanner.scan.callback;

import android.graphics.Bitmap;

import com.google.mlkit.vision.barcode.Barcode;

import java.util.List;

public interface OnCameraAnalyserCallback {
    void onSuccess(Bitmap bitmap, List<Barcode> barcodes);
}
