/*
 * Shows a row with the invite text and a button. The button looks up the hosting EasyActivity and
 * asks AppMarketUtil to open the app market with it. Only when that call reports success does it
 * store state 2 through SpUtils and hide the block. The view never reads the state to set its own
 * visibility; callers read getInviteState and decide whether to show it.
 */
package com.dalviria.easyandroid.view.comment;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.common.SpUtils;
import com.dalviria.easyandroid.device.AppMarketUtil;

/**
 * Block that invites the user to rate the app in the app market. Its state comes from the
 * preference "comment_invite_state" (remote config): 1 shows the invite; after the user follows
 * it the state becomes 2 and the block hides.
 */
public class CommentInviteLayout extends LinearLayout {

    public static final String KEY_INVITE_STATE = "comment_invite_state";

    public CommentInviteLayout(@NonNull Context context) {
        this(context, null);
    }

    public CommentInviteLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.titlebar_item_padding);
        setPadding(padding, padding, padding, padding);

        TextView textView = new TextView(context);
        textView.setText(R.string.easy_comment_invite_text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(ContextCompat.getColor(context, R.color.easy_loading_layout_text));
        // A width of 0 with weight 1 gives the text all the space the button leaves, so long text
        // wraps instead of pushing the button out of the row.
        addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        TextView buttonView = new TextView(context);
        buttonView.setText(R.string.easy_comment_invite_button);
        buttonView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        buttonView.setTextColor(ContextCompat.getColor(context, R.color.easy_loading_layout_retry));
        buttonView.setPadding(padding, 0, 0, 0);
        buttonView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EasyActivity activity = findActivity();
                // When no EasyActivity is found or the market does not open, nothing is stored and
                // the invite stays, so the user can tap again.
                if (activity != null && AppMarketUtil.openAppMarket(activity)) {
                    SpUtils.putInt(getContext(), KEY_INVITE_STATE, 2);
                    setVisibility(GONE);
                }
            }
        });
        addView(buttonView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * 1 when the invite is to be shown, 2 once the user followed it, 0 when it is off.
     */
    public int getInviteState() {
        return SpUtils.getInt(getContext(), KEY_INVITE_STATE, 0);
    }

    private EasyActivity findActivity() {
        Context context = getContext();
        // A view's context may be a wrapper around the activity, so the chain of base contexts is
        // walked until an EasyActivity turns up; a context that is not a ContextWrapper, or a null
        // base, ends the walk with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof EasyActivity) {
                return (EasyActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
