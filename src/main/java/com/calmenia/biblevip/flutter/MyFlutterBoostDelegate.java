/*
 * Connects FlutterBoost's navigation callbacks to this app. Pop requests go to
 * DelegateSupport.handleRoute together with this delegate, and its result is returned. Flutter
 * page pushes open a FlutterBoostActivity built from the route options' page name, arguments and
 * unique id.
 */
package com.calmenia.biblevip.flutter;

import android.content.Intent;

import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.FlutterBoostDelegate;
import com.idlefish.flutterboost.FlutterBoostRouteOptions;
import com.idlefish.flutterboost.containers.FlutterBoostActivity;

import boost.delegate.support.DelegateSupport;

public class MyFlutterBoostDelegate implements FlutterBoostDelegate {
    @Override
    public boolean popRoute(FlutterBoostRouteOptions options){
        return DelegateSupport.handleRoute(this,options);
    }

    @Override
    public void pushFlutterRoute(FlutterBoostRouteOptions options){
        FlutterBoostActivity.CachedEngineIntentBuilder builder = new FlutterBoostActivity.CachedEngineIntentBuilder(FlutterBoostActivity.class);
        // False keeps the cached engine alive when this activity closes, so the next Flutter page
        // pushed through here can run on the same engine.
        builder.destroyEngineWithActivity(false);
        builder.url(options.pageName());
        builder.urlParams(options.arguments());
        builder.uniqueId(options.uniqueId());
        // The same FlutterBoost.instance().currentActivity() object both builds the intent and starts it.
        Intent intent = builder.build(FlutterBoost.instance().currentActivity());
        FlutterBoost.instance().currentActivity().startActivity(intent);
    }

    @Override
    public void pushNativeRoute(FlutterBoostRouteOptions options){

    }
}
