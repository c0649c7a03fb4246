package com.dalviria.easyandroid.view.viewpager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of fragments, one per data item; subclasses make the fragment of a page in
 * createFragment.
 */
public abstract class EasyViewPagerFragmentAdapter<T> extends FragmentPagerAdapter {

    protected List<T> dataList = new ArrayList<>();

    private int itemIdGeneration;

    @SuppressWarnings("deprecation")
    public EasyViewPagerFragmentAdapter(@NonNull FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public abstract Fragment createFragment(int position);

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return createFragment(position);
    }

    /**
     * Replaces the data; null empties it.
     */
    public void setItems(List<T> list) {
        // Copies the list, so later changes to the caller's list don't reach the pager until
        // setItems is called again.
        dataList = new ArrayList<>();
        if (list != null) {
            dataList.addAll(list);
        }
        // A new generation gives every page a new item id; see getItemId.
        itemIdGeneration++;
        notifyDataSetChanged();
    }

    /**
     * The data item of a page, or null when out of range.
     */
    public T getData(int position) {
        return position >= 0 && position < dataList.size() ? dataList.get(position) : null;
    }

    public int getDataCount() {
        return dataList.size();
    }

    @Override
    public int getCount() {
        return getDataCount();
    }

    @Override
    public long getItemId(int position) {
        // Generation in the high 32 bits, a non-negative position in the low ones, e.g. generation
        // 2, position 3 gives 8589934595. FragmentPagerAdapter tags fragments by this id, so after
        // setItems it makes new fragments instead of reusing old ones.
        return ((long) itemIdGeneration << 32) | position;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Every page is rebuilt on notifyDataSetChanged.
        return POSITION_NONE;
    }
}
