/* Stand-in for the unserved MNMLKitScanner (camera barcode scanner on ML Kit): the frame drawn over
   the camera picture. Plain: draws nothing. */
package com.maning.mlkitscanner.scan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.maning.mlkitscanner.scan.model.MNScanConfig;

public class ViewfinderView extends View {
    private MNScanConfig scanConfig;

    public ViewfinderView(Context context) {
        super(context);
    }

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScanConfig(MNScanConfig config) {
        scanConfig = config;
    }

    /** Stops drawing (the screen is closing). */
    public void destroyView() {
        scanConfig = null;
    }
}
