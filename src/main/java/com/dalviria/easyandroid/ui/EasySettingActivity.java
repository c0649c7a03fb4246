/*
 * Shows the settings layout with a back action and sends both clickable rows to onClick. The
 * update row runs the update check, and the cache row clears the cache and confirms with a toast.
 */
package com.dalviria.easyandroid.ui;

import android.os.Bundle;
import android.view.View;

import cn.drabevex.android.R;
import cn.drabevex.android.autoupdate.AppUpdateChecker;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.common.ClickUtils;
import com.dalviria.easyandroid.common.ToastUtils;
import com.dalviria.easyandroid.files.CacheDir;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

/**
 * The settings screen that the mine page opens: the manual update check and clearing the cache.
 */
public class EasySettingActivity extends EasyActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.easy_setting_activity);
        TitleBar titleBar = ViewBinder.findView(this, R.id.titlebar);
        titleBar.setTitle(R.string.easy_setting_title);
        titleBar.setLeftAction(new TitleBar.BackClickListener(this));
        ViewBinder.setOnClickListener(this, R.id.easy_setting_update, this);
        ViewBinder.setOnClickListener(this, R.id.easy_setting_clear_cache, this);
    }

    @Override
    public void onClick(View v) {
        // Drops taps that ClickUtils counts as too fast, so a quick double tap cannot start two
        // checks or two clears.
        if (ClickUtils.isFastClick()) return;

        if (v.getId() == R.id.easy_setting_update) {
            AppUpdateChecker.checkUpdate(this, true);
        }
        if (v.getId() == R.id.easy_setting_clear_cache) {
            // The toast follows the clear call without checking any result from it.
            CacheDir.clearCache(this);
            ToastUtils.showToast(this, R.string.easy_setting_clear_cache_done);
        }
    }
}
