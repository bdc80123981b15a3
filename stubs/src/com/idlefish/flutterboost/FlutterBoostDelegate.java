/* Stand-in for the unserved FlutterBoost (Flutter pages in a native app): the app's route handler,
   pushFlutterRoute() opens a Flutter page, pushNativeRoute() a native page, popRoute() asks whether
   a route back is handled. */
package com.idlefish.flutterboost;

public interface FlutterBoostDelegate {
    /** A route back; true when the delegate handled it. Plain: there is no Flutter route stack here, so by
        default no route back is handled. */
    default boolean popRoute(FlutterBoostRouteOptions options) {
        return false;
    }

    /** Opens a native page. */
    void pushNativeRoute(FlutterBoostRouteOptions options);

    /** Opens a Flutter page. */
    void pushFlutterRoute(FlutterBoostRouteOptions options);
}
