/*
 * Displays an AdMob native ad's headline, body and call to action inside a template layout that
 * this view inflates. The three setters can be called in any order, because each one stores its
 * input and then re-runs applyStyles or bindAd (or both). Those two helpers act only once
 * everything they need is present, so whichever call comes last completes the view.
 */
package cn.drabevex.adplus.gnt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.drabevex.android.R;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Shows an AdMob native ad in a template layout: setTemplateLayout inflates the template into this
 * view, setStyles colours its background and setNativeAd fills the headline, body and call to
 * action of the template.
 */
public class GntNativeTemplateView extends FrameLayout {

    /**
     * Stays null until setTemplateLayout runs, and until then applyStyles and bindAd do nothing.
     */
    private View templateView;
    private NativeTemplateStyle styles;
    private NativeAd nativeAd;

    public GntNativeTemplateView(Context context) {
        super(context);
    }

    public void setTemplateLayout(int layoutRes) {
        // Clears the previous template so that a second call replaces the layout instead of
        // stacking a new one on top of it.
        removeAllViews();
        templateView = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
        addView(templateView);
        // Reapplies the stored style and ad, so switching layouts keeps both of them.
        applyStyles();
        bindAd();
    }

    public void setStyles(NativeTemplateStyle styles) {
        this.styles = styles;
        applyStyles();
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
        bindAd();
    }

    private void applyStyles() {
        // A style without a background colour leaves the template's own background in place.
        if (templateView != null && styles != null && styles.getMainBackgroundColor() != null) {
            templateView.setBackground(styles.getMainBackgroundColor());
        }
    }

    private void bindAd() {
        if (templateView == null || nativeAd == null) {
            return;
        }
        bindText(R.id.gnt_headline, nativeAd.getHeadline());
        bindText(R.id.gnt_body, nativeAd.getBody());
        bindText(R.id.gnt_call_to_action, nativeAd.getCallToAction());
    }

    private void bindText(int id, String text) {
        View view = templateView.findViewById(id);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
            // An ad without text for a field hides that field; for example, a null body hides
            // gnt_body, and a later ad that has a body shows it again.
            view.setVisibility(text == null || text.isEmpty() ? GONE : VISIBLE);
        }
    }
}
