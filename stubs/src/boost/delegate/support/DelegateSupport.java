/* Stand-in for the unserved FlutterBoost delegate support: handleRoute answers a route back for a
   FlutterBoostDelegate. Plain: there is no Flutter route stack here, so no route is handled. */
package boost.delegate.support;

import com.idlefish.flutterboost.FlutterBoostDelegate;
import com.idlefish.flutterboost.FlutterBoostRouteOptions;

public final class DelegateSupport {
    private DelegateSupport() {
    }

    public static boolean handleRoute(FlutterBoostDelegate delegate, FlutterBoostRouteOptions options) {
        return false;
    }
}
