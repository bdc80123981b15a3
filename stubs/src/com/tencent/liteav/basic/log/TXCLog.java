/* Stand-in for the unserved Tencent LiteAV player SDK: its log switch. Plain: keeps the level. */
package com.tencent.liteav.basic.log;

public class TXCLog {
    private static int level;

    public static void setLevel(int logLevel) {
        level = logLevel;
    }
}
