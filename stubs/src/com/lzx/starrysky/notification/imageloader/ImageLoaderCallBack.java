/* Stand-in for the unserved StarrySky audio library: the callback handed to an ImageLoaderStrategy
   (the app only names the type; the stand-in's notification shows no cover image). */
package com.lzx.starrysky.notification.imageloader;

public interface ImageLoaderCallBack {
}
