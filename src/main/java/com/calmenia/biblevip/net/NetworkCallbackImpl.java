/*
 * Uses system network callbacks to resume StarrySky playback after a connection drop. onLost
 * records whether audio was playing when the network went away. onAvailable reads that record and,
 * if the playlist is not empty and nothing is playing, posts a "voice_set_change"/"rePlay"
 * MessageEvent on the default EventBus. onCapabilitiesChanged only logs the transport type.
 */
package com.calmenia.biblevip.net;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.lzx.starrysky.StarrySky;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.httplib.utils.Logger;

import org.greenrobot.eventbus.EventBus;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class NetworkCallbackImpl extends ConnectivityManager.NetworkCallback {
    /**
     * Shared state between onLost and onAvailable. It starts false, so an onAvailable with no
     * earlier loss posts nothing. onAvailable does not clear it, so it keeps its value until the
     * next onLost.
     */
    public boolean resumeOnReconnect = false;

    @Override
    public void onAvailable(Network network) {
        super.onAvailable(network);
        Logger.d("lina","网络已连接 ");
        if(StarrySky.with().getPlayList().size()>0){
            if(!StarrySky.with().isPlaying()){
                // The replay event is posted only when the last onLost saw StarrySky.with().isPlaying() true,
                // with().getPlayList() is not empty, and with().isPlaying() is now false.
                if(resumeOnReconnect){
                    // This only posts the event; whichever EventBus subscriber handles this key
                    // and value must restart playback.
                    EventBus.getDefault().post(new MessageEvent("voice_set_change", "rePlay"));
                }
            }
        }
    }
    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        super.onCapabilitiesChanged(network, networkCapabilities);
        // 网络是否已验证可用
        if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
            // wifi是否有效
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                Logger.d("lina","wifi已经连接");
            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                Logger.d("lina","数据流量已经连接");
            } else {
                Logger.d("lina","其他网络");
            }
        }
    }

    @Override
    public void onLost(Network network) {
        super.onLost(network);
        Logger.d("lina","网络已断开");
        // The flag is overwritten on every loss, so only the latest disconnect counts. For
        // example, if playback was paused at that moment, the flag becomes false and no replay
        // follows.
        if(StarrySky.with().isPlaying()){
            resumeOnReconnect = true;
        }else{
            resumeOnReconnect = false;
        }
    }
}
