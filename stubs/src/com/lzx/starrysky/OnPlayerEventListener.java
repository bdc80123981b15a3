/* Stand-in for the unserved StarrySky audio library: the player's event listener. */
package com.lzx.starrysky;

import com.lzx.starrysky.manager.PlaybackStage;

public interface OnPlayerEventListener {
    /** Called on the main thread at every stage change of the player. */
    void onPlaybackStageChange(PlaybackStage stage);
}
