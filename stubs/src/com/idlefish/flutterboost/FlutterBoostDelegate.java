/* Stand-in for the unserved FlutterBoost (Flutter pages in a native app): the app's route handler,
   under the short names the app implements: c() opens a Flutter page, b() a native page, a() asks
   whether a route back is handled. */
package com.idlefish.flutterboost;

public interface FlutterBoostDelegate {
    /** A route back; true when the delegate handled it. */
    boolean a(FlutterBoostRouteOptions options);

    /** Opens a native page. */
    void b(FlutterBoostRouteOptions options);

    /** Opens a Flutter page. */
    void c(FlutterBoostRouteOptions options);
}
