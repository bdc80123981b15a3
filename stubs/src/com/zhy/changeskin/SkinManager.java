/* Stand-in for the unserved changeskin library: views carry a tag "skin:<name>:<attr>" (attr src,
   background or textColor; several joined by "|", as "skin:a:background|skin:b:textColor"); changeSkin(suffix) sets each tagged view of the registered activities
   and of the views given to injectSkin to the resource <name>_<suffix> where the app has one. The
   last two skins are kept in order (so "light" then "red" gives red where a red resource exists and
   light elsewhere), saved, and applied to every view registered or injected later. */
package com.zhy.changeskin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class SkinManager {
    private static final String PREF_NAME = "changeskin";
    private static final String KEY_SKINS = "skins";
    private static final String TAG_PREFIX = "skin:";
    private static final int KEPT_SKINS = 2;

    private static SkinManager sInstance;

    private Context mContext;
    /** The skins in the order they apply; the last one wins where it has a resource. */
    private final List<String> mSkins = new ArrayList<>();
    private final Map<Activity, Boolean> mActivities = new WeakHashMap<>();
    private final Map<View, Boolean> mInjectedViews = new WeakHashMap<>();

    private SkinManager() {
    }

    public static synchronized SkinManager getInstance() {
        if (sInstance == null) {
            sInstance = new SkinManager();
        }
        return sInstance;
    }

    /** Loads the saved skins; a non-empty skin is then changed to, as changeSkin does. */
    public void init(Context context, String skin) {
        mContext = context.getApplicationContext();
        mSkins.clear();
        String saved = prefs().getString(KEY_SKINS, "");
        if (!TextUtils.isEmpty(saved)) {
            Collections.addAll(mSkins, saved.split(","));
        }
        if (!TextUtils.isEmpty(skin)) {
            changeSkin(skin);
        }
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private void ensureContext(Context context) {
        if (mContext == null) {
            init(context, "");
        }
    }

    public void register(Activity activity) {
        ensureContext(activity);
        mActivities.put(activity, Boolean.TRUE);
        final View content = activity.findViewById(android.R.id.content);
        if (content instanceof ViewGroup && ((ViewGroup) content).getChildCount() == 0) {
            // the activity sets its content after super.onCreate registered it: applied once it is in
            content.post(() -> apply(content));
        } else {
            apply(content);
        }
    }

    public void unregister(Activity activity) {
        mActivities.remove(activity);
    }

    /** Applies the current skin to the view's tree now and again on each changeSkin. */
    public void injectSkin(View view) {
        if (view == null) {
            return;
        }
        ensureContext(view.getContext());
        mInjectedViews.put(view, Boolean.TRUE);
        apply(view);
    }

    public void changeSkin(String skin) {
        if (mContext == null || skin == null) {
            return;
        }
        mSkins.remove(skin);
        mSkins.add(skin);
        while (mSkins.size() > KEPT_SKINS) {
            mSkins.remove(0);
        }
        prefs().edit().putString(KEY_SKINS, TextUtils.join(",", mSkins)).apply();
        for (Activity activity : new ArrayList<>(mActivities.keySet())) {
            apply(activity.findViewById(android.R.id.content));
        }
        for (View view : new ArrayList<>(mInjectedViews.keySet())) {
            apply(view);
        }
    }

    private void apply(View view) {
        if (view == null || mSkins.isEmpty()) {
            return;
        }
        Object tag = view.getTag();
        if (tag instanceof String && ((String) tag).startsWith(TAG_PREFIX)) {
            for (String item : ((String) tag).split("[|]")) {
                String[] parts = item.split(":");
                if (parts.length == 3 && item.startsWith(TAG_PREFIX)) {
                    for (String skin : mSkins) {
                        applyAttr(view, parts[1] + "_" + skin, parts[2]);
                    }
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                apply(group.getChildAt(i));
            }
        }
    }

    private int resourceId(Context context, String name, String... types) {
        for (String type : types) {
            int id = context.getResources().getIdentifier(name, type, context.getPackageName());
            if (id != 0) {
                return id;
            }
        }
        return 0;
    }

    private void applyAttr(View view, String resourceName, String attr) {
        Context context = view.getContext();
        switch (attr) {
            case "src":
                if (view instanceof ImageView) {
                    int id = resourceId(context, resourceName, "drawable", "mipmap", "color");
                    if (id != 0) {
                        ((ImageView) view).setImageResource(id);
                    }
                }
                break;
            case "background": {
                int id = resourceId(context, resourceName, "drawable", "mipmap", "color");
                if (id != 0) {
                    view.setBackgroundResource(id);
                }
                break;
            }
            case "textColor":
                if (view instanceof TextView) {
                    int id = resourceId(context, resourceName, "color");
                    if (id != 0) {
                        ((TextView) view).setTextColor(ContextCompat.getColorStateList(context, id));
                    }
                }
                break;
            default:
                break;
        }
    }
}
