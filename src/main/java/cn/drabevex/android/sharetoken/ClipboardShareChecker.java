/*
 * Inspects the clipboard text and offers the user a dialog in one of two ways. Text holding a
 * share token is looked up through ShareTokenApi, and a valid result is shown with its title,
 * first image and action. If no token qualifies, a remote config flag decides whether short text
 * is offered as a goods search keyword. Tokens that cannot be shown are cached so they are not
 * looked up again within the cache window. The clipboard is cleared before either dialog is shown.
 */
package cn.drabevex.android.sharetoken;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.drabevex.android.R;
import cn.drabevex.dailycoupon.ui.goods.SearchHistory;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.common.AliMamaConfig;
import com.dalviria.easyandroid.common.SpUtils;
import com.dalviria.easyandroid.device.ActivityUtils;
import com.dalviria.easyandroid.device.ClipboardUtils;
import com.dalviria.easyandroid.files.CacheDir;
import com.dalviria.easyandroid.dialog.EasyTypeDialogFragment;
import com.dalviria.easyandroid.response.ValueResult;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClipboardShareChecker {

    /**
     * 检查剪贴板
     */
    public static void checkClipboard(EasyActivity context) {
        // The clipboard is read through a callback, so all the checks below run in onResult, not
        // in the caller.
        ClipboardUtils.getTextFromClipboard(context, new ClipboardUtils.ClipboardCallback<CharSequence>() {
            @Override
            public void onResult(CharSequence text) {
                if (!TextUtils.isEmpty(text)) {
                    // The regex can be overridden by the stored "share_token_regex" value. The
                    // default needs a run of characters bounded at each end by "&" or "∞".
                    String regex = SpUtils.getString2(context, "share_token_regex", "(&|\u221e)[0-9a-z-A-Z]+(&|\u221e)");
                    final Pattern pattern = Pattern.compile(regex);
                    Matcher matcher = pattern.matcher(text);
                    // Only the first match is checked. Its first and last characters must be the
                    // same, so "&ab1&" passes and "&ab1∞" fails. It must also have no cache entry
                    // within the 24 * 60 * 60 window. A failure on any of these falls through to
                    // the keyword branch below.
                    if (matcher.find()
                            && TextUtils.equals(matcher.group().substring(0, 1), matcher.group().substring(matcher.group().length() - 1))
                            && TextUtils.isEmpty(CacheDir.readCacheWithin(context, matcher.group(), 24 * 60 * 60))) {
                        final String token = matcher.group();
                        // The token is sent as the "code" parameter of the share token lookup
                        // request.
                        ShareTokenApi.buildGetRequest(context, token).observeToEasyObject(ShareToken.class).subscribe(new Consumer<ValueResult<ShareToken>>() {
                            @Override
                            public void accept(@NonNull ValueResult<ShareToken> result) throws Throwable {
                                if (result.code == 0 && result.value != null) {
                                    // A "class" action whose activity is not available in this
                                    // package is not shown. The token is cached instead, and the
                                    // clipboard is left as it is.
                                    if (TextUtils.equals(result.value.getType(), "class") && !ActivityUtils.isActivityAvailable(context, context.getPackageName(), result.value.getAction())) {
                                        // The token is used as both the cache key and the value,
                                        // so the readCacheWithin check above finds it non-empty
                                        // and skips it.
                                        CacheDir.writeCache(context, token, token);
                                        return;
                                    }
                                    // Copying empty text clears the token from the clipboard so
                                    // that the next check does not offer it again.
                                    ClipboardUtils.copyText(context, "", "");
                                    String img = "";
                                    // Only the first image is shown; with no images the dialog
                                    // gets an empty string.
                                    if (result.value.getImg() != null && result.value.getImg().size() > 0) {
                                        img = result.value.getImg().get(0);
                                    }
                                    // The type, action and args from the server go to the dialog
                                    // together with a positive button that has no listener here.
                                    EasyTypeDialogFragment.newInstance().title(R.string.share_token_dialog_title).content(result.value.getTitle())
                                            .image(img)
                                            .type(result.value.getType()).action(result.value.getAction()).args(result.value.getArgs())
                                            .positiveButton(R.string.dialog_look, null).negativeButton(R.string.dialog_cancel, null)
                                            .cancelable(false).show(context);
                                } else {
                                    // A non-zero code or a missing value also caches the token,
                                    // which suppresses repeat lookups within the window.
                                    CacheDir.writeCache(context, token, token);
                                }
                            }
                        });
                    } else {
                        // The keyword dialog is shown only when the remote config value is exactly
                        // "1".
                        if (TextUtils.equals(AliMamaConfig.getConfig(context, "goods_search_clipboard_dialog_enable"), "1")) {
                            //不存在分享token时，使用剪贴板文本，判断长度不能超过50
                            String keyword = text.toString();
                            // Example: a 51-character clipboard text shows no dialog and stays on
                            // the clipboard.
                            if (!TextUtils.isEmpty(keyword) && keyword.length() <= 50) {
                                // The clipboard is cleared before the dialog is shown, so
                                // cancelling it still drops the text.
                                ClipboardUtils.copyText(context, "", "");
                                EasyTypeDialogFragment.newInstance().title(R.string.goods_search_clipboard_dialog_title).content(keyword)
                                        .positiveButton(R.string.goods_search_clipboard_dialog_ok, new EasyTypeDialogFragment.OnClickListener() {
                                            @Override
                                            public void onClick(EasyTypeDialogFragment dialog, int position) {
                                                // The keyword is saved to search history first, then
                                                // the goods list opens with "searchInfo=" plus the
                                                // raw keyword as its argument string.
                                                SearchHistory.addKeyword(context, "" + keyword);
                                                EasyTypeAction.executeWithParams(context, "", "class", "cn.drabevex.dailycoupon.ui.goods.GoodsListActivity", "searchInfo=" + keyword);
                                            }
                                        }).negativeButton(R.string.dialog_cancel, null)
                                        .cancelable(false).show(context);
                            }
                        }
                    }
                }
            }
        });
    }
}
