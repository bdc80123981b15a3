/* Stand-in for the unserved ImageWatcher library: only its image-loading contract, which the
   project's GlideLoader implements: Loader.load fetches the image at a Uri and reports through
   LoadCallback (onResourceReady(drawable) when it is ready). */
package byc.imagewatcher;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

public final class ImageWatcher {
    private ImageWatcher() {
    }

    public interface Loader {
        void load(Context context, Uri uri, LoadCallback loadCallback);
    }

    public interface LoadCallback {
        /** The image is ready. */
        void onResourceReady(Drawable drawable);

        void onLoadFailed(Drawable errorDrawable);

        void onLoadStarted(Drawable placeholderDrawable);
    }
}
