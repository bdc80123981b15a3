/* Stand-in for the unserved FlutterBoost (Flutter pages in a native app): its helper class b, whose
   a(delegate, options) answers a route back for the delegate. Plain: there is no Flutter route
   stack here, so no route back is handled. */
package com.idlefish.flutterboost;

public final class b {
    private b() {
    }

    public static boolean a(FlutterBoostDelegate delegate, FlutterBoostRouteOptions options) {
        return false;
    }
}
