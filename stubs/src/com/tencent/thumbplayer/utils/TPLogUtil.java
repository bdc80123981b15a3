/* Stand-in for the unserved Tencent ThumbPlayer: its log switch. Plain: keeps the level. */
package com.tencent.thumbplayer.utils;

public class TPLogUtil {
    private static int printLevel;

    public static void setLogPrintLevel(int level) {
        printLevel = level;
    }
}
