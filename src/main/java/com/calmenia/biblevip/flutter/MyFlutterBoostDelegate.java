package com.calmenia.biblevip.flutter;

import android.content.Intent;

import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.FlutterBoostDelegate;
import com.idlefish.flutterboost.FlutterBoostRouteOptions;
import com.idlefish.flutterboost.containers.FlutterBoostActivity;

import boost.delegate.support.DelegateSupport;

/**
 * Every route check goes to DelegateSupport.handleRoute. Pushes always open a FlutterBoostActivity
 * built from the cached-engine intent builder.
 */
public class MyFlutterBoostDelegate implements FlutterBoostDelegate {
    @Override
    public boolean a(FlutterBoostRouteOptions options){
        return DelegateSupport.handleRoute(this,options);
    }

    @Override
    public void c(FlutterBoostRouteOptions options){
        FlutterBoostActivity.CachedEngineIntentBuilder builder = new FlutterBoostActivity.CachedEngineIntentBuilder(FlutterBoostActivity.class);
        builder.c(false);
        builder.d(options.c());
        builder.e(options.b());
        builder.f(options.a());
        // The same FlutterBoost.instance().e() object both builds the intent and starts it.
        Intent intent = builder.b(FlutterBoost.instance().e());
        FlutterBoost.instance().e().startActivity(intent);
    }

    @Override
    public void b(FlutterBoostRouteOptions options){

    }
}
