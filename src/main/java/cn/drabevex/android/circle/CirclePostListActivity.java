/*
 * Hosts the circle post list: reads the "title" and "circleId" extras and puts a
 * CirclePostListFragment, given them and the theme colour as arguments, into the blank layout's
 * container.
 */
package cn.drabevex.android.circle;

import android.os.Bundle;

import cn.drabevex.android.R;

import com.dalviria.easyandroid.EasyActivity;

/**
 * 圈子动态列表
 */
public class CirclePostListActivity extends EasyActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blank_activity);

        String title = getIntent().getStringExtra("title");
        String BizId = getIntent().getStringExtra("circleId");
        getSupportFragmentManager().beginTransaction().replace(R.id.blank_activity, new CirclePostListFragment().putArgument("themeColor", themeColor).putArgument("title", title).putArgument("circleId", BizId)).commitNowAllowingStateLoss();
    }
}
