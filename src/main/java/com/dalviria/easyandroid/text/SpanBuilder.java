package com.dalviria.easyandroid.text;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

/**
 * 富文本创建工具
 */
public class SpanBuilder extends SpannableStringBuilder {

    /**
     * Every span added by applySpan uses these flags, so a later setSpanFlags call affects only
     * spans added after it; spanOf and spansOf ignore it.
     */
    private int spanFlags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;

    /**
     * spanned span
     *
     * @param text text
     * @param span span
     * @return spannable string
     */
    public static SpannableString spanOf(CharSequence text, Object span) {
        SpannableString span3 = new SpannableString(text);
        span3.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span3;
    }


    /**
     * span as array
     *
     * @param text text
     * @param spans array
     * @return spannable
     */
    public static SpannableString spansOf(CharSequence text, Object... spans) {
        SpannableString span3 = new SpannableString(text);
        for (Object span : spans) {
            span3.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span3;
    }

    public SpanBuilder() {
        super("");
    }

    public SpanBuilder(CharSequence text) {
        super(text);
    }

    public SpanBuilder(CharSequence text, Object span) {
        super(text);
        applySpan(span, 0, text.length());
    }

    /**
     * Uses length() rather than text.length(), which gives the same range here because the builder
     * holds exactly the given text.
     */
    public SpanBuilder(CharSequence text, Object... spans) {
        super(text);
        for (Object span : spans) {
            applySpan(span, 0, length());
        }
    }


    private void applySpan(Object span, int start, int end) {
        setSpan(span, start, end, spanFlags);
    }

    /**
     * append text
     *
     * @param text text
     * @return this
     */
    @Override
    public SpanBuilder append(CharSequence text) {
        super.append(text);
        return this;
    }

    /**
     * append span
     *
     * @param text text
     * @param span span
     * @return this
     */
    public SpanBuilder appendSpan(CharSequence text, Object span) {
        append(text);
        // The span covers only the text just appended: with 5 chars already present and "abc"
        // appended, length() is 8 and the range is 5 to 8.
        applySpan(span, length() - text.length(), length());
        return this;
    }

    /**
     * append span as array
     * append once spans[] of this text
     *
     * @param text  text
     * @param spans span array
     * @return this
     */
    public SpanBuilder appendSpans(CharSequence text, Object... spans) {
        // All spans share the same range of the appended text, so each one is applied once to that
        // single segment.
        append(text);
        for (Object span : spans) {
            applySpan(span, length() - text.length(), length());
        }
        return this;
    }

    public interface ObjectSupplier {
        Object get();
    }

    /**
     * highlight all
     *
     * @param fragment string
     * @param supplier supplier
     * @return this
     */
    public SpanBuilder highlightAll(CharSequence fragment, ObjectSupplier supplier) {
        // Each match restarts the search after its own end, so matches never overlap: "aa" in
        // "aaaa" marks 0-2 and 2-4, not 1-3.
        // An empty fragment would be found at the same index forever, since the index only
        // advances by the fragment's length, so it marks nothing.
        if (fragment.length() == 0) {
            return this;
        }
        int index = 0;
        while (index != -1) {
            index = toString().indexOf(fragment.toString(), index);
            if (index != -1) {
                // The supplier is called once per match because one span object cannot be attached
                // at two ranges.
                applySpan(supplier.get(), index, index + fragment.length());
                index += fragment.length();
            }
        }
        return this;
    }

    /**
     * set span flags
     *
     * @param flags flags
     */
    public void setSpanFlags(int flags) {
        this.spanFlags = flags;
    }


    /**
     * text for some drawable
     *
     * @param text   one charactor
     * @param drawer image span
     * @return this
     */
    public SpanBuilder appendImage(CharSequence text, ImageSpan drawer) {
        final String DOT = ".";
        // The image span covers only the leading dot, so the given text follows the image as
        // ordinary characters.
        text = DOT + text;
        append(text);
        applySpan(drawer, length() - text.length(), length() - text.length() + DOT.length());
        return this;
    }

    /**
     * append text
     *
     * @param text text
     * @return this
     */
    @Deprecated
    public SpanBuilder appendText(CharSequence text) {
        append(text);
        return this;
    }

}
