/*
 * Resizes a WebView inside a FrameLayout when the window's visible height changes. It shrinks the
 * view to the visible height when the drop exceeds a quarter of the remembered full height, and
 * restores the full height otherwise. hide and show add or remove 48dp from that height.
 * getInstance keeps one instance per WebView, and the full height is captured lazily from the view
 * on the first layout, hide or show.
 */
package com.calmenia.biblevip.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.xutils.common.util.DensityUtil;

public class AndroidBug5497Workaround {
    private static AndroidBug5497Workaround INSTANCE;
    private View mChildOfContent;
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;
    private int cacheHeight;
    private boolean isShow = true;

    public AndroidBug5497Workaround(WebView webView) {
        mChildOfContent = webView;
        cacheHeight = 0;
        // The cast requires the WebView's layout params to be FrameLayout.LayoutParams, as given
        // by a FrameLayout parent; any other type throws ClassCastException.
        frameLayoutParams = (FrameLayout.LayoutParams) webView.getLayoutParams();
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    /**
     * A WebView other than the one held is wired up and replaces the held instance. Calls with
     * the same WebView return the existing instance.
     */
    public static AndroidBug5497Workaround getInstance(WebView content) {
        if (INSTANCE == null || INSTANCE.mChildOfContent != content) {
            synchronized (AndroidBug5497Workaround.class) {
                if (INSTANCE == null || INSTANCE.mChildOfContent != content) {
                    INSTANCE = new AndroidBug5497Workaround(content);
                }
            }
        }
        return INSTANCE;
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();

        // Caches the view's full height once; later layouts compare against it, not against the
        // current height.
        if (cacheHeight == 0) {
            cacheHeight = mChildOfContent.getHeight();
        }
        // usableHeightPrevious starts at 0, so the first layout with a non-zero visible height
        // always sets the height.
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = cacheHeight;
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // Example: a cached 2000px and a visible 1200px give an 800px difference, over 500, so
            // the height becomes 1200; a visible 1900px gives 100 and restores 2000.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // keyboard probably just became visible
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                // keyboard probably just became hidden
                frameLayoutParams.height = usableHeightSansKeyboard;
                if (!isShow) {
                    // While hidden, the restored height keeps the extra 48dp that hide added.
                    frameLayoutParams.height = frameLayoutParams.height + DensityUtil.dip2px(48.0F);
                }
            }
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }

    public void hide() {
        if (!isShow) {
            return;
        }
        if (cacheHeight == 0) {
            cacheHeight = mChildOfContent.getHeight();
        }
        isShow = false;
        // Grows from the cached height, not the current one, so a view shrunk by the keyboard also
        // goes to full height plus 48dp.
        frameLayoutParams.height = cacheHeight + DensityUtil.dip2px(48.0F);
        mChildOfContent.requestLayout();
    }

    public void show() {
        if (isShow) {
            return;
        }
        if (cacheHeight == 0) {
            cacheHeight = mChildOfContent.getHeight();
        }
        isShow = true;
        frameLayoutParams.height = cacheHeight;
        mChildOfContent.requestLayout();
    }
}
