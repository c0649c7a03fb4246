/*
 * Shows and hides the soft keyboard for a view, and can make touches outside text fields hide it.
 * bindHideKeyboardToActivity starts at the activity's content view. bindHideKeyboardOnTouch then
 * walks the view tree recursively and gives each non-EditText view a touch listener that calls
 * hideKeyboard.
 */
package com.dalviria.easyandroid.device;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 与键盘相关的工具方法
 */
public class KeyboardUtils {
    /**
     * 隐藏键盘
     *
     * @param view 要隐藏键盘的 View
     */
    public static void hideKeyboard(View view) {
        // A view that is not attached to a window has no window token, and hiding the keyboard
        // needs one, so the method returns.
        if (view == null || view.getWindowToken() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 将根视图的 onTouch 绑定到隐藏键盘
     *
     * @param activity {@link Activity}
     */
    public static void bindHideKeyboardToActivity(Activity activity) {
        if (activity != null) {
            bindHideKeyboardOnTouch(activity.findViewById(android.R.id.content));
        }
    }

    /**
     * 将传入 View 的 onTouch 绑定到隐藏键盘
     *
     * @param view 要绑定 onTouch 的 View
     */
    public static void bindHideKeyboardOnTouch(View view) {
        if (view == null) {
            return;
        }
        if (!(view instanceof EditText)) {
            // setOnTouchListener replaces any touch listener already set on the view; EditText
            // views are skipped so that tapping a field does not hide its keyboard.
            view.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard(v);
                    // Returning false leaves the event unconsumed, so the view's own click and
                    // scroll handling still runs.
                    return false;
                }
            });
        }

        // The recursion reaches every descendant present now; views added later get no listener
        // unless the binding is run again.
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int w = 0; w < viewGroup.getChildCount(); w++) {
                bindHideKeyboardOnTouch(viewGroup.getChildAt(w));
            }
        }
    }

    /**
     * 显示键盘
     *
     * @param view 要显示键盘的 View
     */
    public static void showKeyboard(View view) {
        if (view == null || view.getWindowToken() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // After asking to show input for this view, the method also toggles the soft input with
        // SHOW_FORCED.
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }
}
