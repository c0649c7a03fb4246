package com.dalviria.easyandroid.view.loadinglayout;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.dalviria.easyandroid.R;

/**
 * Overlay put over a screen's content (for example the last child of a FrameLayout): shows a
 * loading state or a message with a retry click, and is hidden (GONE) once the content is ready.
 */
public class LoadingLayout extends FrameLayout {

    private final ProgressBar progressBar;
    private final TextView messageView;
    private final TextView retryView;

    public LoadingLayout(@NonNull Context context) {
        this(context, null);
    }

    public LoadingLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(ContextCompat.getColor(context, R.color.easy_loading_layout_background));
        // Touches stop here so the content underneath can't be used while this shows.
        setClickable(true);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.easy_loading_layout_padding);
        box.setPadding(padding, padding, padding, padding);

        progressBar = new ProgressBar(context);
        box.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextColor(ContextCompat.getColor(context, R.color.easy_loading_layout_text));
        messageView.setPadding(0, padding / 2, 0, 0);
        box.addView(messageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        retryView = new TextView(context);
        retryView.setGravity(Gravity.CENTER);
        retryView.setText(R.string.easy_retry_hint);
        retryView.setTextColor(ContextCompat.getColor(context, R.color.easy_loading_layout_retry));
        retryView.setPadding(0, padding / 2, 0, 0);
        box.addView(retryView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // A new layout starts visible in the loading state with the default text.
        showLoading("");
    }

    /**
     * Shows the spinner with text, or with the default loading text when text is empty.
     */
    public void showLoading(String text) {
        setVisibility(View.VISIBLE);
        // Drops any retry click from a previous error, so a tap while loading does nothing.
        setOnClickListener(null);
        // setOnClickListener(null) leaves the view clickable, so touches are still held back.
        progressBar.setVisibility(View.VISIBLE);
        messageView.setText(TextUtils.isEmpty(text) ? getContext().getString(R.string.easy_loading_text) : text);
        retryView.setVisibility(View.GONE);
    }

    /**
     * Shows message (the default error text when empty). A click anywhere on the layout switches
     * back to the loading state and calls retryListener; with no listener nothing is offered.
     */
    public void showError(String message, final OnClickListener retryListener) {
        setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        messageView.setText(TextUtils.isEmpty(message) ? getContext().getString(R.string.easy_list_error) : message);
        // The retry hint is text only; the click is on the whole layout.
        retryView.setVisibility(retryListener != null ? View.VISIBLE : View.GONE);
        if (retryListener != null) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Loading is shown before retryListener runs, so the listener may call
                    // showError or hide itself and that state wins. showLoading also clears this
                    // click listener, so a second tap before the next error does not retry twice.
                    showLoading("");
                    retryListener.onClick(v);
                }
            });
        } else {
            // Clears a retry left by an earlier showError.
            setOnClickListener(null);
        }
    }

    /**
     * Hides the layout so the content underneath shows.
     */
    public void hide() {
        setVisibility(View.GONE);
    }
}
