/* Stand-in for the unserved MNMLKitScanner (camera barcode scanner on ML Kit): shows the barcodes
   found over the frame, to pick one. Plain: keeps them and draws nothing; a tap tells the listener
   to go back to scanning, a tap on a code's point (pick) hands its content to the listener. */
package com.maning.mlkitscanner.scan.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.mlkit.vision.barcode.Barcode;
import com.maning.mlkitscanner.scan.model.MNScanConfig;

import java.util.ArrayList;
import java.util.List;

public class ScanResultPointView extends FrameLayout {

    public interface OnResultPointClickListener {
        /** A barcode picked, with its content. */
        void onPointClick(String content);

        /** Back to scanning. */
        void onCancel();
    }

    private OnResultPointClickListener listener;
    private MNScanConfig scanConfig;
    private final List<Barcode> barcodes = new ArrayList<>();
    private Bitmap frame;

    public ScanResultPointView(Context context) {
        this(context, null);
    }

    public ScanResultPointView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            if (listener != null) listener.onCancel();
        });
    }

    public void setScanConfig(MNScanConfig config) {
        scanConfig = config;
    }

    public void setOnResultPointClickListener(OnResultPointClickListener listener) {
        this.listener = listener;
    }

    /** Clears the barcodes shown. */
    public void removeAllPoints() {
        barcodes.clear();
        frame = null;
    }

    /** A tap on the point of a shown code: its content goes to the listener. */
    public void pick(String content) {
        if (listener != null) listener.onPointClick(content);
    }

    /** Shows the barcodes found in a frame. */
    public void setDatas(List<Barcode> found, Bitmap bitmap) {
        barcodes.clear();
        if (found != null) barcodes.addAll(found);
        frame = bitmap;
    }
}
