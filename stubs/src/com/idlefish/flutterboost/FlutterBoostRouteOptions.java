/* Stand-in for the unserved FlutterBoost (Flutter pages in a native app): the options of a route
   to open. The app builds them with pageName/arguments/build and reads them with uniqueId(),
   arguments() and pageName(). */
package com.idlefish.flutterboost;

import java.util.Map;

public class FlutterBoostRouteOptions {
    private final String pageName;
    private final Map<String, Object> arguments;
    private final String uniqueId;

    private FlutterBoostRouteOptions(Builder builder) {
        pageName = builder.pageName;
        arguments = builder.arguments;
        uniqueId = builder.uniqueId;
    }

    /** Unique id of the page (null when none was given). */
    public String uniqueId() {
        return uniqueId;
    }

    /** Arguments of the page. */
    public Map<String, Object> arguments() {
        return arguments;
    }

    /** Name of the page. */
    public String pageName() {
        return pageName;
    }

    public static class Builder {
        private String pageName;
        private Map<String, Object> arguments;
        private String uniqueId;

        public Builder pageName(String pageName) {
            this.pageName = pageName;
            return this;
        }

        public Builder arguments(Map<String, Object> arguments) {
            this.arguments = arguments;
            return this;
        }

        public FlutterBoostRouteOptions build() {
            return new FlutterBoostRouteOptions(this);
        }
    }
}
