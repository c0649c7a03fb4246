/*
 * Hosts the feedback form. It shows a blank container layout and places a FeedbackAddFragment in
 * it, forwarding the content, tag and custom string extras of the launching intent as fragment
 * arguments.
 */
package cn.drabevex.android.feedback;

import android.annotation.SuppressLint;
import android.os.Bundle;

import cn.drabevex.android.R;

import com.dalviria.easyandroid.EasyActivity;

public class FeedbackActivity extends EasyActivity {
    @SuppressLint("CheckResult")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blank_activity);

        String content = getIntent().getStringExtra("content");
        String tag = getIntent().getStringExtra("tag");
        String custom = getIntent().getStringExtra("custom");

        // commitNowAllowingStateLoss runs the replace synchronously and does not throw if the
        // activity state was already saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.blank_activity,
                new FeedbackAddFragment().putArgument("content",content).putArgument("tag",tag).putArgument("custom",custom)).commitNowAllowingStateLoss();
    }
}
