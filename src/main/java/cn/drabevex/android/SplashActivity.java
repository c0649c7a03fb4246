package cn.drabevex.android;

import android.content.Intent;

import cn.drabevex.android.preload.Preload;

import com.dalviria.easyandroid.response.ListResult;
import com.dalviria.easyandroid.ui.EasySplashActivity;

/**
 * The launcher: the library's splash (policy dialog, signature check, preload, token login),
 * then the main screen.
 */
public class SplashActivity extends EasySplashActivity {

    /**
     * The main screen in a fresh task, so the splash (which ignores back) does not stay below it.
     */
    @Override
    public Intent getMainIntent() {
        // CLEAR_TASK only works together with NEW_TASK. The two together leave the main screen as
        // the only activity in the task.
        return new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    /**
     * PreloadLoader has already kept every value of the result; the splash needs nothing more.
     */
    @Override
    public void onPreloadResult(ListResult<Preload> result) {
    }

    /**
     * Nothing of this version needs moving on an upgrade; the main screen stores the new code.
     */
    @Override
    public void onVersionUpgrade(long lastVersionCode, long thisVersionCode) {
    }
}
