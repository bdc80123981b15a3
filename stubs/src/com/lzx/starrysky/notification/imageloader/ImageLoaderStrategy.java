/* Stand-in for the unserved StarrySky audio library: the cover-image loader the app installs. */
package com.lzx.starrysky.notification.imageloader;

import android.content.Context;

public interface ImageLoaderStrategy {
    void loadImage(Context context, String url, ImageLoaderCallBack callBack);
}
