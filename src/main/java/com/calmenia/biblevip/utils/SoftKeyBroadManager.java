/*
 * Detects the soft keyboard opening and closing by comparing the root view's height with the
 * window's visible frame on each global layout pass. The constructor registers the manager with
 * the view tree observer. onGlobalLayout flips isSoftKeyboardOpened and notifies every registered
 * listener when the state changes.
 */
package com.calmenia.biblevip.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

    public class SoftKeyBroadManager implements ViewTreeObserver.OnGlobalLayoutListener {
        /**
         * 软键盘监听
         */
        public interface SoftKeyboardStateListener {
            void onSoftKeyboardOpened(int keyboardHeightInPx);
            void onSoftKeyboardClosed(int keyboardHeightInPx);
        }
        private final List<SoftKeyboardStateListener> listeners = new LinkedList<>();
        private final View activityRootView;
        private boolean isSoftKeyboardOpened;
        private int lastSoftKeyboardHeightInPx;

        public SoftKeyBroadManager(View  rootView) {
            this(rootView, false);
        }
        public SoftKeyBroadManager(View activityRootView, boolean isSoftKeyboardOpened) {
            this.activityRootView = activityRootView;
            this.isSoftKeyboardOpened = isSoftKeyboardOpened;
            this.activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }

        @Override
        public void onGlobalLayout() {
            final Rect r = new Rect();
            activityRootView.getWindowVisibleDisplayFrame(r);
            // Example: a 2000 px root with a 1200 px visible frame gives 800, above the 500 px
            // threshold, so an open event carrying 800 is sent. A difference of exactly 500
            // changes nothing, and events fire only on a state change.
            int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
            if (!isSoftKeyboardOpened && heightDiff > 500) { // if more than 500 pixels, its probably a keyboard...
                isSoftKeyboardOpened = true;
                notifyOnSoftKeyboardOpened(heightDiff);
            } else if (isSoftKeyboardOpened && heightDiff < 500) {
                isSoftKeyboardOpened = false;
                // The close callback receives the small remaining difference, not the keyboard
                // height, which stays in lastSoftKeyboardHeightInPx from the last open event.
                notifyOnSoftKeyboardClosed(heightDiff);
            }
        }
        public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
            listeners.add(listener);
        }
        public int getLastSoftKeyboardHeightInPx() {
            return lastSoftKeyboardHeightInPx;
        }
        public boolean isSoftKeyboardOpened() {
            return isSoftKeyboardOpened;
        }

    public void removeSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
            listeners.remove(listener);
        }
        /**
         * Overwrites the tracked state without notifying listeners; the next layout pass compares
         * against this value.
         */
        public void setIsSoftKeyboardOpened(boolean isSoftKeyboardOpened) {
            this.isSoftKeyboardOpened = isSoftKeyboardOpened;
        }
        private void notifyOnSoftKeyboardOpened(int keyboardHeightInPx) {
            this.lastSoftKeyboardHeightInPx = keyboardHeightInPx;

            // Callbacks must not add or remove listeners, since changing the LinkedList during
            // this for-each makes its iterator throw ConcurrentModificationException; null entries
            // are skipped.
            for (SoftKeyboardStateListener listener : listeners) {
                if (listener != null) {
                    listener.onSoftKeyboardOpened(keyboardHeightInPx);
                }
            }
        }
        private void notifyOnSoftKeyboardClosed(int keyboardHeightInPx) {
            for (SoftKeyboardStateListener listener : listeners) {
                if (listener != null) {
                    listener.onSoftKeyboardClosed(keyboardHeightInPx);
                }
            }
        }
    }
