/* Stand-in for the unserved Tencent LiteAV player SDK: the on-demand player handed to the
   ISuperPlayerListener callbacks. Plain: no video engine, it never plays. */
package com.tencent.rtmp;

public class TXVodPlayer {
    public boolean isPlaying() {
        return false;
    }
}
