/* Stand-in for the unserved MNMLKitScanner (camera barcode scanner on ML Kit): the menu of the scan
   screen (photo, light, close). Plain: an empty bar; the app's own buttons do the work. */
package com.maning.mlkitscanner.scan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.maning.mlkitscanner.scan.model.MNScanConfig;

public class ScanActionMenuView extends FrameLayout {

    public interface OnScanActionMenuListener {
        /** Pick a photo. */
        void onPhoto();

        /** Light on/off. */
        void onLight();

        void onClose();
    }

    private OnScanActionMenuListener listener;
    private MNScanConfig scanConfig;
    private boolean lightOn;

    public ScanActionMenuView(Context context) {
        super(context);
    }

    public ScanActionMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScanActionMenuListener(OnScanActionMenuListener listener) {
        this.listener = listener;
    }

    /** Settings, and the custom-view callback (MNScanConfig.mCustomViewBindCallback). */
    public void setScanConfig(MNScanConfig config, Object customViewCallback) {
        scanConfig = config;
    }

    /** Shows the light as on. */
    public void openLight() {
        lightOn = true;
    }

    /** Shows the light as off. */
    public void closeLight() {
        lightOn = false;
    }
}
