/*
 * A notice dialog built as a DialogFragment that can also load a native ad and embed it in its
 * content area. Chained setters write options into argumentBundle and hold button listeners.
 * showAdDialog records the ad identifiers, turns resource-id keys into text, attaches the bundle
 * as the arguments and adds the fragment under a fresh tag. onCreateDialog builds the view from
 * those arguments and, unless showAd is false, starts a native ad whose callbacks are forwarded to
 * adListener. The static fragmentTag is shared by every instance and lets dismissAdDialog find the
 * most recently shown dialog.
 */
package cn.drabevex.adplus;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.drabevex.android.R;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.common.AliMamaConfig;
import com.dalviria.easyandroid.common.LogUtils;
import com.dalviria.easyandroid.device.ActivityUtils;
import com.dalviria.easyandroid.util.res.DimensionUtils;

import java.util.ArrayList;

public class AdPlusDialogFragment extends AppCompatDialogFragment {

    /**
     * Setters must run before showAdDialog, because onCreateDialog reads its options only from the
     * arguments that showAdDialog attaches from this bundle.
     */
    protected Bundle argumentBundle = new Bundle();
    /**
     * Receives every ad callback and the cancel event. If it is still null at show or create time,
     * it is replaced with a no-op listener from AdPlusHelper, so the forwarding code never
     * null-checks it.
     */
    protected AdManager.AdListener2 adListener;
    protected ButtonClickListener positiveListener;
    protected ButtonClickListener negativeListener;
    /**
     * Holds the last ad view that rendered while the dialog was showing.
     */
    protected View adView;
    /**
     * These four identifiers are set by showAdDialog and handed to AdManager.showNativeAd when the
     * dialog is created.
     */
    protected String adKey;
    protected String adType;
    protected String adSourceId;
    protected String adGroup;

    public static void dismissAdDialog(EasyActivity activity){
        if (activity != null) {
            dismissAdDialogFrom(activity, activity.getSupportFragmentManager());
        }
    }

    /**
     * Dismisses only when the fragment under the current fragmentTag is an AdPlusDialogFragment
     * with a showing dialog. State loss is allowed so the dismiss still goes through after the
     * host has saved its state.
     */
    public static void dismissAdDialogFrom(EasyActivity activity, FragmentManager manager) {
        if (activity != null) {
            Fragment fragment = manager.findFragmentByTag(fragmentTag);
            if (fragment != null && fragment instanceof AdPlusDialogFragment) {
                AdPlusDialogFragment dialogFragment = (AdPlusDialogFragment)fragment;
                if (dialogFragment.getDialog() != null && dialogFragment.getDialog().isShowing())  {
                    dialogFragment.dismissAllowingStateLoss();
                }
            }
        }
    }

    public static AdPlusDialogFragment create2() {
        return new AdPlusDialogFragment();
    }

    /**
     * Reassigned to a timestamp string on every show and shared by all instances, so it names the
     * latest dialog shown. The initial value only applies before any show.
     */
    public static String fragmentTag = "AdPlusDialogFragment";

    public AdPlusDialogFragment setAdListener(AdManager.AdListener2 listener) {
        adListener = listener;
        return this;
    }

    public AdPlusDialogFragment setCenter(boolean center){
        argumentBundle.putBoolean("center", center);
        return this;
    }

    /**
     * The Id suffix matters: showAdDialog resolves contentId into the string resource and stores
     * it under the text key content.
     */
    public AdPlusDialogFragment setContentId(int resId) {
        argumentBundle.putInt("contentId", resId);
        return this;
    }

    public AdPlusDialogFragment setContent(CharSequence message) {
        argumentBundle.putCharSequence("content", message);
        return this;
    }

    public AdPlusDialogFragment setContentResId(int resId) {
        return setContentId(resId);
    }

    public AdPlusDialogFragment setContentText(CharSequence message) {
        return setContent(message);
    }

    /**
     * Stored as negativeTextId, which showAdDialog resolves into negativeText. If
     * setNegativeButtonText was also used, the resolved resource overwrites it whatever the call
     * order.
     */
    public AdPlusDialogFragment setNegativeButton(int resId, ButtonClickListener listener) {
        argumentBundle.putInt("negativeTextId", resId);
        negativeListener = listener;
        return this;
    }

    public AdPlusDialogFragment setNegativeButtonText(CharSequence text, ButtonClickListener listener) {
        argumentBundle.putCharSequence("negativeText", text);
        negativeListener = listener;
        return this;
    }

    /**
     * Resolved the same way as the negative button: positiveTextId becomes positiveText at show
     * time. Either positive setter replaces the single positiveListener.
     */
    public AdPlusDialogFragment setPositiveButton(int resId, ButtonClickListener listener) {
        argumentBundle.putInt("positiveTextId", resId);
        positiveListener = listener;
        return this;
    }

    public AdPlusDialogFragment setPositiveButtonText(CharSequence text, ButtonClickListener listener) {
        argumentBundle.putCharSequence("positiveText", text);
        positiveListener = listener;
        return this;
    }

    /**
     * When never called, onCreateDialog reads true, so an ad is loaded unless this is set to
     * false.
     */
    public AdPlusDialogFragment setShowAd(boolean show) {
        argumentBundle.putBoolean("showAd", show);
        return this;
    }

    /**
     * Shows with an empty ad key and leaves provider and id selection to showDefault.
     */
    public void showAd(EasyActivity activity){
        showDefault(activity, "");
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Back press still cancels even though outside touches do not. This relies on adListener,
        // which is always set before the dialog is created.
        super.onCancel(dialog);
        // Reports the close with the adType stored by showAdDialog, not with a source name from an
        // ad callback.
        adListener.onAdClosed(adType);
    }

    public AdPlusDialogFragment setVertical(boolean vertical) {
        argumentBundle.putBoolean("vertical", vertical);
        return this;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Ensures a listener exists even when the fragment reached creation without showAdDialog,
        // since every callback below calls it unguarded.
        if (adListener == null) {
            adListener = AdPlusHelper.newNoOpListener();
        }
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.ad_plus_dialog_ad_layout, null);
        // An explicit center argument wins. Otherwise centring is on only when the localized
        // easy_dialog_gravity_center string equals "1". The result drives both button and title
        // gravity.
        boolean isCenter = getArguments().getBoolean("center", TextUtils.equals("1", AliMamaConfig.getLocalizedString(getContext(), "easy_dialog_gravity_center")));

        FrameLayout buttonLayout = ViewBinder.findView(dialogView, R.id.easy_dialog_button_layout);
        boolean isVertical = getArguments().getBoolean("vertical", false);
        // Vertical buttons are always centered, while horizontal ones follow isCenter and fall
        // back to right alignment.
        if (isVertical) {
            LayoutInflater.from(getContext()).inflate(R.layout.easy_dialog_button_vertical_layout, buttonLayout);
            ViewBinder.setGravity(dialogView, R.id.easy_dialog_button_vertical_layout, Gravity.CENTER);
        } else {
            LayoutInflater.from(getContext()).inflate(R.layout.easy_dialog_button_horizontal_layout, buttonLayout);
            ViewBinder.setGravity(dialogView, R.id.easy_dialog_button_horizontal_layout, isCenter ? Gravity.CENTER : Gravity.RIGHT);
        }

        CharSequence text;
        // A button appears only when its text is non-empty, so a dialog with no button setters has
        // no buttons. On click, the listener runs before the dialog is dismissed.
        text = getArguments().getCharSequence("positiveText", "");
        if (!TextUtils.isEmpty(text)) {
            ViewBinder.setVisible(dialogView, R.id.easy_dialog_button_positive, true);
            ViewBinder.setText(dialogView, R.id.easy_dialog_button_positive, text);
            ViewBinder.setOnClickListener(dialogView, R.id.easy_dialog_button_positive, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (positiveListener != null) {
                        positiveListener.onClick2(AdPlusDialogFragment.this);
                    }
                    dismissAllowingStateLoss();
                }
            });
        }

        text = getArguments().getCharSequence("negativeText", "");
        if (!TextUtils.isEmpty(text)) {
            ViewBinder.setVisible(dialogView,R.id.easy_dialog_button_negative,true);
            ViewBinder.setText(dialogView,R.id.easy_dialog_button_negative,text);
            ViewBinder.setOnClickListener(dialogView,R.id.easy_dialog_button_negative, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (negativeListener != null) {
                        negativeListener.onClick2(AdPlusDialogFragment.this);
                    }
                    dismissAllowingStateLoss();
                }
            });
        }

        // The title starts as the generic notice string. Once an ad renders, the content text is
        // moved into the title.
        ViewBinder.setText(dialogView,R.id.easy_dialog_title,R.string.dialog_notice);
        ViewBinder.setGravity(dialogView,R.id.easy_dialog_title, !isCenter ? Gravity.LEFT : Gravity.CENTER);

        CharSequence content = getArguments().getCharSequence("content", "");
        if (!TextUtils.isEmpty(content)) {
            ViewBinder.setText(dialogView,R.id.easy_dialog_content,content);
            // Spannable content may carry links, which respond to taps only with
            // LinkMovementMethod set.
            if (content instanceof Spannable) {
                TextView mTextView = ViewBinder.findView(dialogView, R.id.easy_dialog_content);
                mTextView.setMovementMethod(LinkMovementMethod.getInstance());
            }
            // Content of 200 characters or more is shrunk to a 12dp text size, converted to pixels
            // first.
            if (content.length() >= 200) {
                ViewBinder.setTextSize(dialogView,R.id.easy_dialog_content, 0, DimensionUtils.dpToPx(getContext(), 12));
            }
        }

        final AlertDialog dialog = new AlertDialog.Builder(getContext()).setView(dialogView).create();
        dialog.setCanceledOnTouchOutside(false);

       // showAd defaults to true. Each dialog creates its own AdManager, and every callback is
       // passed straight on to adListener.
       if (getArguments().getBoolean("showAd", true)){

           // 自己加载广告
           AdManager manager = new AdManager();

           manager.setRetryOnFail(false).setCloseOnAdClosed(false).showNativeAd(getActivity(), adKey, adType, adSourceId, adGroup, new AdManager.AdListener2() {
               @Override
               public void onAdLoaded(String source) {
                   adListener.onAdLoaded(source);
               }

               @Override
               public void onAdOpened(String source) {
                   adListener.onAdOpened(source);
               }

               @Override
               public void onAdClicked(String source) {
                   adListener.onAdClicked(source);
               }

               @Override
               public void onRenderSuccess(String source, View view) {
                   // A render arriving after the dialog has been dismissed is ignored entirely,
                   // including the adListener notification.
                   if (dialog.isShowing()) {
                       adListener.onRenderSuccess(source, view);
                       adView = view;
                       ViewGroup adLayout = ViewBinder.findView(dialogView, R.id.easy_dialog_content_layout);
                       if (adLayout != null && view != null) {
                           // Non-empty content replaces the notice title, for example content
                           // "Saved" becomes the title, with gravity following isCenter.
                           CharSequence content2 = getArguments().getCharSequence("content", "");
                           if (!TextUtils.isEmpty(content2)) {
                               ViewBinder.setText(dialogView,R.id.easy_dialog_title, content2);
                               ViewBinder.setGravity(dialogView,R.id.easy_dialog_title, isCenter ? Gravity.CENTER : Gravity.LEFT);
                           }
                           adLayout.setVisibility(View.VISIBLE);
                           // Old children are cleared first, so a repeated render leaves only the
                           // latest ad. The ad is fixed at 260dp wide with wrapped height.
                           adLayout.removeAllViews();
                           adLayout.addView(view, new ViewGroup.LayoutParams(DimensionUtils.dpToPx(getContext(), 260f), ViewGroup.LayoutParams.WRAP_CONTENT));
                       }
                   }
               }

               @Override
               public void onAdFailed(String source, int code, String error) {
                   adListener.onAdFailed(source, code, error);
               }

               @Override
               public void onReward(String source, String coinInfo) {
                   adListener.onReward(source, coinInfo);
               }

               @Override
               public void onAdClosed(String source) {
                   adListener.onAdClosed(source);
               }
           });
       }
        return dialog;
    }

    public interface ButtonClickListener {
        void onClick2(AdPlusDialogFragment dialog);
    }

    /**
     * Records the identifiers. Then, only if the activity is not destroyed, it dismisses the
     * previous dialog, takes a new timestamp tag, resolves resource-id keys and adds this
     * fragment. The dismiss must come before the tag change because it looks fragments up by the
     * old tag.
     */
    public void showAdDialog(EasyActivity activity, FragmentManager manager, String adKey, String adType, String adSourceId, String adGroup) {
        if (adListener == null) {
            adListener = AdPlusHelper.newNoOpListener();
        }
        this.adKey = adKey;
        this.adType = adType;
        this.adSourceId = adSourceId;
        this.adGroup = adGroup;
        if (!ActivityUtils.isActivityDestroyed(activity)) {
            dismissAdDialogFrom(activity, manager);
            fragmentTag = System.currentTimeMillis() + "";
            // Iterates a copy of the key set because new keys are put into the bundle inside the
            // loop. The sId test comes first since every sId key also ends in Id. Such keys become
            // string arrays, and other Id keys become strings, each stored under the key minus its
            // last two characters. For example, contentId becomes content and itemsId becomes
            // items.
            for (String key : new ArrayList<>(this.argumentBundle.keySet())) {
                if (!TextUtils.isEmpty(key) && key.endsWith("sId")) {
                    String newKey = key.substring(0, key.length() - 2);
                    this.argumentBundle.putCharSequenceArray(newKey, activity.getResources().getStringArray(argumentBundle.getInt(key, 0)));
                } else if (!TextUtils.isEmpty(key) && key.endsWith("Id")) {
                    String newKey = key.substring(0, key.length() - 2);
                    this.argumentBundle.putCharSequence(newKey, activity.getString(argumentBundle.getInt(key, 0)));
                }
            }
            this.setArguments(this.argumentBundle);
            try {
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.add(this, fragmentTag);
                // Runs the add synchronously. Any exception is only logged, and the dialog is then
                // not shown.
                transaction.commitNowAllowingStateLoss();
            } catch (Exception e) {
                LogUtils.error(e, e.getMessage());
            }
        }
    }

    /**
     * Picks a native ad provider through AdPlusHelper.pickAd, then looks up that provider's app id
     * and the native id for this key.
     */
    public void showDefault(EasyActivity activity, String adKey){
        String adType = AdPlusHelper.pickAd(activity, "native_ad");
        showAdDialogWithIds(activity, adKey, adType, AdPlusHelper.getAppId(activity, adType), AdPlusHelper.getNativeId(activity, adKey, adType));
    }

    public void showAdDialogWithIds(EasyActivity activity, String adKey, String adType, String adSourceId, String adGroup) {
        showAdDialog(activity, activity.getSupportFragmentManager(), adKey, adType, adSourceId, adGroup);
    }
}
