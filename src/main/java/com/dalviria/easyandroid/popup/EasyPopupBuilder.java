/*
 * Holds popup settings and copies them onto a new EasyPopupWindow in build. The constructor sets
 * defaults through the setters: full parent width, wrap-content height, focusable, closed by an
 * outside touch, and a transparent background. Each setter returns the builder so calls can chain.
 * Only the content view has to be set before build.
 */
package com.dalviria.easyandroid.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

/**
 * Popup构造器
 */

public class EasyPopupBuilder {

    private Context context;
    private View contentView;
    private int width;
    private int height;
    /**
     * Stays 0 unless set. build applies it only when it is positive, so otherwise the window keeps
     * its own default animation.
     */
    private int animationStyle;
    private boolean focusable;
    private boolean outsideTouchable;
    private Drawable backgroundDrawable;

    private EasyPopupBuilder(Context context) {
        this.context = context;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public static EasyPopupBuilder create(Context context) {
        return new EasyPopupBuilder(context);
    }

    public EasyPopupBuilder setAnimationStyle(int animationStyle) {
        this.animationStyle = animationStyle;
        return this;
    }

    public EasyPopupBuilder setBackgroundDrawable(Drawable backgroundDrawable) {
        this.backgroundDrawable = backgroundDrawable;
        return this;
    }

    public EasyPopupWindow build() {
        if (contentView == null) {
            // A missing content view fails here at build time rather than later, when the popup is
            // shown.
            throw new RuntimeException("contentView is null");
        }
        // Each build call creates a new window from the fields as they are now, so later setter
        // calls don't change windows that were already built.
        EasyPopupWindow window = new EasyPopupWindow(context);
        window.setContentView(contentView);
        window.setWidth(width);
        window.setHeight(height);
        window.setFocusable(focusable);
        window.setOutsideTouchable(outsideTouchable);
        window.setBackgroundDrawable(backgroundDrawable);
        if (animationStyle > 0) {
            window.setAnimationStyle(animationStyle);
        }
        return window;
    }

    public EasyPopupBuilder setContentView(View contentView) {
        this.contentView = contentView;
        return this;
    }

    public EasyPopupBuilder setFocusable(boolean focusable) {
        this.focusable = focusable;
        return this;
    }

    public EasyPopupBuilder setHeight(int height) {
        this.height = height;
        return this;
    }

    public EasyPopupBuilder setOutsideTouchable(boolean outsideTouchable) {
        this.outsideTouchable = outsideTouchable;
        return this;
    }
    public EasyPopupBuilder setWidth(int width) {
        this.width = width;
        return this;
    }
}
