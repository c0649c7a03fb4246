/*
 * Adds nothing to ViewPager beyond its code and XML constructors, so it behaves exactly like a
 * plain ViewPager wherever it is used.
 */
package com.dalviria.easyandroid.view.viewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

/**
 * The library's ViewPager, used with EasyViewPagerLoopAdapter and EasyViewPagerFragmentAdapter.
 */
public class EasyViewPager extends ViewPager {

    public EasyViewPager(@NonNull Context context) {
        super(context);
    }

    public EasyViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
