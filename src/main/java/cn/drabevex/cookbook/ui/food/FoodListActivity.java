package cn.drabevex.cookbook.ui.food;

import android.os.Bundle;

import cn.drabevex.cookbook.R;

import com.dalviria.easyandroid.EasyActivity;

/**
 * Single-fragment host of FoodListFragment. The string extras (actionType, keyword, categoryId,
 * title, showTitleBar, showBackAction, themeColor) become the fragment's arguments, and the
 * string-list extra materialList its material list; extras not given keep the fragment's
 * defaults.
 */
public class FoodListActivity extends EasyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blank_activity);

        FoodListFragment fragment = new FoodListFragment();
        // themeColor is the activity's own value, not an intent extra.
        fragment.putArgument("themeColor", themeColor)
                .putArgument("title", getIntent().getStringExtra("title"))
                .putArgument("showTitleBar", getIntent().getStringExtra("showTitleBar"))
                .putArgument("showBackAction", getIntent().getStringExtra("showBackAction"))
                .putArgument("actionType", getIntent().getStringExtra("actionType"))
                .putArgument("keyword", getIntent().getStringExtra("keyword"))
                .putArgument("categoryId", getIntent().getStringExtra("categoryId"));
        // An absent extra passes null, which the fragment treats as not given.
        fragment.putStringListArgument("materialList", getIntent().getStringArrayListExtra("materialList"));
        // replace swaps out any fragment restored into the container. commitNow adds the new one
        // before onCreate returns, and allowing state loss keeps the commit from being rejected
        // once state is saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.blank_activity, fragment).commitNowAllowingStateLoss();
    }
}
