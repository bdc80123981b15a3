/* Stand-in for the unserved MNMLKitScanner (camera barcode scanner on ML Kit): the scan screen's
   settings, passed as an Intent extra. */
package com.maning.mlkitscanner.scan.model;

import java.io.Serializable;

public class MNScanConfig implements Serializable {
    /** The scan screen's custom-view callback, held while the screen is up (the app clears it). */
    public static Object mCustomViewBindCallback;

    private final boolean lightStatusBar;
    private final String statusBarColor;
    private final int exitAnim;

    private MNScanConfig(Builder builder) {
        lightStatusBar = builder.lightStatusBar;
        statusBarColor = builder.statusBarColor;
        exitAnim = builder.exitAnim;
    }

    /** Exit animation of the scan screen (0: the default). */
    public int getActivityExitAnime() {
        return exitAnim;
    }

    /** Colour of the status bar, "#AARRGGBB". */
    public String getStatusBarColor() {
        return statusBarColor;
    }

    /** Whether the status bar is light (dark icons). */
    public boolean isStatusBarDarkMode() {
        return lightStatusBar;
    }

    public static class Builder {
        private boolean lightStatusBar;
        private String statusBarColor = "#00000000";
        private int exitAnim;

        /** Builds the config. */
        public MNScanConfig builder() {
            return new MNScanConfig(this);
        }
    }
}
