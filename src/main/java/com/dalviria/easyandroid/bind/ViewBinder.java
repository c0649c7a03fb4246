/*
 * Looks a view up by id, in the activity's window or under the given view, then applies one change
 * to it. Each setter first checks that the found view is non-null or of the widget type it needs,
 * so a missing id or a wrong type leaves the screen as it was. The text and visibility forms share
 * the private helpers at the end, which make that check. The findView forms return whatever type
 * the caller assigns.
 */
package com.dalviria.easyandroid.bind;

import android.app.Activity;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Static finders and setters for views by id, in an activity or under a view. A setter whose
 * view is not there does nothing.
 */
public class ViewBinder {

    /**
     * The cast is unchecked, so a view of another type throws ClassCastException at the caller's
     * assignment, not here; a missing id returns null.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View view, int id) {
        return (T) view.findViewById(id);
    }

    public static void setText(Activity activity, int id, CharSequence text) {
        setText(activity.findViewById(id), text);
    }

    public static void setText(View view, int id, CharSequence text) {
        setText(view.findViewById(id), text);
    }

    /**
     * The text is read before the view is checked, so an unknown resId throws
     * Resources.NotFoundException even when the view is absent.
     */
    public static void setText(Activity activity, int id, int resId) {
        setText(activity.findViewById(id), activity.getText(resId));
    }

    public static void setText(View view, int id, int resId) {
        setText(view.findViewById(id), view.getContext().getText(resId));
    }

    /**
     * Appends to the text the view already shows.
     */
    public static void appendContent(View view, int id, CharSequence text) {
        // append keeps the current text, so calling it twice adds the text twice.
        View child = view.findViewById(id);
        if (child instanceof TextView) {
            ((TextView) child).append(text);
        }
    }

    /**
     * unit is a TypedValue.COMPLEX_UNIT_* value (0 = px).
     */
    public static void setTextSize(View view, int id, int unit, float size) {
        // With unit 2 (TypedValue.COMPLEX_UNIT_SP) and size 14, the text becomes 14sp and follows
        // the user's font scale.
        View child = view.findViewById(id);
        if (child instanceof TextView) {
            ((TextView) child).setTextSize(unit, size);
        }
    }

    public static void setTextColor(View view, int id, int color) {
        View child = view.findViewById(id);
        if (child instanceof TextView) {
            ((TextView) child).setTextColor(color);
        }
    }

    public static void setBackgroundColor(View view, int id, int color) {
        View child = view.findViewById(id);
        if (child != null) {
            child.setBackgroundColor(color);
        }
    }

    /**
     * Only a TextView (including Button and EditText) or a LinearLayout takes gravity here; a
     * FrameLayout or any other view is left unchanged.
     */
    public static void setGravity(View view, int id, int gravity) {
        View child = view.findViewById(id);
        if (child instanceof TextView) {
            ((TextView) child).setGravity(gravity);
        } else if (child instanceof LinearLayout) {
            ((LinearLayout) child).setGravity(gravity);
        }
    }

    /**
     * VISIBLE when true, GONE when false.
     */
    public static void setVisible(Activity activity, int id, boolean visible) {
        // false gives GONE, so the view also stops taking layout space; use setVisibility with
        // INVISIBLE to keep the space.
        setVisibility(activity.findViewById(id), visible ? View.VISIBLE : View.GONE);
    }

    public static void setVisible(View view, int id, boolean visible) {
        setVisibility(view.findViewById(id), visible ? View.VISIBLE : View.GONE);
    }

    public static void setVisibility(Activity activity, int id, int visibility) {
        setVisibility(activity.findViewById(id), visibility);
    }

    public static void setVisibility(View view, int id, int visibility) {
        setVisibility(view.findViewById(id), visibility);
    }

    /**
     * Setting a listener also makes the view clickable, even when the listener is null.
     */
    public static void setOnClickListener(Activity activity, int id, View.OnClickListener listener) {
        View child = activity.findViewById(id);
        if (child != null) {
            child.setOnClickListener(listener);
        }
    }

    public static void setOnClickListener(View view, int id, View.OnClickListener listener) {
        View child = view.findViewById(id);
        if (child != null) {
            child.setOnClickListener(listener);
        }
    }

    public static void setOnLongClickListener(View view, int id, View.OnLongClickListener listener) {
        View child = view.findViewById(id);
        if (child != null) {
            child.setOnLongClickListener(listener);
        }
    }

    public static void setSelected(Activity activity, int id, boolean selected) {
        View child = activity.findViewById(id);
        if (child != null) {
            child.setSelected(selected);
        }
    }

    /**
     * A disabled view ignores clicks and draws its disabled state, but its listener stays set.
     */
    public static void setEnabled(Activity activity, int id, boolean enabled) {
        View child = activity.findViewById(id);
        if (child != null) {
            child.setEnabled(enabled);
        }
    }

    /**
     * Checkable covers CheckBox, RadioButton, Switch and CheckedTextView; on a CompoundButton a
     * change of state also fires its OnCheckedChangeListener.
     */
    public static void setChecked(Activity activity, int id, boolean checked) {
        View child = activity.findViewById(id);
        if (child instanceof Checkable) {
            ((Checkable) child).setChecked(checked);
        }
    }

    /**
     * The values are raw pixels and replace all four sides, so convert dp before calling.
     */
    public static void setPadding(Activity activity, int id, int left, int top, int right, int bottom) {
        View child = activity.findViewById(id);
        if (child != null) {
            child.setPadding(left, top, right, bottom);
        }
    }

    /**
     * The instanceof test also rejects null, which covers a missing id for every setText form.
     */
    private static void setText(View child, CharSequence text) {
        if (child instanceof TextView) {
            ((TextView) child).setText(text);
        }
    }

    private static void setVisibility(View child, int visibility) {
        if (child != null) {
            child.setVisibility(visibility);
        }
    }
}
