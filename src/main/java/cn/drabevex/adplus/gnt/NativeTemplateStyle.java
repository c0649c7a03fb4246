package cn.drabevex.adplus.gnt;

import android.graphics.drawable.ColorDrawable;

/**
 * Look of a GntNativeTemplateView; only the background of the template is set by the callers.
 */
public class NativeTemplateStyle {

    private ColorDrawable mainBackgroundColor;

    public ColorDrawable getMainBackgroundColor() {
        return mainBackgroundColor;
    }

    public static class Builder {
        /**
         * Every build() returns this same instance, so later with… calls on the builder also
         * change styles already built.
         */
        private final NativeTemplateStyle styles = new NativeTemplateStyle();

        public Builder withBackgroundColor(ColorDrawable backgroundColor) {
            styles.mainBackgroundColor = backgroundColor;
            return this;
        }

        public NativeTemplateStyle build() {
            return styles;
        }
    }
}
