/*
 * Builds a horizontal title bar entirely in code: a left container, a weighted centre frame and a
 * right container. The centre frame holds both the title text and a search box, and
 * setSearchLayout swaps which of the two is visible. Actions become text or icon views through
 * createActionView. All action views and the title share titleColor, which setTitleColor reapplies
 * to views already added.
 */
package com.dalviria.easyandroid.view.titlebar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.dalviria.easyandroid.R;

/**
 * Screen title bar: actions on the left (usually back), the title or a search box in the middle,
 * actions on the right.
 */
public class TitleBar extends LinearLayout {

    private final LinearLayout leftLayout;
    private final LinearLayout rightLayout;
    private final TextView titleView;
    private final EditText searchEdit;
    /**
     * Action views read this when they are created, so a colour set before adding actions also
     * colours them.
     */
    private int titleColor = Color.WHITE;

    public TitleBar(@NonNull Context context) {
        this(context, null);
    }

    public TitleBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.titlebar_height));
        // Keeps a background given through XML attributes; only a bar with none gets the default
        // colour.
        if (getBackground() == null) {
            setBackgroundResource(R.color.titlebar_background);
        }

        leftLayout = new LinearLayout(context);
        leftLayout.setGravity(Gravity.CENTER_VERTICAL);
        addView(leftLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        FrameLayout centerLayout = new FrameLayout(context);
        int padding = getResources().getDimensionPixelSize(R.dimen.titlebar_item_padding);
        centerLayout.setPadding(padding, 0, padding, 0);
        // Width 0 with weight 1 lets the centre take all the space the two wrap-content sides
        // leave, so a long title ellipsizes instead of pushing the actions off the bar.
        addView(centerLayout, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTextColor(titleColor);
        centerLayout.addView(titleView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        searchEdit = new EditText(context);
        searchEdit.setSingleLine(true);
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        searchEdit.setBackgroundResource(R.drawable.easy_titlebar_search_background);
        searchEdit.setGravity(Gravity.CENTER);
        searchEdit.setPadding(padding, 0, padding, 0);
        // Hidden at first, so the title shows until setSearchLayout is called with a non-empty
        // mode.
        searchEdit.setVisibility(View.GONE);
        // A fixed height centred vertically keeps the box from stretching to the bar's full
        // height.
        centerLayout.addView(searchEdit, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.titlebar_search_height), Gravity.CENTER_VERTICAL));

        rightLayout = new LinearLayout(context);
        rightLayout.setGravity(Gravity.CENTER_VERTICAL);
        addView(rightLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    /**
     * Colour of the title, the text actions and the action icons.
     */
    public void setTitleColor(int color) {
        titleColor = color;
        titleView.setTextColor(color);
        // Only views already in the two containers are recoloured here; later actions pick up
        // titleColor in createActionView.
        tint(leftLayout);
        tint(rightLayout);
    }

    private void tint(LinearLayout layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            tint(layout.getChildAt(i));
        }
    }

    /**
     * TextViews get the colour as their text colour. ImageViews get it as an SRC_IN filter, which
     * keeps the icon's alpha shape but replaces its colours. Any other view type is left
     * unchanged.
     */
    private void tint(View view) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(titleColor);
        } else if (view instanceof ImageView) {
            ((ImageView) view).setColorFilter(titleColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * true shows the bar, false removes it from the layout (GONE).
     */
    public void setVisible(boolean visible) {
        setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Puts action on the left, in place of any left action before.
     */
    public void setLeftAction(Action action) {
        int padding = getResources().getDimensionPixelSize(R.dimen.titlebar_item_padding);
        setLeftAction(padding, 0, action);
    }

    /**
     * Puts action on the left, in place of any left action before, with padding on its sides
     * and margin around it.
     */
    public void setLeftAction(int padding, int margin, Action action) {
        // Clearing the left side first means it never holds more than one action.
        leftLayout.removeAllViews();
        View view = createActionView(action, padding);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.setMargins(margin, margin, margin, margin);
        leftLayout.addView(view, params);
    }

    /**
     * Adds action after the right actions already shown.
     */
    public void addRightAction(Action action) {
        View view = createActionView(action, getResources().getDimensionPixelSize(R.dimen.titlebar_item_padding));
        rightLayout.addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    private View createActionView(final Action action, int padding) {
        View view;
        CharSequence text = action.text;
        // An Action(int) that points at a string resource is shown as text, and any other resource
        // id is used as an image. getResourceTypeName throws for an id that doesn't exist.
        if (text == null && action.resId != 0 && "string".equals(getResources().getResourceTypeName(action.resId))) {
            text = getResources().getText(action.resId);
        }
        // For example, Action("Save") becomes a text view, and the back action's drawable id
        // becomes an icon.
        if (text != null) {
            TextView textView = new TextView(getContext());
            textView.setText(text);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            view = textView;
        } else {
            ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(action.resId);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            view = imageView;
        }
        // Only horizontal padding is set, so the view keeps the full bar height it gets from
        // MATCH_PARENT.
        view.setPadding(padding, 0, padding, 0);
        // Colours the new view with the current titleColor, so actions added after setTitleColor
        // match the title.
        tint(view);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                action.performAction(v);
            }
        });
        return view;
    }

    /**
     * Shows a search box in place of the title when mode is not empty, and returns it. With a
     * listener the box can't be typed in and a click on it calls the listener; without one it is
     * an input. An empty mode keeps the title and hides the box.
     */
    public EditText setSearchLayout(String mode, final OnSearchClickListener listener) {
        // Both the empty and the non-empty case return the same EditText, so callers can keep one
        // reference to it.
        if (TextUtils.isEmpty(mode)) {
            searchEdit.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
            return searchEdit;
        }
        titleView.setVisibility(View.GONE);
        searchEdit.setVisibility(View.VISIBLE);
        if (listener != null) {
            // Without focus the box can't take input or open the keyboard, so a tap only reaches
            // the click listener.
            searchEdit.setFocusable(false);
            searchEdit.setFocusableInTouchMode(false);
            searchEdit.setCursorVisible(false);
            searchEdit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSearchClick(v);
                }
            });
        } else {
            // Makes the box typeable again and drops any click listener set by an earlier call
            // with a listener.
            searchEdit.setFocusable(true);
            searchEdit.setFocusableInTouchMode(true);
            searchEdit.setOnClickListener(null);
        }
        return searchEdit;
    }

    /**
     * An action of the bar: an icon (drawable resource), a text (string resource or String).
     */
    public abstract static class Action {
        /**
         * The int constructor leaves text null, and the String constructor sets resId to 0.
         * createActionView decides between text and icon from these two fields.
         */
        final int resId;
        final CharSequence text;

        public Action(int resId) {
            this.resId = resId;
            this.text = null;
        }

        public Action(String text) {
            this.resId = 0;
            this.text = text;
        }

        public abstract void performAction(View view);
    }

    /**
     * Back icon that goes back as the system back key does.
     */
    public static class BackClickListener extends Action {
        private final Activity activity;

        public BackClickListener(Activity activity) {
            super(R.drawable.ic_action_back);
            this.activity = activity;
        }

        @Override
        public void performAction(View view) {
            activity.onBackPressed();
        }
    }

    /**
     * Receives the search box when it is tapped while it can't be typed in.
     */
    public interface OnSearchClickListener {
        void onSearchClick(View view);
    }
}
