// Stand-in for AgentWeb (com.just.agentweb, not served by any registry): only the choice of how
// links to other apps are handled, which the page passes to the builder.
package com.just.agentweb;

public class DefaultWebClient {

    public enum OpenOtherPageWays {
        DISALLOW
    }
}
