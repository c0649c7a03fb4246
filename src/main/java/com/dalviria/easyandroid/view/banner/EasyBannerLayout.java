/*
 * Builds a horizontal LinearLayout of a hidden title and a FrameLayout that stacks a snapping
 * RecyclerView banner under a RecyclerView of dots. The banner adapter comes through
 * setEasyBannerAdapter, after which setItems and refresh jump to a start position deep in the
 * loop. The indicator adapter tracks the adapter position of the snapped page, and the dots map it
 * back with a modulo. Auto play is a Runnable that reposts itself, which the scroll listener and
 * the attach and detach callbacks remove and restart, so at most one is pending.
 */
package com.dalviria.easyandroid.view.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.wrapper.CommonLoopAdapter;

import java.util.List;

/**
 * Banner: pages of a CommonLoopAdapter swiped one at a time and going round without end, dots for
 * the current page, optional auto play and an optional title on the left. setRatio fixes the
 * height to the width.
 */
public class EasyBannerLayout extends LinearLayout {

    private final TextView titleView;
    private final FrameLayout bannerContainer;
    private final RecyclerView bannerView;
    private final RecyclerView indicatorView;
    /**
     * Created with the layout and never replaced, so getEasyBannerIndicatorAdapter always returns
     * the same instance.
     */
    private final EasyBannerIndicatorAdapter indicatorAdapter = new EasyBannerIndicatorAdapter();
    /**
     * Makes each swipe settle on exactly one page; findSnapView later tells which page that is.
     */
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    @SuppressWarnings("rawtypes")
    private CommonLoopAdapter bannerAdapter;
    /**
     * 0 means no fixed ratio; onMeasure applies a ratio only when both values are positive.
     */
    private int ratioWidth = 0;
    private int ratioHeight = 0;
    private boolean autoPlay = false;
    private long autoPlayInterval = 3000L;

    private final Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            // With auto play off, no adapter or a single item, the task stops without reposting.
            if (!autoPlay || bannerAdapter == null || bannerAdapter.getItemCount() <= 1) {
                return;
            }
            // Goes one page past the snapped adapter position; the loop's large position range
            // lets this keep moving forward.
            bannerView.smoothScrollToPosition(indicatorAdapter.getCurrentPosition() + 1);
            // Reposts itself; the idle callback of the scroll it starts removes this post and
            // schedules a new one, so the interval counts from when the page settles.
            postDelayed(this, autoPlayInterval);
        }
    };

    public EasyBannerLayout(@NonNull Context context) {
        this(context, null);
    }

    public EasyBannerLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        titleView.setTextColor(ContextCompat.getColor(context, R.color.easy_banner_title));
        titleView.setVisibility(GONE);
        // Width 0 with weight 0 gives the title no space until setTitle gives it a weight.
        addView(titleView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 0));

        bannerContainer = new FrameLayout(context);
        addView(bannerContainer, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

        bannerView = new RecyclerView(context);
        bannerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        snapHelper.attachToRecyclerView(bannerView);
        bannerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Once a swipe or an auto play scroll settles, the snapped page's adapter position
                // becomes the current position.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View snapView = snapHelper.findSnapView(recyclerView.getLayoutManager());
                    if (snapView != null) {
                        indicatorAdapter.setCurrentPosition(recyclerView.getChildAdapterPosition(snapView));
                    }
                    // Restarts the wait after every settle, so a manual swipe delays the next
                    // automatic move by a full interval.
                    if (autoPlay) {
                        removeCallbacks(autoPlayTask);
                        postDelayed(autoPlayTask, autoPlayInterval);
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // A finger on the banner holds auto play until the swipe settles.
                    removeCallbacks(autoPlayTask);
                }
            }
        });
        bannerContainer.addView(bannerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        indicatorView = new RecyclerView(context);
        indicatorView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        indicatorView.setAdapter(indicatorAdapter);
        // Hidden until refresh finds at least two items.
        indicatorView.setVisibility(GONE);
        FrameLayout.LayoutParams indicatorParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        indicatorParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.easy_banner_indicator_margin);
        bannerContainer.addView(indicatorView, indicatorParams);
    }

    /**
     * Fixes the height to width * height / width, e.g. (9, 2) makes a 900 px wide banner 200 px
     * tall. Values of 0 or less leave the height to the layout.
     */
    public void setRatio(int width, int height) {
        ratioWidth = width;
        ratioHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratioWidth > 0 && ratioHeight > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The long cast keeps width * ratioHeight from overflowing; 1080 px at 16:9 gives 607
            // px, with the fraction dropped.
            int height = (int) ((long) width * ratioHeight / ratioWidth);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @SuppressWarnings("rawtypes")
    public void setEasyBannerAdapter(CommonLoopAdapter adapter) {
        this.bannerAdapter = adapter;
        bannerView.setAdapter(adapter);
        // refresh places the new adapter at its start position and resets the dots.
        refresh();
    }

    @SuppressWarnings("rawtypes")
    public CommonLoopAdapter getEasyBannerAdapter() {
        return bannerAdapter;
    }

    public EasyBannerIndicatorAdapter getEasyBannerIndicatorAdapter() {
        return indicatorAdapter;
    }

    public RecyclerView getEasyBannerView() {
        return bannerView;
    }

    /**
     * Replaces the banner items (null empties it) and starts again from the first.
     */
    @SuppressWarnings("unchecked")
    public void setItems(List items) {
        if (bannerAdapter != null) {
            // Without an adapter the items are dropped, and refresh just hides the dots.
            bannerAdapter.setItems(items);
        }
        refresh();
    }

    /**
     * Shows the first item again, placed in the middle of the loop so it can be swiped either
     * way, and redraws the dots. Dots show only with two or more items.
     */
    public void refresh() {
        int count = bannerAdapter != null ? bannerAdapter.getItems().size() : 0;
        // With one item or none, the start stays at position 0.
        int start = 0;
        if (count > 1) {
            // Half of Integer.MAX_VALUE, rounded down to a multiple of count, so the start shows
            // item 0: count 4 gives 1073741820, and 1073741820 % 4 is 0.
            start = Integer.MAX_VALUE / 2;
            start -= start % count;
        }
        indicatorAdapter.setCount(count);
        indicatorAdapter.setCurrentPosition(start);
        indicatorView.setVisibility(count > 1 ? VISIBLE : GONE);
        if (bannerAdapter != null) {
            bannerAdapter.notifyDataSetChanged();
            // Jumps without animation, so the dots and the page agree at once.
            bannerView.scrollToPosition(start);
        }
    }

    /**
     * Shows title on the left, taking weight of the width (e.g. 0.1f for a tenth).
     */
    public void setTitle(String title, float weight) {
        titleView.setText(title);
        titleView.setVisibility(VISIBLE);
        ((LayoutParams) titleView.getLayoutParams()).weight = weight;
        ((LayoutParams) bannerContainer.getLayoutParams()).weight = 1 - weight;
        // The relayout applies the changed weights: weight 0.1f gives the title 0.1 and the banner
        // 0.9.
        requestLayout();
    }

    /**
     * Moves to the next item every interval milliseconds while there are two or more items.
     */
    public void startAutoPlay(long interval) {
        autoPlay = true;
        autoPlayInterval = interval;
        // Drops any pending run, so restarting never leaves two timers queued.
        removeCallbacks(autoPlayTask);
        postDelayed(autoPlayTask, interval);
    }

    public void stopAutoPlay() {
        autoPlay = false;
        removeCallbacks(autoPlayTask);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // autoPlay stays set while detached, so a banner that comes back on screen resumes with
        // its last interval.
        if (autoPlay) {
            removeCallbacks(autoPlayTask);
            postDelayed(autoPlayTask, autoPlayInterval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the timer while off screen, leaving the flag for onAttachedToWindow.
        removeCallbacks(autoPlayTask);
        super.onDetachedFromWindow();
    }

    /**
     * The dots under the banner; the dot of the current item is selected.
     */
    public static class EasyBannerIndicatorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private int count = 0;
        private int currentPosition = 0;

        void setCount(int count) {
            this.count = count;
            notifyDataSetChanged();
        }

        void setCurrentPosition(int position) {
            // Negative positions, such as RecyclerView.NO_POSITION for an unbound snap view, are
            // ignored and the last position is kept.
            if (position >= 0) {
                currentPosition = position;
                notifyDataSetChanged();
            }
        }

        /**
         * Adapter position of the banner page shown.
         */
        public int getCurrentPosition() {
            return currentPosition;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View dot = new View(parent.getContext());
            int size = parent.getResources().getDimensionPixelSize(R.dimen.easy_banner_indicator_size);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
            // Half a dot of margin on each side leaves one dot width between neighbouring dots.
            params.leftMargin = size / 2;
            params.rightMargin = size / 2;
            dot.setLayoutParams(params);
            dot.setBackgroundResource(R.drawable.easy_banner_indicator);
            // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(dot) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Maps the banner's adapter position into the dot range: position 1073741821 with 4
            // dots selects dot 1. With a count of 0 no dot is selected.
            holder.itemView.setSelected(count > 0 && currentPosition % count == position);
        }

        @Override
        public int getItemCount() {
            return count;
        }
    }
}
