/*
 * Downloads a URL into a file from a started Android service and reports the download through
 * toasts, analytics events and system notifications; it also runs type/action commands delivered
 * by intents. onStartCommand reads intent extras and calls download, which builds an Observable
 * that emits DownloadEvent codes (1 start, 2 progress, 3 failure, 0 finished) on the io scheduler.
 * A main-thread consumer turns these codes into user feedback. The retry and open notifications
 * hold PendingIntents back to this service with type/action extras, so a tap reenters
 * onStartCommand and goes to EasyTypeAction. DownloadIntent is the builder callers use to fill the
 * extras and start the service.
 */
package com.dalviria.easyandroid.http.download;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.common.LogUtils;
import com.dalviria.easyandroid.common.NetworkUtils;
import com.dalviria.easyandroid.common.ToastUtils;
import com.dalviria.easyandroid.device.NotificationUtil;
import com.dalviria.easyandroid.device.PackageUtil;
import com.dalviria.easyandroid.files.CacheDir;
import com.dalviria.easyandroid.http.OkHttpUtils;
import com.dalviria.easyandroid.util.umeng.UmengHelper;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;

import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class DownloadService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any exception from either branch is logged and swallowed, so a malformed intent still
        // reaches the normal return.
        try {
            if (intent != null) {
                if (intent.hasExtra("url")) {
                    String url = intent.getStringExtra("url");
                    // A missing or empty dir extra falls back to CacheDir.getFileDir.
                    String dir = TextUtils.isEmpty(intent.getStringExtra("dir")) ? CacheDir.getFileDir(getBaseContext()) : intent.getStringExtra("dir");
                    // An empty name is kept as "" so that createFile derives the name from the
                    // URL.
                    String fileName = TextUtils.isEmpty(intent.getStringExtra("fileName")) ? "" : intent.getStringExtra("fileName");
                    String channel = PackageUtil.getMetaDataValue(getBaseContext(), "UMENG_CHANNEL");
                    // This only checks an explicit fileName, so an apk name derived from the URL
                    // is not stopped here; the consumer drops those events instead.
                    if ("google".equalsIgnoreCase(channel) && fileName.endsWith("apk")) {
                        return super.onStartCommand(intent, flags, startId);
                    }
                    // Auto-open is on unless the extra is exactly "0", so an intent without the
                    // extra opens the file.
                    boolean autoOpen = !TextUtils.equals(intent.getStringExtra("autoOpen"), "0");
                    download(getApplicationContext(), url, dir, fileName, autoOpen);
                }
                // This is independent of the url branch, so one intent can both download and run
                // an action; notification taps carry type/action and no url.
                if (intent.hasExtra("type") && intent.hasExtra("action")) {
                    if (intent.hasExtra("notificationClick")) {
                        UmengHelper.onEventWithTag(getApplicationContext(), "NOTIFICATION_CLICK", intent.getStringExtra("notificationClick"));
                    }
                    EasyTypeAction.executeWithParams(getApplicationContext(), intent.getStringExtra("title"), intent.getStringExtra("type"), intent.getStringExtra("action"), intent.getStringExtra("args"));
                }
            }
        } catch (Exception e) {
            LogUtils.error(e, e.getMessage());
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Builds the target file from fileName, or from the URL's last path segment when fileName is
     * empty. It strips a query, renames around clashes, and refuses paths that leave dir.
     */
    private File createFile(String url, String dir, String fileName, long length) {
        if (TextUtils.isEmpty(fileName)) {
            fileName = url.indexOf("?") > 0 ? url.substring(0, url.indexOf("?")) : url;
            fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
        } else if (fileName.indexOf("?") > 0) {
            fileName = fileName.substring(0, fileName.indexOf("?"));
        }
        File file = new File(dir + File.separator + fileName);
        // Append "(n)" until the name is free or already holds a file of the expected length
        int i = 0;
        // Given app.apk of a different length, this tries app(1).apk, then app(2).apk, and so on.
        // file.length() is 0 or more, so an unknown length of -1 never matches and a fresh name is
        // always chosen.
        while (file.exists() && file.length() != length) {
            i++;
            if (file.getName().contains(".")) {
                file = new File(dir + File.separator + fileName.substring(0, fileName.lastIndexOf(".")) + "(" + i + ")" + fileName.substring(fileName.lastIndexOf(".")));
            } else {
                file = new File(dir + File.separator + fileName + "(" + i + ")");
            }
        }
        // Canonical paths resolve ".." and separators inside the name, so a name like "../x" fails
        // here. The IllegalArgumentException is not an IOException, so it escapes subscribe and
        // reaches the error consumer.
        if (!isInsideDir(new File(dir + File.separator), file)) {
            throw new IllegalArgumentException("file name points outside of the download directory: " + fileName);
        }
        return file;
    }

    private static boolean isInsideDir(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // The trailing separator stops "/a/dl" from matching "/a/dl2/x". If either path cannot
            // be canonicalized, the file is treated as outside.
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return filePath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    @SuppressLint("CheckResult")
    private void download(Context context, String url, String dir, String fileName, boolean autoOpen) {
        // Without a connection, nothing is emitted and no notification is shown.
        if (!NetworkUtils.isConnected(context)) {
            return;
        }
        Observable.create(new ObservableOnSubscribe<DownloadEvent>() {
            // Kept as a field so that the catch block can report the file chosen before the
            // failure.
            File downloadFile;

            @Override
            public void subscribe(@NonNull ObservableEmitter<DownloadEvent> e) throws Throwable {
                // Only URLs that URLUtil accepts as network URLs are fetched. An existing absolute
                // local path is reported finished at once, and anything else completes with no
                // events.
                if (URLUtil.isNetworkUrl(url)) {
                    long total = 0;
                    // Each timeout is 600 * 1000 ms, which is ten minutes.
                    Response response = OkHttpUtils.get().url(url).build()
                            .connTimeOut(600 * 1000).readTimeOut(600 * 1000).writeTimeOut(600 * 1000).execute();
                    // This throw happens before the try, so a non-success status goes to the error
                    // consumer instead of producing a code 3 event.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Unexpected response code " + response.code());
                    }
                    BufferedSink bufferedSink = null;
                    try {
                        // contentLength is -1 when the server gives no length, and this is carried
                        // into every event's total.
                        total = response.body().contentLength();
                        downloadFile = createFile(url, dir, fileName, total);
                        e.onNext(new DownloadEvent(1, url, downloadFile, total, 0));

                        // An existing file whose length equals the content length counts as
                        // already downloaded: start and finish are emitted and the body is not
                        // read.
                        if (downloadFile.exists() && downloadFile.length() == total) {
                            e.onNext(new DownloadEvent(0, url, downloadFile, total, total));
                        } else {
                            // Write into a temporary file first, then move it into place
                            File tmp = new File(CacheDir.getTmpDir(context), downloadFile.getName() + ".tmp");
                            // Any leftover temp file from an earlier attempt is replaced, so its
                            // bytes cannot be appended to.
                            if (tmp.exists()) {
                                tmp.delete();
                            }
                            tmp.createNewFile();

                            bufferedSink = Okio.buffer(Okio.sink(tmp));
                            long finalTotal = total;
                            bufferedSink.writeAll(new ForwardingSource(response.body().source()) {
                                long totalBytesRead = 0;

                                @Override
                                public long read(@NonNull Buffer sink, long byteCount) throws IOException {
                                    // End of stream returns -1, which adds nothing to the count
                                    // but still emits one more progress event.
                                    long bytesRead = super.read(sink, byteCount);
                                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                                    // One event per read can be frequent, which is why the
                                    // consumer only redraws when the percent changes.
                                    e.onNext(new DownloadEvent(2, url, downloadFile, finalTotal, totalBytesRead));
                                    return bytesRead;
                                }
                            });
                            // The sink is closed before the move so that its buffered bytes reach
                            // the temp file.
                            bufferedSink.close();
                            // Any old copy at the target is removed so that the rename or copy
                            // below replaces it.
                            if (downloadFile.exists()) {
                                downloadFile.delete();
                            }
                            if (!tmp.renameTo(downloadFile)) {
                                // Moving across storage volumes fails, so copy the data instead
                                try (BufferedSink out = Okio.buffer(Okio.sink(downloadFile)); Source in = Okio.source(tmp)) {
                                    out.writeAll(in);
                                }
                                tmp.delete();
                            }
                            e.onNext(new DownloadEvent(0, url, downloadFile, total, total));
                        }
                    } catch (IOException io) {
                        LogUtils.error(io, io.getMessage());
                        // A read or write failure becomes a code 3 event with progress 0, not an
                        // onError.
                        e.onNext(new DownloadEvent(3, url, downloadFile, total, 0));
                    } finally {
                        try {
                            // The sink is still open here only when an exception came before the
                            // close above.
                            if (bufferedSink != null && bufferedSink.isOpen()) {
                                bufferedSink.close();
                            }
                        } catch (IOException io) {
                            LogUtils.error(io, io.getMessage());
                            e.onNext(new DownloadEvent(3, url, downloadFile, total, 0));
                        }
                    }
                } else if (url.startsWith(File.separator) && new File(url).exists()) {
                    e.onNext(new DownloadEvent(0, url, new File(url), 100, 100));
                }
                // For the network and local-path branches, completion follows their events; for
                // other inputs it is the only signal.
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<DownloadEvent>() {
            // Holds the last percent shown, starting at -1. With a total of 2,000,000 bytes,
            // progress 1,010,000 gives 50, and reads do not redraw until 1,020,000 gives 51.
            int percent = -1;

            @Override
            public void accept(@NonNull DownloadEvent event) throws Throwable {
                String channel = PackageUtil.getMetaDataValue(getBaseContext(), "UMENG_CHANNEL");
                // This drops every event for an apk file on the google channel, including names
                // derived from the URL.
                if ("google".equalsIgnoreCase(channel) && event.file.getName().endsWith("apk")) {
                    return;
                }
                if (event.code == 1) {
                    // The analytics tag is the URL without its query.
                    UmengHelper.onEventWithTag(context, "DOWNLOAD_START", url.indexOf("?") > 0 ? url.substring(0, url.indexOf("?")) : url);
                    ToastUtils.showToastText(context, getString(R.string.download_begin));
                    // The download channel is created before its first notification, as on API 26+
                    // notifications of a channel that does not exist are dropped.
                    NotificationUtil.createChannel(context, getPackageName() + ".update", getString(R.string.notification_channel_update));
                    // Tagging with the url lets later progress and failure notifications for this
                    // download replace this one.
                    NotificationUtil.createBuilder(context).withTag(url).withContentTitle(event.file.getName()).withContentText(getString(R.string.download_begin)).withProgress(100, 0).withChannelId(getPackageName() + ".update").show();
                } else if (event.code == 2) {
                    // An unknown length (total <= 0) gives -1 and an indeterminate bar without a percent.
                    int current = event.total > 0 ? (int) ((event.progress * 100) / event.total) : -1;
                    // Only a change in the integer percent, or in the switch to unknown, triggers
                    // a new notification.
                    if (percent != current) {
                        percent = current;
                        NotificationUtil.createBuilder(context).withTag(url).withContentTitle(event.file.getName()).withContentText(getString(R.string.download_going) + (percent >= 0 ? " " + percent + "%" : "")).withProgress(100, percent, percent < 0).withChannelId(getPackageName() + ".update").show();
                    }
                } else if (event.code == 3) {
                    // Tapping restarts this service with type "download" and the URL as action,
                    // which onStartCommand passes to EasyTypeAction.
                    PendingIntent intent = PendingIntent.getService(context, NotificationUtil.nextRequestCode(context), new Intent(context, DownloadService.class).putExtra("title", event.file.getName()).putExtra("type", "download").putExtra("action", url).putExtra("args", ""), pendingIntentFlags());
                    NotificationUtil.createBuilder(context).withTag(url).withContentTitle(event.file.getName()).withContentText(getString(R.string.download_failed)).withContentIntent(intent).addActions(new NotificationCompat.Action(0, getString(R.string.download_click_to_retry), intent)).withChannelId(getPackageName() + ".update").show();
                } else if (event.code == 0) {
                    UmengHelper.onEventWithTag(context, "DOWNLOAD_SUCCESS", url.indexOf("?") > 0 ? url.substring(0, url.indexOf("?")) : url);
                    ToastUtils.showToastText(context, event.file.getName() + getString(R.string.download_finish));
                    if (autoOpen) {
                        // With auto-open, the url-tagged notification is removed and the file is
                        // handed straight to EasyTypeAction as a "file" action.
                        NotificationUtil.cancelNotification(context, url);

                        EasyTypeAction.execute(context, event.file.getName(), "file", event.file.toString());
                    } else {
                        PendingIntent intent = PendingIntent.getService(context, NotificationUtil.nextRequestCode(context), new Intent(context, DownloadService.class).putExtra("title", event.file.getName()).putExtra("type", "file").putExtra("action", event.file.toString()).putExtra("args", ""), pendingIntentFlags());
                        NotificationUtil.createChannel(context, getPackageName() + ".update", getString(R.string.notification_channel_update));
                        // The button label is install for names ending in "apk" and open
                        // otherwise; the tap sends the file path back through this service.
                        NotificationUtil.createBuilder(context).withTag(event.file.toString()).withContentTitle(event.file.getName()).withContentText(getString(R.string.download_finish) + " 100%").withProgress(100, 100).withContentIntent(intent).addActions(new NotificationCompat.Action(0, event.file.getName().endsWith("apk") ? getString(R.string.download_click_to_install) : getString(R.string.download_click_to_open), intent)).withChannelId(getPackageName() + ".update").show();
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable er) throws Throwable {
                // This handles the non-success status, a rejected file name, and any other error
                // that is not an IOException.
                LogUtils.error(er, er.getMessage());
                // It uses the caller's fileName, which is "" when the name was to come from the
                // URL.
                PendingIntent intent = PendingIntent.getService(context, NotificationUtil.nextRequestCode(context), new Intent(context, DownloadService.class).putExtra("title", fileName).putExtra("type", "download").putExtra("action", url).putExtra("args", ""), pendingIntentFlags());
                NotificationUtil.createChannel(context, getPackageName() + ".update", getString(R.string.notification_channel_update));
                NotificationUtil.createBuilder(context).withTag(url).withContentTitle(fileName).withContentText(getString(R.string.download_failed)).withContentIntent(intent).addActions(new NotificationCompat.Action(0, getString(R.string.download_click_to_retry), intent)).withChannelId(getPackageName() + ".update").show();
            }
        });
    }

    /**
     * PendingIntents must state their mutability from API 31 on; these are never filled in later.
     */
    private static int pendingIntentFlags() {
        // FLAG_IMMUTABLE exists from API 23, so older versions pass no flags.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
    }

    /**
     * One step of a download, passed from the io thread to the main thread. code is 1 start, 2
     * progress, 3 failure or 0 finished, and total is the content length, -1 when unknown.
     */
    public static class DownloadEvent {
        public int code;
        public String url;
        public File file;
        public long total;
        public long progress;

        public DownloadEvent(int code, String url, File file, long total, long progress) {
            this.code = code;
            this.url = url;
            this.file = file;
            this.total = total;
            this.progress = progress;
        }
    }

    /**
     * Entry point for callers: chain the setters, then call start.
     */
    public static DownloadIntent newDownloadIntent() {
        return new DownloadIntent();
    }

    /**
     * Collects download extras into one Intent and starts DownloadService with it.
     */
    public static class DownloadIntent {
        private Intent intent = new Intent();

        public DownloadIntent autoOpen(boolean autoOpen) {
            // onStartCommand reads this extra as a string
            intent.putExtra("autoOpen", autoOpen ? "1" : "0");
            return this;
        }

        public DownloadIntent dir(String dir) {
            intent.putExtra("dir", dir);
            return this;
        }

        public DownloadIntent fileName(String fileName) {
            intent.putExtra("fileName", fileName);
            return this;
        }

        public DownloadIntent url(String url) {
            intent.putExtra("url", url);
            return this;
        }

        public DownloadIntent showNotification(boolean show) {
            intent.putExtra("showNotification", show);
            return this;
        }

        public void start(Context context) {
            // The url is checked up front because onStartCommand downloads only when the url extra
            // is present. The service checks the network again before fetching.
            if (TextUtils.isEmpty(intent.getStringExtra("url"))) {
                ToastUtils.showToastText(context, "url is empty");
                LogUtils.debug("extra url is empty");
                return;
            }
            if (!NetworkUtils.isConnected(context)) {
                ToastUtils.showToast(context, R.string.tips_no_network);
                LogUtils.debug("network is not connected");
                return;
            }
            // The class is set only now, so the builder needs no Context until start.
            intent.setClass(context, DownloadService.class);
            context.startService(intent);
        }
    }
}
