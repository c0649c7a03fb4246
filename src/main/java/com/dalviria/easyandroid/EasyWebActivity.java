/*
 * Shows a web page screen. onCreate reads the URL, the title and display options from string
 * extras, which EasyTypeAction's url branch fills from its parameters and args. initContent then
 * puts an EasyWebFragment, carrying those values as arguments, into the blank container.
 * initContent reads the fields, so they must be set before it runs. Results are passed on to
 * SocialShareHelper, and its resources are released when the activity is destroyed.
 */
package com.dalviria.easyandroid;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalviria.easyandroid.util.umeng.SocialShareHelper;

@SuppressLint("SetJavaScriptEnabled")
public class EasyWebActivity extends EasyActivity {
    protected String title, url;
    /**
     * The options are kept as the raw strings from the intent. Parsing them is left to the
     * fragment.
     */
    protected String showTitleBar, showBottomBar, backAction, rightAction, openClient, canChangeTitle, canGoBack;

    @Override
    public void initContent() {
        // The commit runs synchronously and does not throw if the state has already been saved.
        // Replacing the container means a repeated call leaves only one fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.blank_activity, new EasyWebFragment()
                .putArgument("themeColor", themeColor)
                .putArgument("title", title)
                .putArgument("url", url)
                .putArgument("showTitleBar", showTitleBar)
                .putArgument("showBackAction", backAction)
                .putArgument("showBottomBar", showBottomBar)
                .putArgument("rightAction", rightAction)
                .putArgument("canChangeTitle", canChangeTitle)
                .putArgument("canGoBack", canGoBack)
                .putArgument("openClient", openClient)).commitNowAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result reaches the share helper after the base class has handled it, whatever its
        // request code.
        SocialShareHelper.onActivityResult2(this, requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout provides the blank_activity container that initContent fills.
        setContentView(R.layout.blank_activity);

        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        showTitleBar = getIntent().getStringExtra("showTitleBar");
        // "showBackAction" wins when it is non-empty, and "backAction" is the fallback. Either one
        // is passed to the fragment as "showBackAction".
        backAction = TextUtils.isEmpty(getIntent().getStringExtra("showBackAction")) ? getIntent().getStringExtra("backAction") : getIntent().getStringExtra("showBackAction");
        showBottomBar = getIntent().getStringExtra("showBottomBar");
        rightAction = getIntent().getStringExtra("rightAction");

        canChangeTitle = getIntent().getStringExtra("canChangeTitle");
        canGoBack = getIntent().getStringExtra("canGoBack");
        openClient = getIntent().getStringExtra("openClient");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after the base teardown, so the share helper stays usable until the activity is
        // fully destroyed.
        SocialShareHelper.release2(this);
    }
}
