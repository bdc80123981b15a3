/* Stand-in for the unserved FlutterBoost (Flutter pages in a native app): the fragment that would
   host a Flutter page. Plain: an empty view (no Flutter engine), with the page name and arguments
   in its arguments. */
package com.idlefish.flutterboost.containers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class FlutterBoostFragment extends Fragment {
    public static final String ARG_URL = "url";
    public static final String ARG_URL_PARAM = "url_param";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An empty frame with no Flutter engine or page. FlutterBoost's fragment instead shows the
        // Flutter page named by its url.
        return new FrameLayout(inflater.getContext());
    }

    public static class CachedEngineFragmentBuilder {
        private final Class<? extends FlutterBoostFragment> fragmentClass;
        private String url;
        private Map<String, Object> urlParams;

        public CachedEngineFragmentBuilder(Class<? extends FlutterBoostFragment> fragmentClass) {
            this.fragmentClass = fragmentClass;
        }

        public CachedEngineFragmentBuilder url(String url) {
            this.url = url;
            return this;
        }

        public CachedEngineFragmentBuilder urlParams(Map<String, Object> params) {
            urlParams = params;
            return this;
        }

        public FlutterBoostFragment build() {
            FlutterBoostFragment fragment;
            try {
                fragment = fragmentClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                // Falls back to a plain fragment, where FlutterBoost's builder throws.
                fragment = new FlutterBoostFragment();
            }
            Bundle args = new Bundle();
            args.putString(ARG_URL, url);
            if (urlParams != null) args.putSerializable(ARG_URL_PARAM, (Serializable) new HashMap<>(urlParams));
            fragment.setArguments(args);
            return fragment;
        }
    }
}
