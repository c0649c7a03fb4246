/*
 * Shows a list of images full screen, one per ViewPager page, starting at a chosen page. onCreate
 * builds the image list from the intent and closes the screen when nothing usable arrives. It then
 * clamps the start index and wires the pager adapter and a page listener, which both read the
 * shared images list. showIndex keeps the "n / total" label in step with the page shown.
 */
package com.dalviria.easyandroid.imageselector;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.common.LogUtils;
import com.dalviria.easyandroid.common.json.GsonHelper;
import com.dalviria.easyandroid.graphics.GlideLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片浏览界面
 * <p>
 * Started through EasyTypeAction "class", which passes each arg as a String extra: either
 * "list" (a JSON array of image URLs or paths) with "index" (the page to open at), or a single
 * "image". Swiping pages through the images; a tap closes the screen.
 */
public class ImageDetailListActivity extends AppCompatActivity {

    /**
     * Filled only in onCreate, before the adapter is attached, so its size is the page count for
     * the whole life of the screen.
     */
    private final List<String> images = new ArrayList<>();
    private TextView indexView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_detail_list_activity);

        String list = getIntent().getStringExtra("list");
        if (!TextUtils.isEmpty(list)) {
            try {
                // A malformed JSON list lands in the catch below and is only logged, so the single
                // "image" extra is used instead.
                List<String> items = GsonHelper.listFromJson(list, String.class);
                if (items != null) {
                    for (String item : items) {
                        if (!TextUtils.isEmpty(item)) {
                            images.add(item);
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils.error(e, e.getMessage());
            }
        }
        String image = getIntent().getStringExtra("image");
        // The single image is only a fallback: when the list yields at least one entry, it is
        // ignored.
        if (images.isEmpty() && !TextUtils.isEmpty(image)) {
            images.add(image);
        }
        if (images.isEmpty()) {
            finish();
            return;
        }

        int index = 0;
        try {
            // A missing extra becomes the text "null", which fails to parse and leaves index at 0.
            index = Integer.parseInt("" + getIntent().getStringExtra("index"));
        } catch (NumberFormatException e) {
            // 没有index时从第一张开始
        }
        // Clamps into the list: "7" with 3 images opens page 2, and "-1" opens page 0.
        index = Math.max(0, Math.min(index, images.size() - 1));

        indexView = findViewById(R.id.image_detail_index);
        ViewPager viewPager = findViewById(R.id.image_detail_pager);
        viewPager.setAdapter(new ImagePagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        viewPager.setCurrentItem(index, false);
        // Called directly because ViewPager reports no page selection when the item is already
        // current, as when opening on page 0.
        showIndex(index);
    }

    private void showIndex(int position) {
        // Shows position + 1 of the total, so page 0 of 3 images passes 1 and 3; with one image
        // the label is hidden.
        indexView.setText(getString(R.string.image_detail_index, position + 1, images.size()));
        indexView.setVisibility(images.size() > 1 ? View.VISIBLE : View.GONE);
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page's view itself as its key, so an identity comparison
            // matches them.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // A new ImageView is built for each page, and tapping any page closes the screen.
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            GlideLoader.with(ImageDetailListActivity.this).loadString(images.get(position)).into(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The key is the view added in instantiateItem, so removing it undoes that call.
            container.removeView((View) object);
        }
    }
}
