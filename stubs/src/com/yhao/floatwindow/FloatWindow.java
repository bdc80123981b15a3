/* Stand-in for the unserved FloatWindow library: FloatWindow.with(context)...build() puts a view in
   its own overlay window (WindowManager, TYPE_APPLICATION_OVERLAY) at x/y, which the user can drag;
   windows are kept by tag (get/destroy). setFilter shows it only in (true) or hides it in (false)
   the listed activities as they resume; without setDesktopShow(true) it hides when the app goes to
   the background. Drawing over other apps needs the overlay permission: without it nothing shows. */
package com.yhao.floatwindow;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A dragged window stays exactly where the finger leaves it, and the overlay permission is never
 * requested. The FloatWindow library instead opens its own screen to ask for that permission. Here
 * build() without the permission still registers the window but leaves it hidden, and any later
 * show() succeeds only once the permission has been granted.
 */
public class FloatWindow {
    private static final String DEFAULT_TAG = "default_float_window_tag";
    private static final Map<String, FloatWindowHandle> sWindows = new HashMap<>();

    private FloatWindow() {
    }

    public static Builder with(Context context) {
        return new Builder(context.getApplicationContext());
    }

    /** The window built without a tag, or null. */
    public static FloatWindowHandle get() {
        return get(DEFAULT_TAG);
    }

    public static FloatWindowHandle get(String tag) {
        return sWindows.get(tag);
    }

    public static void destroy() {
        destroy(DEFAULT_TAG);
    }

    public static void destroy(String tag) {
        FloatWindowHandle window = sWindows.remove(tag);
        if (window != null) {
            window.dismiss();
        }
    }

    public static class Builder {
        private final Context mContext;
        private View mView;
        private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int mX;
        private int mY;
        private String mTag = DEFAULT_TAG;
        private boolean mDesktopShow;
        private boolean mFilterShow = true;
        private List<Class<?>> mFilterActivities;
        private PermissionListener mPermissionListener;
        private ViewStateListener mViewStateListener;

        Builder(Context context) {
            mContext = context;
        }

        public Builder setView(View view) {
            mView = view;
            return this;
        }

        public Builder setWidth(int width) {
            mWidth = width;
            return this;
        }

        public Builder setHeight(int height) {
            mHeight = height;
            return this;
        }

        public Builder setX(int x) {
            mX = x;
            return this;
        }

        public Builder setY(int y) {
            mY = y;
            return this;
        }

        public Builder setTag(String tag) {
            mTag = tag;
            return this;
        }

        /** true: the window stays when the app goes to the background. */
        public Builder setDesktopShow(boolean desktopShow) {
            mDesktopShow = desktopShow;
            return this;
        }

        /** show true: shown only in these activities; false: hidden in them, shown in the others. */
        public Builder setFilter(boolean show, Class<?>... activities) {
            mFilterShow = show;
            mFilterActivities = Arrays.asList(activities);
            return this;
        }

        public Builder setPermissionListener(PermissionListener listener) {
            mPermissionListener = listener;
            return this;
        }

        public Builder setViewStateListener(ViewStateListener listener) {
            mViewStateListener = listener;
            return this;
        }

        /** Creates the window under its tag (replacing one of the same tag) and shows it. */
        public void build() {
            if (mView == null) {
                throw new IllegalArgumentException("FloatWindow: setView was not called");
            }
            // A second build() under a tag that is already in use dismisses and replaces the
            // earlier window here, whereas the FloatWindow library throws IllegalArgumentException
            // for a tag that has already been added.
            destroy(mTag);
            FloatWindowHandle window = new FloatWindowHandle(this);
            sWindows.put(mTag, window);
            if (mPermissionListener != null) {
                if (window.canShow()) {
                    mPermissionListener.onSuccess();
                } else {
                    mPermissionListener.onFail();
                }
            }
            window.show();
        }
    }

    /** One float window: the caller's view in a draggable container of its own window. */
    public static class FloatWindowHandle {
        private final Context mContext;
        private final WindowManager mWindowManager;
        private final WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
        private final View mView;
        private final FrameLayout mContainer;
        private final ViewStateListener mListener;
        private final boolean mDesktopShow;
        private final boolean mFilterShow;
        private final List<Class<?>> mFilterActivities;
        private final Application.ActivityLifecycleCallbacks mCallbacks;
        private boolean mAdded;
        private boolean mShowing;
        /** Activities started and not stopped; built from the one in front. */
        private int mStartedActivities = 1;

        FloatWindowHandle(Builder builder) {
            mContext = builder.mContext;
            mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            mView = builder.mView;
            mListener = builder.mViewStateListener;
            mDesktopShow = builder.mDesktopShow;
            mFilterShow = builder.mFilterShow;
            mFilterActivities = builder.mFilterActivities;

            mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            mParams.format = PixelFormat.RGBA_8888;
            mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            mParams.gravity = Gravity.START | Gravity.TOP;
            mParams.width = builder.mWidth;
            mParams.height = builder.mHeight;
            mParams.x = builder.mX;
            mParams.y = builder.mY;

            mContainer = new DragContainer(mContext);
            if (mView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mView.getParent()).removeView(mView);
            }
            mContainer.addView(mView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            mCallbacks = new LifecycleWatcher();
            if (mContext instanceof Application) {
                ((Application) mContext).registerActivityLifecycleCallbacks(mCallbacks);
            }
        }

        boolean canShow() {
            return Settings.canDrawOverlays(mContext);
        }

        public void show() {
            if (!canShow()) {
                return;
            }
            if (!mAdded) {
                mWindowManager.addView(mContainer, mParams);
                mAdded = true;
            }
            if (!mShowing) {
                mShowing = true;
                mContainer.setVisibility(View.VISIBLE);
                if (mListener != null) {
                    mListener.onShow();
                }
            }
        }

        public void hide() {
            if (!mShowing) {
                return;
            }
            mShowing = false;
            mContainer.setVisibility(View.GONE);
            if (mListener != null) {
                mListener.onHide();
            }
        }

        public boolean isShowing() {
            return mShowing;
        }

        public View getView() {
            return mView;
        }

        public int getX() {
            return mParams.x;
        }

        public int getY() {
            return mParams.y;
        }

        public void updateX(int x) {
            moveTo(x, mParams.y);
        }

        public void updateY(int y) {
            moveTo(mParams.x, y);
        }

        private void moveTo(int x, int y) {
            mParams.x = x;
            mParams.y = y;
            if (mAdded) {
                mWindowManager.updateViewLayout(mContainer, mParams);
            }
            if (mListener != null) {
                mListener.onPositionUpdate(x, y);
            }
        }

        void dismiss() {
            if (mContext instanceof Application) {
                ((Application) mContext).unregisterActivityLifecycleCallbacks(mCallbacks);
            }
            mShowing = false;
            if (mAdded) {
                mWindowManager.removeViewImmediate(mContainer);
                mAdded = false;
            }
            if (mListener != null) {
                mListener.onDismiss();
            }
        }

        /** Lets taps reach the caller's view and turns a drag into a move of the window. */
        private class DragContainer extends FrameLayout {
            private final int mTouchSlop;
            private float mDownX;
            private float mDownY;
            private int mStartX;
            private int mStartY;
            private boolean mDragging;

            DragContainer(Context context) {
                super(context);
                mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            }

            @Override
            public boolean onInterceptTouchEvent(MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        mDownX = event.getRawX();
                        mDownY = event.getRawY();
                        mStartX = mParams.x;
                        mStartY = mParams.y;
                        mDragging = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (Math.abs(event.getRawX() - mDownX) > mTouchSlop || Math.abs(event.getRawY() - mDownY) > mTouchSlop) {
                            mDragging = true;
                        }
                        break;
                    default:
                        break;
                }
                return mDragging;
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        mDownX = event.getRawX();
                        mDownY = event.getRawY();
                        mStartX = mParams.x;
                        mStartY = mParams.y;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        mDragging = true;
                        moveTo(mStartX + (int) (event.getRawX() - mDownX), mStartY + (int) (event.getRawY() - mDownY));
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (mDragging && mListener != null) {
                            // The window stays where it was dropped: the move ends at once.
                            mListener.onMoveAnimStart();
                            mListener.onMoveAnimEnd();
                        }
                        mDragging = false;
                        return true;
                    default:
                        return true;
                }
            }
        }

        private class LifecycleWatcher implements Application.ActivityLifecycleCallbacks {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                mStartedActivities++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (mFilterActivities == null) {
                    return;
                }
                if (mFilterActivities.contains(activity.getClass()) == mFilterShow) {
                    show();
                } else {
                    hide();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                mStartedActivities = Math.max(0, mStartedActivities - 1);
                if (mStartedActivities == 0) {
                    if (!mDesktopShow) {
                        hide();
                    }
                    if (mListener != null) {
                        mListener.onBackToDesktop();
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        }
    }
}
