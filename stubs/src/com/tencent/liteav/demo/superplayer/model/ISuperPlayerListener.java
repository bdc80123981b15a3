/* Stand-in for the unserved Tencent LiteAV super player kit (demo module): the player's engine
   events. The plain stand-in player sends none. */
package com.tencent.liteav.demo.superplayer.model;

import android.os.Bundle;

import com.tencent.rtmp.TXVodPlayer;

public interface ISuperPlayerListener {
    void onLivePlayEvent(int event, Bundle param);

    void onLiveNetStatus(Bundle status);

    void onVodNetStatus(TXVodPlayer player, Bundle status);

    void onVodPlayEvent(TXVodPlayer player, int event, Bundle param);
}
