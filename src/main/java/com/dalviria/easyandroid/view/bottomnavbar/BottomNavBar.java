/*
 * Builds a horizontal bar with one icon per item, added in order through addItem. Each icon gets
 * an equal share of the width from a width of 0 and a weight of 1. A click on an icon goes to the
 * listener that is set at that moment, with the clicked view, the position the item was added at,
 * and the item. The listener is read only at click time, so it can be set before or after the
 * items are added.
 */
package com.dalviria.easyandroid.view.bottomnavbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalviria.easyandroid.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom bar of icon items sharing the width equally; a click reports the item and its position.
 */
public class BottomNavBar extends LinearLayout {

    /**
     * Items in the order they were added; an item's index here is the position its icon reports.
     */
    private final List<BottomNavItem> items = new ArrayList<>();
    private OnBottomNavClickListener onBottomNavClickListener;

    public BottomNavBar(@NonNull Context context) {
        this(context, null);
    }

    public BottomNavBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public BottomNavItem newItem() {
        return new BottomNavItem();
    }

    /**
     * Adds an icon for item after the items already shown.
     */
    public void addItem(final BottomNavItem item) {
        // The size is read before the add, so the first item gets 0 and the second gets 1; the
        // click listener captures this value once.
        final int position = items.size();
        items.add(item);
        ImageView iconView = new ImageView(getContext());
        iconView.setImageResource(item.icon);
        iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        int padding = getResources().getDimensionPixelSize(R.dimen.titlebar_item_padding);
        // Half the item padding goes above and half below, with none at the sides, so the weights
        // alone decide each icon's width.
        iconView.setPadding(0, padding / 2, 0, padding / 2);
        iconView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click before any listener is set does nothing.
                if (onBottomNavClickListener != null) {
                    onBottomNavClickListener.onBottomNavClick(v, position, item);
                }
            }
        });
        addView(iconView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    public void setOnBottomNavClickListener(OnBottomNavClickListener listener) {
        this.onBottomNavClickListener = listener;
    }

    /**
     * One item of the bar: an icon and a tag that tells the items apart.
     */
    public static class BottomNavItem {
        private int icon;
        private String tag;

        public BottomNavItem setIcon(int icon) {
            this.icon = icon;
            return this;
        }

        public BottomNavItem setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public String getTag() {
            return tag;
        }
    }

    public interface OnBottomNavClickListener {
        void onBottomNavClick(View view, int position, BottomNavItem bottomNavItem);
    }
}
