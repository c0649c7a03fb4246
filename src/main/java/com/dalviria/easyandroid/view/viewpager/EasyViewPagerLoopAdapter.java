package com.dalviria.easyandroid.view.viewpager;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.device.ActivityUtils;
import com.dalviria.easyandroid.view.loadinglayout.LoadingLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of one layout per item that repeats its items without end: with two or more items the
 * count is very large and page p shows item p modulo the item count. Subclasses bind a page in
 * bindItem.
 */
public abstract class EasyViewPagerLoopAdapter<T> extends PagerAdapter {

    /** how many times the items repeat each way from the start page */
    private static final int LOOP_TIMES = 1000;

    protected EasyActivity activity;
    protected int layoutId;
    protected List<T> items = new ArrayList<>();

    public EasyViewPagerLoopAdapter(EasyActivity activity, int layoutId) {
        this.activity = activity;
        this.layoutId = layoutId;
    }

    public abstract void bindItem(View itemView, T item, int position);

    @Override
    public int getCount() {
        // E.g. 5 items give 10000 pages. handleResult starts at page 5000, which shows item 0 and
        // leaves 5000 pages each way.
        return items.size() > 1 ? items.size() * LOOP_TIMES * 2 : items.size();
    }

    /**
     * The item shown on page position, or null when there are no items.
     */
    public T getItem(int position) {
        // Negative positions give null.
        return items.isEmpty() || position < 0 ? null : items.get(position % items.size());
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Inflated with attachToRoot false and added below, so the returned object is the page
        // view itself, which isViewFromObject compares.
        View itemView = LayoutInflater.from(container.getContext()).inflate(layoutId, container, false);
        // Called only while getCount is above 0, so items isn't empty here. The position passed is
        // the item index.
        bindItem(itemView, getItem(position), position % items.size());
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Every page is rebuilt on notifyDataSetChanged, so replaced items show at once.
        return POSITION_NONE;
    }

    /**
     * Applies a page of items. With code 0 page 1 replaces the items and a later page adds to
     * them; the pager then starts in the middle of the loop and loadingLayout hides, or shows the
     * empty text when there are no items. A non-zero code shows message with retryListener on
     * loadingLayout.
     */
    public void handleResult(Activity activity, LoadingLayout loadingLayout, ViewPager viewPager, int code, String message, List<? extends T> list, int page, View.OnClickListener retryListener) {
        // A result that arrives after the activity is gone is dropped, and no view of it is
        // touched.
        if (ActivityUtils.isActivityDestroyed(activity)) {
            return;
        }
        if (code == 0) {
            // Page 0 and below also count as the first page.
            if (page <= 1) {
                items = new ArrayList<>();
            }
            if (list != null) {
                items.addAll(list);
            }
            // Before setCurrentItem, so the pager already knows the new count.
            notifyDataSetChanged();
            if (items.isEmpty()) {
                loadingLayout.showError(activity.getString(R.string.easy_list_empty), retryListener);
            } else {
                loadingLayout.hide();
                if (page <= 1) {
                    // Only the first page moves the pager; later pages keep the current position.
                    viewPager.setCurrentItem(items.size() > 1 ? items.size() * LOOP_TIMES : 0, false);
                }
            }
        } else {
            loadingLayout.showError(TextUtils.isEmpty(message) ? activity.getString(R.string.easy_list_error) : message, retryListener);
        }
    }
}
