/* Stand-in for the unserved StarrySky audio library: the player's event listener. The app
   implements it under the short name a(PlaybackStage) only, so that is the one name here. */
package com.lzx.starrysky;

import com.lzx.starrysky.manager.PlaybackStage;

public interface OnPlayerEventListener {
    /** Called on the main thread at every stage change of the player. */
    void a(PlaybackStage stage);
}
