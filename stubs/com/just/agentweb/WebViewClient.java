// Stand-in for AgentWeb (com.just.agentweb, not served by any registry): the WebViewClient base
// that pages extend. It is Android's own client; a main-frame load error shows the page's error
// layout (see AgentWeb.setMainFrameErrorView).
package com.just.agentweb;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

public class WebViewClient extends android.webkit.WebViewClient {

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (request != null && request.isForMainFrame() && view.getParent() instanceof WebParentLayout) {
            ((WebParentLayout) view.getParent()).showErrorPage();
        }
    }
}
