/*
 * Gates copying to and reading from the system clipboard behind one stored int setting, and asks
 * the user through an alert dialog when no choice has been saved. Each public copy or get method
 * reads the setting first. A value of 1 acts at once. A value of -1, the default when nothing is
 * stored, shows an allow/cancel dialog whose allow button stores 1 and then does the work. Any
 * other value makes copies do nothing and makes reads report null. Copies go through setClip and
 * reads go through getPrimaryClip. Reads hand their result to a ClipboardCallback because the
 * answer may only come after the dialog is answered.
 */
package com.dalviria.easyandroid.device;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.common.SpUtils;
import com.dalviria.easyandroid.common.ToastUtils;
import com.dalviria.easyandroid.dialog.EasyAlertDialogFragment;

/**
 * 处理剪贴板的工具类
 */
public class ClipboardUtils {
    /**
     * 获取剪贴板是否被允许使用
     *
     * @param context 上下文
     * @return 剪贴板的使用权限
     */
    public static int getClipboardPermission(Context context) {
        // Returns 1 when allowed, 0 when refused, and -1 when no value has been saved yet; the -1
        // default is what makes the copy and get methods show the permission dialog.
        return SpUtils.getInt(context, "allow_use_clipboard", -1);
    }

    /**
     * 设置剪贴板是否被允许使用
     *
     * @param context        上下文
     * @param clipboardAllow 剪贴板是否被允许使用
     */
    public static void setClipboardPermission(Context context, int clipboardAllow) {
        // Any value other than 1 is stored as 0, so the stored setting is only ever 1 or 0 and a
        // caller cannot store -1 to bring the dialog back; for example, passing 2 or -1 stores 0.
        SpUtils.putInt(context, "allow_use_clipboard", clipboardAllow == 1 ? 1 : 0);
    }

    /**
     * 把 ClipData 拷贝到系统剪贴板，并在提示文本非空时显示提示
     *
     * @param activity {@link EasyActivity}
     * @param clipData {@link ClipData}
     */
    private static void setClip(EasyActivity activity, ClipData clipData, String simpleHint) {
        // Setting the primary clip replaces whatever the clipboard held before; the toast appears
        // only after the write, and a null or empty hint skips it.
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(clipData);
        if (!TextUtils.isEmpty(simpleHint)) {
            ToastUtils.showToastText(activity, simpleHint);
        }
    }

    /**
     * 把 Intent 拷贝到系统剪贴板
     *
     * @param activity   {@link EasyActivity}
     * @param intent     {@link Intent}
     * @param simpleHint 简单提示文本
     */
    public static void copyIntent(final EasyActivity activity, final Intent intent, final String simpleHint) {
        // The setting is read once per branch: 1 copies immediately, -1 asks first, and 0 returns
        // without copying or telling the caller.
        if (getClipboardPermission(activity) == 1) {
            ClipData clipData = ClipData.newIntent("intent", intent);
            setClip(activity, clipData, simpleHint);
        } else if (getClipboardPermission(activity) == -1) {
            // The cancel button gets no listener, so cancelling leaves the setting at -1 and the
            // next copy asks again.
            EasyAlertDialogFragment.newInstance()
                    .title(R.string.dialog_notice)
                    .content(R.string.dialog_allow_use_clipboard_message)
                    .positiveButton(R.string.dialog_allow, new EasyAlertDialogFragment.ItemSelectListener() {
                        @Override
                        public void onItemSelected(EasyAlertDialogFragment dialog, int index) {
                            setClipboardPermission(activity, 1);
                            // Calling itself again after storing 1 makes the second call take the
                            // first branch, so the copy steps are written only once.
                            copyIntent(activity, intent, simpleHint);
                        }
                    })
                    .negativeButton(R.string.dialog_cancel, null)
                    .show(activity);
        }
    }

    /**
     * 把 Uri 拷贝到系统剪贴板
     *
     * @param activity   {@link EasyActivity}
     * @param uri        {@link Uri}
     * @param simpleHint 简单提示文本
     */
    public static void copyUri(final EasyActivity activity, final Uri uri, final String simpleHint) {
        // Follows the same permission flow as copyIntent and wraps the Uri as a raw-uri clip item.
        if (getClipboardPermission(activity) == 1) {
            ClipData clipData = ClipData.newRawUri("rawuri", uri);
            setClip(activity, clipData, simpleHint);
        } else if (getClipboardPermission(activity) == -1) {
            EasyAlertDialogFragment.newInstance()
                    .title(R.string.dialog_notice)
                    .content(R.string.dialog_allow_use_clipboard_message)
                    .positiveButton(R.string.dialog_allow, new EasyAlertDialogFragment.ItemSelectListener() {
                        @Override
                        public void onItemSelected(EasyAlertDialogFragment dialog, int index) {
                            setClipboardPermission(activity, 1);
                            copyUri(activity, uri, simpleHint);
                        }
                    })
                    .negativeButton(R.string.dialog_cancel, null)
                    .show(activity);
        }
    }

    /**
     * 把文本拷贝到系统剪贴板
     *
     * @param activity   {@link EasyActivity}
     * @param text       要拷贝的文本
     * @param simpleHint 简单提示文本
     */
    public static void copyText(final EasyActivity activity, final String text, final String simpleHint) {
        // Follows the same flow for plain text; the "text" label only describes the clip and is
        // not part of the copied content.
        if (getClipboardPermission(activity) == 1) {
            ClipData clipData = ClipData.newPlainText("text", text);
            setClip(activity, clipData, simpleHint);
        } else if (getClipboardPermission(activity) == -1) {
            EasyAlertDialogFragment.newInstance()
                    .title(R.string.dialog_notice)
                    .content(R.string.dialog_allow_use_clipboard_message)
                    .positiveButton(R.string.dialog_allow, new EasyAlertDialogFragment.ItemSelectListener() {
                        @Override
                        public void onItemSelected(EasyAlertDialogFragment dialog, int index) {
                            setClipboardPermission(activity, 1);
                            copyText(activity, text, simpleHint);
                        }
                    })
                    .negativeButton(R.string.dialog_cancel, null)
                    .show(activity);
        }
    }

    /**
     * 从系统剪贴板获取 ClipData
     *
     * @param activity {@link EasyActivity}
     * @return ClipData
     */
    private static ClipData getPrimaryClip(EasyActivity activity) {
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Returns null when the clipboard is empty, so every reader handles one case instead of
        // checking hasPrimaryClip itself.
        if (cm.hasPrimaryClip()) {
            return cm.getPrimaryClip();
        }
        return null;
    }

    /**
     * 从系统剪贴板获取 Intent
     *
     * @param activity {@link EasyActivity}
     * @param callback {@link ClipboardCallback}
     */
    public static void getIntentFromClipboard(final EasyActivity activity, final ClipboardCallback<Intent> callback) {
        if (getClipboardPermission(activity) == 1) {
            ClipData clipData = getPrimaryClip(activity);
            // Only the first clip item is examined; a missing clip, an empty clip or a first item
            // holding no Intent all give the callback null.
            if (clipData == null || clipData.getItemCount() <= 0 || clipData.getItemAt(0).getIntent() == null) {
                callback.onResult(null);
                return;
            }
            callback.onResult(clipData.getItemAt(0).getIntent());
        } else if (getClipboardPermission(activity) == -1) {
            // Unlike the copy methods, the allowed branch is repeated inside the listener instead
            // of calling the method again; nothing here calls the callback when the user cancels.
            EasyAlertDialogFragment.newInstance()
                    .title(R.string.dialog_notice)
                    .content(R.string.dialog_allow_use_clipboard_message)
                    .positiveButton(R.string.dialog_allow, new EasyAlertDialogFragment.ItemSelectListener() {
                        @Override
                        public void onItemSelected(EasyAlertDialogFragment dialog, int index) {
                            setClipboardPermission(activity, 1);
                            ClipData clipData = getPrimaryClip(activity);
                            if (clipData == null || clipData.getItemCount() <= 0 || clipData.getItemAt(0).getIntent() == null) {
                                callback.onResult(null);
                                return;
                            }

                            callback.onResult(clipData.getItemAt(0).getIntent());
                        }
                    })
                    .negativeButton(R.string.dialog_cancel, null)
                    .show(activity);
        } else {
            // A refused setting (0) still answers the callback, with null, so callers waiting for
            // a result get one.
            callback.onResult(null);
        }


    }

    /**
     * 从系统剪贴板获取文本
     *
     * @param activity {@link EasyActivity}
     * @param callback {@link ClipboardCallback}
     */
    public static void getTextFromClipboard(final EasyActivity activity, final ClipboardCallback<CharSequence> callback) {
        if (getClipboardPermission(activity) == 1) {
            ClipData clipData = getPrimaryClip(activity);
            // The item must carry text of its own, so an item holding only a Uri or an Intent is
            // rejected; coerceToText then returns that text.
            if (clipData == null || clipData.getItemCount() <= 0 || clipData.getItemAt(0).getText() == null) {
                callback.onResult(null);
                return;
            }
            callback.onResult(clipData.getItemAt(0).coerceToText(activity));
        } else if (getClipboardPermission(activity) == -1) {
            EasyAlertDialogFragment.newInstance()
                    .title(R.string.dialog_notice)
                    .content(R.string.dialog_allow_use_clipboard_message)
                    .positiveButton(R.string.dialog_allow, new EasyAlertDialogFragment.ItemSelectListener() {
                        @Override
                        public void onItemSelected(EasyAlertDialogFragment dialog, int index) {
                            // Storing 1 before reading means later calls skip the dialog even when
                            // this read yields null.
                            setClipboardPermission(activity, 1);
                            ClipData clipData = getPrimaryClip(activity);
                            if (clipData == null || clipData.getItemCount() <= 0 || clipData.getItemAt(0).getText() == null) {
                                callback.onResult(null);
                                return;
                            }

                            callback.onResult(clipData.getItemAt(0).coerceToText(activity));
                        }
                    })
                    .negativeButton(R.string.dialog_cancel, null)
                    .show(activity);
        } else {
            callback.onResult(null);
        }
    }

    /**
     * 从系统剪贴板获取 Uri
     *
     * @param activity {@link EasyActivity}
     * @param callback {@link ClipboardCallback}
     */
    public static void getUriFromClipboard(final EasyActivity activity, final ClipboardCallback<Uri> callback) {
        if (getClipboardPermission(activity) == 1) {
            ClipData clipData = getPrimaryClip(activity);
            // A first item without a Uri, such as one holding only plain text, yields null; the
            // text is not parsed as a Uri.
            if (clipData == null || clipData.getItemCount() <= 0 || clipData.getItemAt(0).getUri() == null) {
                callback.onResult(null);
                return;
            }
            callback.onResult(clipData.getItemAt(0).getUri());
        } else if (getClipboardPermission(activity) == -1) {
            EasyAlertDialogFragment.newInstance()
                    .title(R.string.dialog_notice)
                    .content(R.string.dialog_allow_use_clipboard_message)
                    .positiveButton(R.string.dialog_allow, new EasyAlertDialogFragment.ItemSelectListener() {
                        @Override
                        public void onItemSelected(EasyAlertDialogFragment dialog, int index) {
                            setClipboardPermission(activity, 1);
                            ClipData clipData = getPrimaryClip(activity);
                            if (clipData == null || clipData.getItemCount() <= 0 || clipData.getItemAt(0).getUri() == null) {
                                callback.onResult(null);
                                return;
                            }

                            callback.onResult(clipData.getItemAt(0).getUri());
                        }
                    })
                    .negativeButton(R.string.dialog_cancel, null)
                    .show(activity);
        } else {
            callback.onResult(null);
        }
    }

    /**
     * Receives the result of a clipboard read. It may run inside the get method or later from the
     * dialog's allow button, so callers cannot assume it has run when the get method returns.
     */
    public interface ClipboardCallback<T> {
        /**
         * 结果回调
         *
         * @param result 结果
         */
        void onResult(T result);
    }
}
