// Stand-in for AgentWeb (com.just.agentweb, not served by any registry): builds an Android WebView
// into the given parent, sets the page's own WebViewClient/WebChromeClient on it, and loads, goes
// back, reloads and follows the page lifecycle on that WebView.
package com.just.agentweb;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

public class AgentWeb {

    public enum SecurityType {
        STRICT_CHECK
    }

    private final WebView webView;
    private final WebParentLayout webParentLayout;

    private AgentWeb(CommonBuilder builder) {
        webView = new WebView(builder.fragment.requireActivity());
        // The client is set on the WebView as given. AgentWeb wraps it in its own client, which
        // shows the error page on a main-frame error; nothing here calls showErrorPage.
        if (builder.webViewClient != null) {
            webView.setWebViewClient(builder.webViewClient);
        }
        if (builder.webChromeClient != null) {
            webView.setWebChromeClient(builder.webChromeClient);
        }
        webParentLayout = new WebParentLayout(webView, builder.errorLayoutId, builder.reloadViewId);
        builder.parent.addView(webParentLayout, builder.index, builder.layoutParams);
    }

    public static CommonBuilder with(Fragment fragment) {
        return new CommonBuilder(fragment);
    }

    @SuppressLint("SetJavaScriptEnabled")
    void ready() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }

    /**
     * Goes back in the WebView history; false when there is nothing to go back to.
     */
    public boolean back() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public WebCreator getWebCreator() {
        return new WebCreator() {
            @Override
            public WebView getWebView() {
                return webView;
            }
        };
    }

    public IUrlLoader getUrlLoader() {
        return new IUrlLoader() {
            @Override
            public void loadUrl(final String url) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        webParentLayout.hideErrorPage();
                        webView.loadUrl(url);
                    }
                });
            }

            @Override
            public void reload() {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        webParentLayout.hideErrorPage();
                        webView.reload();
                    }
                });
            }
        };
    }

    public WebLifeCycle getWebLifeCycle() {
        return new WebLifeCycle() {
            @Override
            public void onResume() {
                webView.onResume();
                webView.resumeTimers();
            }

            @Override
            public void onPause() {
                webView.onPause();
                webView.pauseTimers();
            }

            @Override
            public void onDestroy() {
                webView.resumeTimers();
                webView.stopLoading();
                if (webParentLayout.getParent() instanceof ViewGroup) {
                    ((ViewGroup) webParentLayout.getParent()).removeView(webParentLayout);
                }
                webParentLayout.removeAllViews();
                webView.destroy();
            }
        };
    }

    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * The builder chain of {@code AgentWeb.with(fragment)}.
     */
    public static class CommonBuilder {
        private final Fragment fragment;
        private ViewGroup parent;
        private int index = -1;
        private ViewGroup.LayoutParams layoutParams;
        private WebViewClient webViewClient;
        private WebChromeClient webChromeClient;
        private int errorLayoutId;
        private int reloadViewId = -1;

        CommonBuilder(Fragment fragment) {
            this.fragment = fragment;
        }

        public CommonBuilder setAgentWebParent(ViewGroup parent, int index, ViewGroup.LayoutParams layoutParams) {
            this.parent = parent;
            this.index = index;
            this.layoutParams = layoutParams;
            return this;
        }

        /**
         * No progress bar is drawn over the page (the stand-in draws none at all).
         */
        public CommonBuilder closeIndicator() {
            return this;
        }

        public CommonBuilder setWebViewClient(WebViewClient webViewClient) {
            this.webViewClient = webViewClient;
            return this;
        }

        public CommonBuilder setWebChromeClient(WebChromeClient webChromeClient) {
            this.webChromeClient = webChromeClient;
            return this;
        }

        /**
         * The stand-in injects no JavaScript interfaces, so there is nothing to check.
         */
        public CommonBuilder setSecurityType(SecurityType securityType) {
            return this;
        }

        /**
         * @param reloadViewId the view of the layout that reloads the page; -1 for the whole layout
         */
        public CommonBuilder setMainFrameErrorView(int layoutId, int reloadViewId) {
            this.errorLayoutId = layoutId;
            this.reloadViewId = reloadViewId;
            return this;
        }

        /**
         * The stand-in never opens other apps by itself: links with other schemes are left to the
         * page's own WebViewClient.
         */
        public CommonBuilder setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays ways) {
            return this;
        }

        public CommonBuilder interceptUnkownUrl() {
            return this;
        }

        public PreAgentWeb createAgentWeb() {
            return new PreAgentWeb(new AgentWeb(this));
        }
    }
}
