/*
 * Holds styling values in four text tiers, primary to quaternary, each with a background drawable,
 * text size, typeface and text color, plus one overlay drawable. The fields are private and only
 * have getters, so the nested builder is the only way to fill them. It creates one ItemStyle up
 * front, each setter writes a field on it and returns the builder for chaining, and build() hands
 * out that same instance. An attribute that is never set keeps the Java default: null for
 * drawables and typefaces, 0 for sizes and colors.
 */
package cn.drabevex.adplus.style;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;

public class ItemStyle {

    /**
     * The primary tier; like the other tiers, it pairs a background with three text attributes,
     * and readers fetch each one through its getter.
     */
    private ColorDrawable primaryBackground;
    private float primaryTextSize;
    private Typeface primaryTypeface;
    /**
     * Colors are packed ARGB ints as Android uses them, so an unset 0 means fully transparent, not
     * black.
     */
    private int primaryTextColor;

    /**
     * A standalone drawable outside the four tiers, with no text size, typeface or color attached
     * to it.
     */
    private ColorDrawable overlayDrawable;

    private ColorDrawable secondaryBackground;
    private float secondaryTextSize;
    private Typeface secondaryTypeface;
    private int secondaryTextColor;

    private ColorDrawable tertiaryBackground;
    private float tertiaryTextSize;
    private Typeface tertiaryTypeface;
    private int tertiaryTextColor;

    private ColorDrawable quaternaryBackground;
    private float quaternaryTextSize;
    private Typeface quaternaryTypeface;
    private int quaternaryTextColor;

    /**
     * Getters return the stored references directly, so mutating a returned ColorDrawable changes
     * the drawable held by this style.
     */
    public ColorDrawable getTertiaryBackground() {
        return tertiaryBackground;
    }

    public float getTertiaryTextSize() {
        return tertiaryTextSize;
    }

    public Typeface getTertiaryTypeface() {
        return tertiaryTypeface;
    }

    public int getTertiaryTextColor() {
        return tertiaryTextColor;
    }

    public ColorDrawable getQuaternaryBackground() {
        return quaternaryBackground;
    }

    public float getQuaternaryTextSize() {
        return quaternaryTextSize;
    }

    public Typeface getQuaternaryTypeface() {
        return quaternaryTypeface;
    }

    public int getQuaternaryTextColor() {
        return quaternaryTextColor;
    }

    public ColorDrawable getPrimaryBackground() {
        return primaryBackground;
    }

    public float getPrimaryTextSize() {
        return primaryTextSize;
    }

    public Typeface getPrimaryTypeface() {
        return primaryTypeface;
    }

    public int getPrimaryTextColor() {
        return primaryTextColor;
    }

    public ColorDrawable getOverlayDrawable() {
        return overlayDrawable;
    }

    public ColorDrawable getSecondaryBackground() {
        return secondaryBackground;
    }

    public float getSecondaryTextSize() {
        return secondaryTextSize;
    }

    public Typeface getSecondaryTypeface() {
        return secondaryTypeface;
    }

    public int getSecondaryTextColor() {
        return secondaryTextColor;
    }

    /**
     * Setters may be called in any order and any number of times; the last call for a field wins,
     * and fields left alone keep their defaults.
     */
    public static class ItemStyleBuilder {

        /**
         * Created once together with the builder, so every setter and every build() call act on
         * this single object.
         */
        private ItemStyle style = new ItemStyle();

        /**
         * Returns the working instance itself, not a copy. Setters called after build() still
         * change the returned style, and two build() calls on one builder give the same object.
         */
        public ItemStyle build() {
            return style;
        }

        public ItemStyleBuilder setPrimaryBackground(ColorDrawable primaryBackground) {
            style.primaryBackground = primaryBackground;
            return this;
        }

        public ItemStyleBuilder setPrimaryTypeface(Typeface primaryTypeface) {
            style.primaryTypeface = primaryTypeface;
            return this;
        }

        public ItemStyleBuilder setPrimaryTextColor(int primaryTextColor) {
            style.primaryTextColor = primaryTextColor;
            return this;
        }

        /**
         * There is no range check, so zero or negative sizes are stored as given.
         */
        public ItemStyleBuilder setPrimaryTextSize(float primaryTextSize) {
            style.primaryTextSize = primaryTextSize;
            return this;
        }

        public ItemStyleBuilder setOverlayDrawable(ColorDrawable overlayDrawable) {
            style.overlayDrawable = overlayDrawable;
            return this;
        }

        public ItemStyleBuilder setSecondaryBackground(ColorDrawable secondaryBackground) {
            style.secondaryBackground = secondaryBackground;
            return this;
        }

        public ItemStyleBuilder setSecondaryTypeface(Typeface secondaryTypeface) {
            style.secondaryTypeface = secondaryTypeface;
            return this;
        }

        public ItemStyleBuilder setSecondaryTextSize(float secondaryTextSize) {
            style.secondaryTextSize = secondaryTextSize;
            return this;
        }

        public ItemStyleBuilder setSecondaryTextColor(int secondaryTextColor) {
            style.secondaryTextColor = secondaryTextColor;
            return this;
        }

        public ItemStyleBuilder setTertiaryBackground(ColorDrawable tertiaryBackground) {
            style.tertiaryBackground = tertiaryBackground;
            return this;
        }

        public ItemStyleBuilder setTertiaryTextSize(float tertiaryTextSize) {
            style.tertiaryTextSize = tertiaryTextSize;
            return this;
        }

        public ItemStyleBuilder setTertiaryTypeface(Typeface tertiaryTypeface) {
            style.tertiaryTypeface = tertiaryTypeface;
            return this;
        }

        public ItemStyleBuilder setTertiaryTextColor(int tertiaryTextColor) {
            style.tertiaryTextColor = tertiaryTextColor;
            return this;
        }

        public ItemStyleBuilder setQuaternaryBackground(ColorDrawable quaternaryBackground) {
            style.quaternaryBackground = quaternaryBackground;
            return this;
        }

        public ItemStyleBuilder setQuaternaryTextSize(float quaternaryTextSize) {
            style.quaternaryTextSize = quaternaryTextSize;
            return this;
        }

        public ItemStyleBuilder setQuaternaryTypeface(Typeface quaternaryTypeface) {
            style.quaternaryTypeface = quaternaryTypeface;
            return this;
        }

        public ItemStyleBuilder setQuaternaryTextColor(int quaternaryTextColor) {
            style.quaternaryTextColor = quaternaryTextColor;
            return this;
        }
    }

}
