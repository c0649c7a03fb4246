// Stand-in for AgentWeb (com.just.agentweb, not served by any registry): the WebChromeClient base
// that pages extend. It is Android's own client, set on the WebView as it is.
package com.just.agentweb;

public class WebChromeClient extends android.webkit.WebChromeClient {
}
