// Stand-in for AgentWeb (com.just.agentweb, not served by any registry): the frame that holds the
// WebView and, after a main-frame load error, the page's error layout; a tap on it reloads.
package com.just.agentweb;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

class WebParentLayout extends FrameLayout {
    private final WebView webView;
    private final int errorLayoutId;
    private final int reloadViewId;
    private View errorView;

    WebParentLayout(WebView webView, int errorLayoutId, int reloadViewId) {
        super(webView.getContext());
        this.webView = webView;
        this.errorLayoutId = errorLayoutId;
        this.reloadViewId = reloadViewId;
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    void showErrorPage() {
        // With no error layout set (0) this stub shows nothing, unlike AgentWeb, which falls back
        // to its own built-in error page.
        if (errorLayoutId == 0) {
            return;
        }
        if (errorView == null) {
            errorView = LayoutInflater.from(getContext()).inflate(errorLayoutId, this, false);
            View reloadView = reloadViewId != -1 ? errorView.findViewById(reloadViewId) : null;
            (reloadView != null ? reloadView : errorView).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideErrorPage();
                    webView.reload();
                }
            });
            addView(errorView);
        }
        errorView.setVisibility(View.VISIBLE);
        errorView.bringToFront();
    }

    void hideErrorPage() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }
}
