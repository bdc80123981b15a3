/* Stand-in for the unserved MNMLKitScanner (camera barcode scanner on ML Kit): the camera of the
   scan screen. Plain: no camera runs here, so no frame is analysed and the light stays off; a picked
   image is still decoded by the served ML Kit scanner that getBarcodeAnalyser().getBarcodeScanner()
   hands out. */
package com.maning.mlkitscanner.scan.camera;

import android.content.Context;
import android.view.View;

import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.maning.mlkitscanner.scan.callback.OnCameraAnalyserCallback;
import com.maning.mlkitscanner.scan.model.MNScanConfig;

public class CameraManager {
    private final Context context;
    private final View previewView;
    private MNScanConfig scanConfig;
    private OnCameraAnalyserCallback analyserCallback;
    private boolean analyze = true;
    private boolean started;
    private boolean lightOn;
    private Analyser analyser;

    /** The frame analyser, with its barcode scanner. */
    public static class Analyser {
        private BarcodeScanner scanner;

        public BarcodeScanner getBarcodeScanner() {
            if (scanner == null) scanner = BarcodeScanning.getClient();
            return scanner;
        }
    }

    private CameraManager(Context context, View previewView) {
        this.context = context;
        this.previewView = previewView;
    }

    /** The camera for this screen, shown in previewView (an androidx.camera.view.PreviewView). */
    public static CameraManager getInstance(Context context, View previewView) {
        return new CameraManager(context, previewView);
    }

    /** Scan settings. */
    public void setScanConfig(MNScanConfig config) {
        scanConfig = config;
    }

    /** Told of the barcodes found in frames. */
    public void setOnCameraAnalyserCallback(OnCameraAnalyserCallback callback) {
        analyserCallback = callback;
    }

    /** Starts the camera. */
    public void startCamera() {
        started = true;
    }

    /** Releases the camera. */
    public void releaseCamera() {
        started = false;
        lightOn = false;
    }

    /** Frames analysed (true) or not. */
    public void setAnalyze(boolean analyze) {
        this.analyze = analyze;
    }

    /** Light on. */
    public void openLight() {
        lightOn = started;
    }

    /** Light off. */
    public void closeLight() {
        lightOn = false;
    }

    public Analyser getBarcodeAnalyser() {
        if (analyser == null) analyser = new Analyser();
        return analyser;
    }
}
