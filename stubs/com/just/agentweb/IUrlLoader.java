// Stand-in for AgentWeb (com.just.agentweb, not served by any registry): loads URLs into the
// AgentWeb WebView.
package com.just.agentweb;

public interface IUrlLoader {
    void loadUrl(String url);

    void reload();
}
