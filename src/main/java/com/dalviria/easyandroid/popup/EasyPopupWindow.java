/*
 * A PopupWindow subclass that adds nothing beyond the Context constructor.
 */
package com.dalviria.easyandroid.popup;

import android.content.Context;
import android.widget.PopupWindow;

/**
 * PopupWindow built by EasyPopupBuilder.
 */
public class EasyPopupWindow extends PopupWindow {

    public EasyPopupWindow(Context context) {
        super(context);
    }
}
