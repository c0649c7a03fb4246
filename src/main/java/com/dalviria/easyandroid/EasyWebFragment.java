/*
 * Hosts a web page in an AgentWeb WebView inside a fragment, with a title bar, an optional bottom
 * toolbar, a loading view and a refresh view. Per-page flags come from the fragment arguments and
 * from each URL's query string; putUrlParam stores them and getUrlParam reads them, falling back
 * to the start URL's values. onCreate fills that table before onViewCreated builds the views and
 * creates the WebView, and loadData starts the first load through onRefresh. Every navigation,
 * window.open call and JavaScript prompt passes through handleUrl, which either consumes the URL
 * or lets the WebView load it. EasyWebViewClient can also serve matching script and image requests
 * from assets or a local file cache.
 */
package com.dalviria.easyandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.common.ActionParamParser;
import com.dalviria.easyandroid.common.AliMamaConfig;
import com.dalviria.easyandroid.common.NetworkUtils;
import com.dalviria.easyandroid.common.SpUtils;
import com.dalviria.easyandroid.common.ToastUtils;
import com.dalviria.easyandroid.common.taobao.TaobaoOpener;
import com.dalviria.easyandroid.device.ActivityUtils;
import com.dalviria.easyandroid.device.ScreenshotUtil;
import com.dalviria.easyandroid.easypermission.PermissionHelper;
import com.dalviria.easyandroid.files.CacheDir;
import com.dalviria.easyandroid.files.FileUtil;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.http.EasyHttpCookie;
import com.dalviria.easyandroid.http.utils.FileDownloadUtils;
import com.dalviria.easyandroid.share.ShareUtils;
import com.dalviria.easyandroid.util.encryption.Md5Utils;
import com.dalviria.easyandroid.util.res.ColorUtils;
import com.dalviria.easyandroid.util.umeng.SocialShareHelper;
import com.dalviria.easyandroid.view.bottomnavbar.BottomNavBar;
import com.dalviria.easyandroid.view.loadinglayout.LoadingLayout;
import com.dalviria.easyandroid.view.swiperefreshlayout.RefreshLayout;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The fragment is also the WebView's key listener, so the back key steps back through page history
 * first. It is the refresh listener too, so a refresh reloads the start URL.
 */
@SuppressLint("SetJavaScriptEnabled")
public class EasyWebFragment extends EasyFragment implements View.OnKeyListener, SwipeRefreshLayout.OnRefreshListener {
    protected LoadingLayout loadingLayout;
    protected RefreshLayout refreshLayout;
    protected TitleBar titleBar;
    protected AgentWeb agentWeb;
    /**
     * Set by onPageStarted and never cleared. Once true, handleUrl's "class" branch stops using
     * executeAction for the first page and opens targets as separate screens instead.
     */
    protected boolean pageStarted;
    /**
     * Set by onPageFinished and never cleared. Once true, handleUrl honours the back, close,
     * logout and blank targets, closePage stops finishing the activity, and an offline refresh
     * only shows a toast.
     */
    protected boolean pageFinished;
    protected BottomNavBar bottomNavBar;

    /**
     * Maps md5Hex(url) + key to a value, so the flags of every URL seen share one table without
     * colliding. Created lazily by putUrlParam.
     */
    protected ArrayMap<String, String> urlParams;

    /**
     * The URL from the "url" argument. Refresh and onActivityResult always reload this, not the
     * page the user has navigated to.
     */
    protected String startUrl = "";
    /**
     * The last http(s) URL the WebView navigated to. Title, back and theme flags are looked up
     * against it.
     */
    protected String currentUrl = "";

    /**
     * Default string flags, each compared with "1" or with an action name by the methods below.
     * onCreate copies every argument key under the start URL, so these act as the fallback for any
     * later URL that lacks its own value.
     */
    public EasyWebFragment() {
        putArgument("title", "");
        putArgument("url", "");
        putArgument("showTitleBar", "1");
        putArgument("showBackAction", "1");
        putArgument("showBottomBar", "0");
        putArgument("rightAction", "");
        putArgument("canChangeTitle", "1");
        putArgument("canGoBack", "1");
        putArgument("openClient", "1");
        putArgument("navigationBarColorChangeable", "0");
    }

    @Override
    public void loadData() {
        // If handleUrl consumes the start URL (empty, a custom scheme or an in-app action),
        // nothing is loaded and the screen is closed instead.
        if (NetworkUtils.isConnected(getContext())) {
            if (handleUrl(agentWeb.getWebCreator().getWebView(), startUrl)) {
                closePage(null);
            } else {
                loadingLayout.showLoading("");
                onRefresh();
            }
        } else {
            // Offline on first load: the retry button re-runs this whole check rather than just
            // reloading.
            loadingLayout.showError(activity.getString(R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadData();
                }
            });
        }
    }

    /**
     * Finishes the activity with RESULT_CANCELED only while no page has finished loading. After
     * the first page has shown, it does nothing, so the user stays on that page. A null webview
     * skips stopLoading.
     */
    public void closePage(WebView webview) {
        if (!pageFinished) {
            if (webview != null) {
                webview.stopLoading();
            }
            activity.setResult(Activity.RESULT_CANCELED);
            if (!ActivityUtils.isActivityDestroyed(activity)) {
                activity.finish();
            }
        }
    }

    /**
     * 根据当前url和参数key获取参数值
     */
    public String getUrlParam(String url, String key, String defaultValue) {
        // Looks up the key for the given URL first, then for startUrl, then returns defaultValue.
        // For example, if onCreate stored showTitleBar "1" for the start page, a later page
        // without that key still reads "1".
        if (urlParams != null && urlParams.containsKey(Md5Utils.md5Hex(url) + key)) {
            return urlParams.get(Md5Utils.md5Hex(url) + key);
        } else if (urlParams != null && urlParams.containsKey(Md5Utils.md5Hex(startUrl) + key)) {
            return urlParams.get(Md5Utils.md5Hex(startUrl) + key);
        }
        return defaultValue;
    }

    protected void initTitleBar() {
        // This runs from onViewCreated, when currentUrl still equals startUrl, so these are the
        // start page's flags.
        String showTitleBar = getUrlParam(currentUrl, "showTitleBar", "");
        String showBackAction = getUrlParam(currentUrl, "showBackAction", "");
        String rightAction = getUrlParam(currentUrl, "rightAction", "");
        //设置标题
        String title = "" + (getArguments() != null ? getArguments().getString("title") : "");
        updateTitle(title);
        //设置是否显示标题栏和左侧返回键
        if (TextUtils.equals(showTitleBar, "1")) {
            //显示标题栏
            titleBar.setVisibility(View.VISIBLE);
        } else {
            //隐藏标题栏
            titleBar.setVisibility(View.GONE);
        }
        if (TextUtils.equals(showBackAction, "1")) {
            //显示返回上级页面功能
            titleBar.setLeftAction(new TitleBar.BackClickListener(activity));
        }
        // At most one right-hand action is added. Any value other than close, share or refresh
        // adds none.
        if (TextUtils.equals(rightAction, "close")) {
            //显示关闭页面功能
            titleBar.addRightAction(new TitleBar.Action(R.drawable.ic_action_delete) {
                @Override
                public void performAction(View view) {
                    exitPage();
                }
            });
        } else if (TextUtils.equals(rightAction, "share")) {
            //显示分享页面功能
            titleBar.addRightAction(new TitleBar.Action(R.drawable.ic_action_share) {
                @Override
                public void performAction(View view) {
                    shareWeb();
                }
            });
        } else if (TextUtils.equals(rightAction, "refresh")) {
            //显示刷新页面功能
            titleBar.addRightAction(new TitleBar.Action(R.drawable.ic_action_refresh) {
                @Override
                public void performAction(View view) {
                    reloadPage();
                }
            });
        }
    }

    protected void initAgentWeb() {
        FrameLayout layout = ViewBinder.findView(rootView, R.id.easy_web_webview_layout);
        // The real page is not loaded here: go("") loads an empty address, and onRefresh loads
        // startUrl later. The strict security type, disallowed external opening and interception
        // of unknown URLs keep navigation inside this WebView and handleUrl.
        agentWeb = AgentWeb.with(this)
                //传入AgentWeb的父控件
                .setAgentWebParent(layout, -1, new FrameLayout.LayoutParams(-1, -1))
                //关闭进度条
                .closeIndicator()
                //设置WebViewClient
                .setWebViewClient(new EasyWebViewClient())
                //设置WebChromeClient
                .setWebChromeClient(new EasyWebChromeClient())
                //设置严格模式
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                //页面加载错误时显示的布局
                .setMainFrameErrorView(R.layout.agentweb_error_page, -1)
                //不允许打开其他应用
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DISALLOW)
                //拦截未知的Url
                .interceptUnkownUrl()
                //创建AgentWeb
                .createAgentWeb()
                .ready()
                //加载空地址
                .go("");
    }

    public void goBackOrExit() {
        // With canGoBack "1" (the default), it steps back through WebView history and leaves the
        // screen only when there is no history left. With any other value, it leaves at once.
        if (TextUtils.equals(getUrlParam(currentUrl, "canGoBack", ""), "1")) {
            //处理返回键逻辑
            if (!agentWeb.back()) {
                //页面回退失败时退出当前页面
                activity.onBackPressed();
            }
        } else {
            //直接退出
            activity.onBackPressed();
        }
    }

    public void exitPage() {
        //退出当前页面
        activity.onBackPressed();
    }

    /**
     * Returns true when the URL has been consumed, so the caller must not load it, and false when
     * the WebView should load it normally. Every query parameter is first stored under this URL's
     * hash, so each of the reads below can also fall back to the start URL's value.
     */
    public boolean handleUrl(WebView webView, String url) {
        // An empty URL counts as handled. loadData then closes the page rather than loading
        // nothing.
        if (TextUtils.isEmpty(url)) {
            return true;
        }

        ArrayMap<String, String> params = null;
        if (!url.contains("?")) {
            params = new ArrayMap<>();
        } else {
            params = ActionParamParser.parseParams(url.substring(url.indexOf("?") + 1));
        }

        if (params != null && TextUtils.isEmpty(params.get("args"))) {
            params.put("args", url.substring(url.indexOf("?") + 1));
        }

        if (params != null && params.size() > 0) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                putUrlParam(url, entry.getKey(), entry.getValue());
            }
        }
        //打开客户端模式，1表示尝试用客户端打开
        String openClient = getUrlParam(url, "openClient", "");
        //跳转目标，空值表示在当前页面跳转或不处理跳转逻辑，back表示结束当前页面，close表示结束当前页面并把参数返回给上级页面
        String target = getUrlParam(url, "target", "");
        //网页名称
        String title = getUrlParam(url, "title", "");
        //打开类型，空值或type 可选项 type=class action=".pkg.class"
        String type = getUrlParam(url, "type", "");
        //打开的地址或action
        String action = getUrlParam(url, "action", "");
        String args = getUrlParam(url, "args", "");
        // All four target branches are checked only after some page has finished. This way a start
        // URL carrying target=close is not treated as a command before anything is shown.
        if (pageFinished && TextUtils.equals(target, "back")) {//后退
            webView.stopLoading();
            activity.setResult(Activity.RESULT_CANCELED);
            if (!ActivityUtils.isActivityDestroyed(activity)) {
                activity.finish();
            }
            return true;
        } else if (pageFinished && TextUtils.equals(target, "close")) {//关闭
            // Every query parameter of the URL becomes a string extra in the RESULT_OK intent. A
            // null key or value is sent as the text "null".
            Intent data = new Intent();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                data.putExtra(entry.getKey() + "", entry.getValue() + "");
            }
            webView.stopLoading();
            activity.setResult(Activity.RESULT_OK, data);
            if (!ActivityUtils.isActivityDestroyed(activity)) {
                activity.finish();
            }
            return true;
        } else if (pageFinished && TextUtils.equals(target, "logout")) {//请求登出
            // Logout clears the token cookie for the server URL before finishing with RESULT_OK.
            EasyHttpCookie.setCookie(activity, AppRemoteConfig.getServerUrl(activity), "token", "");
            webView.stopLoading();
            activity.setResult(Activity.RESULT_OK);
            if (!ActivityUtils.isActivityDestroyed(activity)) {
                activity.finish();
            }
            return true;
        } else if (pageFinished && TextUtils.equals(target, "blank")) {
            webView.stopLoading();
            String realTitle = !TextUtils.isEmpty(title) ? title : "";
            // blank opens the URL as a new "url" screen and keeps this page open.
            EasyTypeAction.executeWithParams(activity, realTitle, "url", url, args);
            return true;
        } else if (TextUtils.equals(openClient, "1") && TaobaoOpener.openTaobao(activity, url) || TextUtils.equals(openClient, "0") && (url.startsWith("taobao://") || url.startsWith("tmall://") || url.startsWith("tbopen://"))) {
            closePage(webView);
            return true;
        } else if ("class".equalsIgnoreCase(type) && !TextUtils.isEmpty(action) && ActivityUtils.isActivityAvailable(activity, params.containsKey("pkgname") ? params.get("pkgname") : activity.getPackageName(), action)) {
            // Before any page has started, the target is launched through executeAction. Once a
            // page has started, it goes through executeWithParams.
            if (!pageStarted) {
                EasyTypeAction.executeAction(activity, "" + title, type, action, args, 0, true);
            } else if (TextUtils.equals(action, "cn.drabevex.android.user.UserLoginActivity")) {
                EasyTypeAction.executeWithParams(activity, "" + title, type, action, args);
            } else {
                EasyTypeAction.executeWithParams(activity, "" + title, type, action, args);
                closePage(webView);
            }
            return true;
        } else if ("app".equalsIgnoreCase(type) && !TextUtils.isEmpty(action)) {
            // When the app action cannot be executed, a toast shows the "not installed" text
            // followed by the title, and the URL is still consumed.
            boolean isResulted = EasyTypeAction.executeWithParams(activity, "" + title, type, action, args);
            if (isResulted) {
                closePage(webView);
            } else {
                ToastUtils.showToastText(activity, getString(R.string.tips_no_install) + title);
            }
            return true;
        } else if ("action".equalsIgnoreCase(type) && !TextUtils.isEmpty(action)) {
            boolean isResulted = EasyTypeAction.executeWithParams(activity, "" + title, type, action, args);
            if (isResulted) {
                closePage(webView);
            }
            return true;
        } else if (!TextUtils.equals(url, "about:blank") && !url.trim().startsWith("http:") && !url.trim().startsWith("https:")) {
            if (ActivityUtils.canResolveIntent(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)))) {
                boolean isResult = EasyTypeAction.execute(activity, "", "action", url);
                if (isResult) {
                    closePage(webView);
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Any successful result, except the permission helper's own request code, reloads the
            // start URL with the refresh spinner shown.
            if (agentWeb.getWebCreator().getWebView() != null && requestCode != PermissionHelper.REQUEST_CODE) {
                refreshLayout.setRefreshing(true);
                onRefresh();
            }
        } else if (resultCode == Activity.RESULT_CANCELED && requestCode == EasyTypeAction.REQUEST_CODE_CLASS) {
            if (TextUtils.equals(getUrlParam(currentUrl, "backOnCancel", ""), "1")) {
                activity.onBackPressed();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a non-empty "url" argument there is nothing to show, so the activity is finished
        // and every later step is skipped.
        if (getArguments() == null || TextUtils.isEmpty(getArguments().getString("url"))) {
            //参数丢失直接销毁
            if (!ActivityUtils.isActivityDestroyed(activity)) {
                activity.finish();
            }
            return;
        }
        currentUrl = startUrl = getArguments().getString("url");

        Bundle args = getArguments();
        // "" + value stores each argument as text, so a null argument becomes "null" and a
        // non-string argument becomes its toString form.
        for (String key : args.keySet()) {
            putUrlParam(startUrl, key, "" + args.get(key));
        }

        ArrayMap<String, String> params = null;
        if (startUrl == null || !startUrl.contains("?")) {
            params = new ArrayMap<>();
        } else {
            params = ActionParamParser.parseParams(startUrl.substring(startUrl.indexOf("?") + 1));
        }

        // Query parameters are stored after the arguments, so they win on a shared key. For
        // example, an argument showTitleBar "1" with "?showTitleBar=0" in the URL leaves "0".
        if (params != null && params.size() > 0) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                putUrlParam(startUrl, entry.getKey(), entry.getValue());
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.easy_web_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        //关闭webview
        if (agentWeb != null) {
            // The destroy, pause and resume lifecycle events are forwarded to AgentWeb so it can
            // release or suspend the WebView.
            agentWeb.getWebLifeCycle().onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the DOWN event of the back key is consumed. Its UP event and all other keys return
        // false and reach the WebView.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                //回退
                goBackOrExit();
                return true;
            }
        }

        return false;
    }

    @Override
    public void onPause() {
        if (agentWeb != null) {
            agentWeb.getWebLifeCycle().onPause();
        }
        super.onPause();
    }

    @Override
    public void onRefresh() {
        // This can run from a delayed callback or from a retry button after the activity is gone.
        if (ActivityUtils.isActivityDestroyed(activity)) {
            return;
        }
        if (NetworkUtils.isConnected(getContext())) {
            agentWeb.getUrlLoader().loadUrl(EasyHttp.getUrl(getContext(), startUrl).toString());
        } else if (pageFinished) {
            loadingLayout.hide();
            refreshLayout.setRefreshing(false);
            refreshLayout.setLoading(false);
            ToastUtils.showToast(activity, R.string.tips_no_network);
        } else {
            loadingLayout.showError(activity.getString(R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadData();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (agentWeb != null) {
            agentWeb.getWebLifeCycle().onResume();
        }
        // Reapplies the colour that onPageFinished saved in themeColor, but only when the bottom
        // bar is shown and the value starts with '#'.
        if (bottomNavBar != null && bottomNavBar.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(themeColor) && themeColor.startsWith("#")) {
            int color;
            try {
                color = Color.parseColor(themeColor);
            } catch (IllegalArgumentException e) {
                // A malformed colour leaves the bars as they are.
                return;
            }
            // A light colour gets the dark item-text colour for the title, and a dark colour gets
            // white, so the title stays readable.
            boolean isColorLight = ColorUtils.isLightColor(color);
            boolean navigationBarColorEnable = TextUtils.equals(AliMamaConfig.getConfig(activity, "navigation_bar_color_enable"), "1");
            if (titleBar != null) {
                titleBar.setBackgroundColor(color);
                titleBar.setTitleColor(isColorLight ? ContextCompat.getColor(activity, R.color.easy_item_text) : Color.WHITE);
            }
            if (navigationBarColorEnable && bottomNavBar != null) {
                bottomNavBar.setBackgroundColor(color);
            }
            activity.applyBarColor(isColorLight, navigationBarColorEnable, color);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadingLayout = ViewBinder.findView(view, R.id.loading_layout);
        refreshLayout = ViewBinder.findView(view, R.id.refresh_layout);
        titleBar = ViewBinder.findView(view, R.id.titlebar);

        // The pull gesture is disabled, but setRefreshing is still driven in code during loads.
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setRefreshEnabled(false);

        // The bottom bar is built only when the start URL's showBottomBar flag is "1" (the default
        // is "0"). Otherwise bottomNavBar stays null, and onResume and onPageFinished check for
        // that.
        if (TextUtils.equals(getUrlParam(startUrl, "showBottomBar", ""), "1")) {
            bottomNavBar = ViewBinder.findView(view, R.id.easy_web_bottom_layout);
            bottomNavBar.setVisibility(View.VISIBLE);
            bottomNavBar.addItem(bottomNavBar.newItem().setIcon(R.drawable.ic_action_back).setTag("ic_action_back"));
            bottomNavBar.addItem(bottomNavBar.newItem().setIcon(R.drawable.ic_action_forward).setTag("ic_action_forward"));
            bottomNavBar.addItem(bottomNavBar.newItem().setIcon(R.drawable.ic_action_delete).setTag("ic_action_delete"));
            bottomNavBar.addItem(bottomNavBar.newItem().setIcon(R.drawable.ic_action_share).setTag("ic_action_share"));
            bottomNavBar.addItem(bottomNavBar.newItem().setIcon(R.drawable.ic_action_refresh).setTag("ic_action_refresh"));
            bottomNavBar.setOnBottomNavClickListener(new BottomNavBar.OnBottomNavClickListener() {
                @Override
                public void onBottomNavClick(View view, int position, BottomNavBar.BottomNavItem bottomNavItem) {
                    // Clicks are dispatched by comparing the tag strings set on the items above,
                    // not by position.
                    if (TextUtils.equals(bottomNavItem.getTag().toString(), "ic_action_back")) {
                        goBackOrExit();
                    }

                    if (TextUtils.equals(bottomNavItem.getTag().toString(), "ic_action_forward")) {
                        //前进
                        goForward2();
                    }

                    if (TextUtils.equals(bottomNavItem.getTag().toString(), "ic_action_delete")) {
                        //退出
                        exitPage();
                    }

                    if (TextUtils.equals(bottomNavItem.getTag().toString(), "ic_action_share")) {
                        //分享当前页面
                        shareWeb();
                    }

                    if (TextUtils.equals(bottomNavItem.getTag().toString(), "ic_action_refresh")) {
                        //刷新当前页面
                        reloadPage();
                    }
                }
            });
        }

        //设置标题栏
        initTitleBar();
        //加载webview
        initAgentWeb();
        //返回键先在网页内回退
        agentWeb.getWebCreator().getWebView().setOnKeyListener(this);
    }

    public void goForward2() {
        // At the end of history, this does nothing.
        if (agentWeb.getWebCreator().getWebView().canGoForward()) {
            agentWeb.getWebCreator().getWebView().goForward();
        }
    }

    public void reloadPage() {
        agentWeb.getUrlLoader().reload();
    }

    public void shareWeb() {
        String link = agentWeb.getWebCreator().getWebView().getUrl();
        String title = agentWeb.getWebCreator().getWebView().getTitle();
        String desc = TextUtils.isEmpty(agentWeb.getWebCreator().getWebView().getContentDescription()) ? "" : agentWeb.getWebCreator().getWebView().getContentDescription().toString();
        // The thumbnail is a bitmap that ShareUtils builds from the link and a screen capture of
        // the WebView. The live page's URL, title and content description are shared, not
        // startUrl.
        Bitmap thumb = ShareUtils.drawWithQrCodeDefault(activity, link, "", ScreenshotUtil.captureView(agentWeb.getWebCreator().getWebView()));
        UMImage image = new UMImage(activity, thumb);
        UMWeb share2 = new UMWeb(link, title, desc, image);
        SocialShareHelper.share2(activity, share2, null);
    }

    public void updateTitle(String title) {
        String showTitleBar = getUrlParam(currentUrl, "showTitleBar", "");
        String canChangeTitle = getUrlParam(currentUrl, "canChangeTitle", "");

        // The title changes only when the title bar is shown and canChangeTitle is "1". A title
        // that is itself an http(s) URL is ignored, and an empty or about:blank title shows as
        // empty text.
        if (TextUtils.equals(showTitleBar, "1") && TextUtils.equals(canChangeTitle, "1") && !URLUtil.isNetworkUrl(title)) {
            titleBar.setTitle(TextUtils.isEmpty(title) || TextUtils.equals("about:blank", title) ? "" : title);
        }
    }

    public void putUrlParam(String url, String key, String value) {
        if (urlParams == null) {
            urlParams = new ArrayMap<>();
        }
        // The key has no separator, so it is simply the hash followed by the key name. A repeated
        // key for the same URL overwrites the earlier value.
        urlParams.put(Md5Utils.md5Hex(url) + key, value);
    }

    public class EasyWebViewClient extends WebViewClient {
        /**
         * Returns a local response for an http(s) request on the server host or on a host in the
         * semicolon-separated pref list, while interception is enabled (the default is "1"). It
         * returns null in every other case, and the WebView then fetches the resource itself.
         */
        public WebResourceResponse getCachedResponse(Context context, String url) {
            if (url.trim().startsWith("http:") || url.trim().startsWith("https:")) {
                String path = url;
                if (url.contains("?")) {
                    path = url.substring(0, url.indexOf("?"));
                }
                String suffix = "";
                if (path.contains(".")) {
                    suffix = path.substring(path.lastIndexOf("."));
                }
                Uri uri = Uri.parse(path);
                String host = uri.getHost();
                String requestPath = getCachePath(url);

                List intercepts = Arrays.asList(SpUtils.getString2(context, "intercept_cache_web_request_domains", "").split(";"));
                boolean interceptEnable = TextUtils.equals(SpUtils.getString2(context, "intercept_cache_web_request_enable", "1"), "1");
                if ((AppRemoteConfig.getServerUrl(context).contains(host) || intercepts.contains(host)) && interceptEnable) {
                    File interceptFile = null;
                    // A bundled asset at the cache path wins over the file cache. Its MIME type
                    // comes from the suffix without the dot.
                    if (FileUtil.assetExists(context, requestPath)) {
                        try {
                            return new WebResourceResponse(MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix.substring(1)), "utf-8", context.getAssets().open(requestPath));
                        } catch (Exception e) {
                        }
                    }

                    // Only .js and .css (kept in the "script" directory) and the five image
                    // extensions (kept in the image directory) are file-cached. Other files can
                    // only come from assets.
                    if (path.endsWith(".js") || path.endsWith(".css")) {
                        interceptFile = new File(CacheDir.getDir(context, "script"), requestPath);
                    }
                    if (path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".png") || path.endsWith(".webp") || path.endsWith(".gif")) {
                        interceptFile = new File(CacheDir.getImgDir(context), requestPath);
                    }
                    try {
                        if (interceptFile != null && interceptFile.exists()) {
                            return new WebResourceResponse(FileUtil.getMimeType(interceptFile), "UTF-8", new FileInputStream(interceptFile));
                        } else {
                            // On a cache miss, the file is downloaded synchronously on the
                            // WebView's request thread, saved into the cache, and served. Any
                            // exception falls through to null, so the normal network load runs
                            // instead.
                            if (interceptFile != null && NetworkUtils.isConnected(context)) {
                                File cacheFile = FileDownloadUtils.saveFile(context, EasyHttp.get(context).url(url).execute(), interceptFile.getParent(), interceptFile.getName());
                                return new WebResourceResponse(FileUtil.getMimeType(cacheFile), "UTF-8", new FileInputStream(cacheFile));
                            }
                        }
                    } catch (Exception e1) {
                    }

                }
            }
            return null;
        }

        public String getCachePath(String url) {
            Uri uri = Uri.parse(url);

            String requestPath = uri.getPath();
            String requestName = uri.getLastPathSegment();
            if (!TextUtils.isEmpty(requestName)) {
                requestPath = requestPath.replace(requestName, Md5Utils.md5Hex(url.replace("https://", "").replace("http://", "")) + "/" + requestName);
            }
            requestPath = requestPath.replace("/", File.separator);
            return requestPath;
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            // From here on, handleUrl accepts its target commands and closePage no longer finishes
            // the activity.
            pageFinished = true;
            loadingLayout.hide();
            refreshLayout.setRefreshing(false);
            refreshLayout.setLoading(false);
            updateTitle(agentWeb.getWebCreator().getWebView().getTitle());
            // When this pref is "1", onPageStarted blocks network images and this unblocks them,
            // so images load only after the page has finished.
            if (TextUtils.equals(SpUtils.getString2(activity, "easy_web_block_network_image", "0"), "1")) {
                agentWeb.getWebCreator().getWebView().getSettings().setBlockNetworkImage(false);
                if (!agentWeb.getWebCreator().getWebView().getSettings().getLoadsImagesAutomatically()) {
                    agentWeb.getWebCreator().getWebView().getSettings().setLoadsImagesAutomatically(true);
                }
            }

            // The theme colour is sampled from a screenshot when either the page flag or the
            // remote config enables it. Palette runs asynchronously, and the swatches are tried in
            // order: vibrant, dark vibrant, light vibrant, muted, dark muted, light muted.
            if (TextUtils.equals(getUrlParam(currentUrl, "navigationBarColorChangeable", ""), "1") || TextUtils.equals(AliMamaConfig.getConfig(activity, "easy_web_navigation_bar_color_changeable"), "1")) {
                Bitmap shot = ScreenshotUtil.captureView(agentWeb.getWebCreator().getWebView());
                if (shot != null) {
                    Palette.from(shot).maximumColorCount(6).generate(new Palette.PaletteAsyncListener() {
                        @Override
                        public void onGenerated(Palette palette) {
                            Palette.Swatch swatch = palette.getVibrantSwatch();
                            if (swatch == null) {
                                swatch = palette.getDarkVibrantSwatch();
                            }
                            if (swatch == null) {
                                swatch = palette.getLightVibrantSwatch();
                            }
                            if (swatch == null) {
                                swatch = palette.getMutedSwatch();
                            }
                            if (swatch == null) {
                                swatch = palette.getDarkMutedSwatch();
                            }
                            if (swatch == null) {
                                swatch = palette.getLightMutedSwatch();
                            }
                            if (swatch != null) {
                                int color = swatch.getRgb();
                                boolean isColorLight = ColorUtils.isLightColor(color);
                                boolean navigationBarColorEnable = TextUtils.equals(AliMamaConfig.getConfig(activity, "navigation_bar_color_enable"), "1");
                                // The colour is applied and saved in themeColor only while the
                                // fragment is visible to the user. onResume later reapplies the
                                // saved value.
                                if (getUserVisibleHint()) {
                                    themeColor = ColorUtils.toHexColor(color);
                                    if (titleBar != null) {
                                        titleBar.setBackgroundColor(color);
                                        titleBar.setTitleColor(isColorLight ? ContextCompat.getColor(activity, R.color.easy_item_text) : Color.WHITE);
                                    }
                                    if (navigationBarColorEnable && bottomNavBar != null) {
                                        bottomNavBar.setBackgroundColor(color);
                                    }
                                    activity.applyBarColor(isColorLight, navigationBarColorEnable, color);
                                }
                            }
                        }
                    });
                }
            }
            String js_regex_match = SpUtils.getString2(activity, "webview_load_js_regex", "");
            String js_content_match = SpUtils.getString2(activity, "webview_load_js_content", "");
            // Pattern.matches requires the whole URL to match the regex, not just part of it. The
            // configured script then runs in the page through a javascript: URL.
            if (!TextUtils.isEmpty(js_regex_match) && !TextUtils.isEmpty(js_content_match) && Pattern.matches(js_regex_match, url)) {
                agentWeb.getUrlLoader().loadUrl("javascript:" + js_content_match);//执行注入的javascript
            }
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
            pageStarted = true;
            if (TextUtils.equals(SpUtils.getString2(activity, "easy_web_block_network_image", "0"), "1")) {
                agentWeb.getWebCreator().getWebView().getSettings().setBlockNetworkImage(true);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // With this pref set to "1", any certificate error cancels the load. Otherwise,
            // AgentWeb's default handling decides.
            String useSocket = SpUtils.getString2(view.getContext(), "use_ssl_socket_factory", "0");
            if (TextUtils.equals(useSocket, "1")) {
                //证书校验失败，取消访问网页
                handler.cancel();
            } else {
                super.onReceivedSslError(view, handler, error);
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // WebResourceRequest.getUrl exists only from Lollipop, so older devices always fall
            // through to the default loading.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && request != null && request.getUrl() != null) {
                WebResourceResponse response = getCachedResponse(view.getContext(), request.getUrl().toString());
                if (response != null) {
                    return response;
                }
            }
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
            // Only http(s) URLs update currentUrl, so a custom-scheme link does not change which
            // page's flags are in effect.
            String url = request.getUrl().toString();
            if (URLUtil.isNetworkUrl(url)) {
                currentUrl = url;
            }
            if (handleUrl(webView, url)) {
                return true;
            } else {
                return super.shouldOverrideUrlLoading(webView, request);
            }
        }

        /**
         * This String overload is the path older WebViews call, and it behaves the same as the
         * request overload above.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            if (URLUtil.isNetworkUrl(url)) {
                currentUrl = url;
            }
            if (handleUrl(webView, url)) {
                return true;
            } else {
                return super.shouldOverrideUrlLoading(webView, url);
            }
        }
    }

    public class EasyWebChromeClient extends WebChromeClient {

        @Override
        public boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            //该方法来拦截 window.open跳转。
            WebView newWebView = new WebView(getActivity());

            newWebView.setWebViewClient(new android.webkit.WebViewClient() {

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    //关闭加载
                    view.stopLoading();
                    boolean result = handleUrl(view, url);
                    if (!result) {
                        EasyTypeAction.execute(activity, "", "url", url);
                    }
                }
            });

            //将WebView设置给弹窗
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            //此句将重新传递请求
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Alerts become toasts and are confirmed at once, so the page's script never blocks on
            // a dialog.
            ToastUtils.showToastText(activity, "" + message);
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            // A prompt's message is treated as a URL command for handleUrl. The result is
            // confirmed without asking the user anything.
            handleUrl(view, message);
            result.confirm();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // This hides the loading indicators once progress reaches 100, in case onPageFinished
            // has not done so yet.
            if (newProgress == 100 && loadingLayout.getVisibility() != View.GONE) {
                loadingLayout.hide();
                refreshLayout.setRefreshing(false);
                refreshLayout.setLoading(false);
            }
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            updateTitle(title);
        }
    }
}
