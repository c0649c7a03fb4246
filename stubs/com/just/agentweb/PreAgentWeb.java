// Stand-in for AgentWeb (com.just.agentweb, not served by any registry): the built AgentWeb before
// its first load.
package com.just.agentweb;

public class PreAgentWeb {
    private final AgentWeb agentWeb;

    PreAgentWeb(AgentWeb agentWeb) {
        this.agentWeb = agentWeb;
    }

    public PreAgentWeb ready() {
        agentWeb.ready();
        return this;
    }

    /**
     * Unlike AgentWeb, this does not call ready() first.
     */
    public AgentWeb go(String url) {
        if (url != null && url.length() > 0) {
            agentWeb.getUrlLoader().loadUrl(url);
        }
        return agentWeb;
    }
}
