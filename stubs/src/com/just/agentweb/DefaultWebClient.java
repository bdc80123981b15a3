/* Stand-in for the unserved AgentWeb library: how a link to another app (a scheme a WebView does
   not load) is handled when AgentWeb intercepts such links. */
package com.just.agentweb;

public final class DefaultWebClient {
    private DefaultWebClient() {
    }

    public enum OpenOtherPageWays {
        /** Ask the user before opening the other app. */
        ASK
    }
}
