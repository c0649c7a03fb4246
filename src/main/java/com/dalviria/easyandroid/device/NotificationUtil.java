/*
 * Helpers for posting and cancelling notifications through the system NotificationManager, plus a
 * fluent NotificationBuilder that wraps NotificationCompat.Builder with preset defaults. A
 * notification is addressed by a string tag, and the numeric id passed to the manager is that
 * tag's hash code. showNotification and cancelNotification must therefore receive the same tag;
 * their int overloads first turn the number into its decimal string. On Android O and later,
 * buildNotification sets up a channel when none was chosen, and isNotificationEnabled checks both
 * the app-wide switch and one channel. nextRequestCode keeps a counter in shared preferences for
 * PendingIntent request codes.
 */
package com.dalviria.easyandroid.device;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.common.SpUtils;
import com.dalviria.easyandroid.util.res.ResourceUtils;

import java.util.Objects;

/**
 * 操作通知的工具
 */

public class NotificationUtil {

    /**
     * Returns the app-wide notification setting, narrowed on Android O and later by one channel
     * when a channel id is given.
     */
    public static boolean isNotificationEnabled(Context context, String channel_id) {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);/*获取系统的通知管理者*/
        boolean isEnable = notificationManagerCompat.areNotificationsEnabled();/*是否有通知权限*/
        // The channel lookup is skipped when notifications are already off app-wide, and below
        // Android O, where channels do not exist.
        if (isEnable && !TextUtils.isEmpty(channel_id) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = getNotificationManager(context);
            NotificationChannel mNotificationChannel = notificationManager.getNotificationChannel(channel_id);
            // A channel that was never created counts as disabled, the same as one the user set to
            // no importance.
            if (mNotificationChannel == null || (mNotificationChannel != null && mNotificationChannel.getImportance() == NotificationManager.IMPORTANCE_NONE)) {
                isEnable = false;
            }
        }
        return isEnable;
    }

    /**
     * An id of 5 becomes tag "5", whose hash code 53 is the id cancelled, matching what
     * showNotification(context, 5, n) posted.
     */
    public static void cancelNotification(Context context, int notifyId) {
        cancelNotification(context, "" + notifyId);
    }

    /**
     * 取消已经显示的通知
     */
    public static void cancelNotification(Context context, String tag) {
        NotificationManager notificationManager = getNotificationManager(context);
        if (notificationManager != null) {
            // The id must be the tag's hash code to match how showNotification posts it.
            notificationManager.cancel(tag, tag.hashCode());
        }
    }

    /**
     * Does nothing below Android O; on newer versions the channel is created at default
     * importance.
     */
    public static void createChannel(Context context, String channelId, String label) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = getNotificationManager(context);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(new NotificationChannel(channelId, label, NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
    }

    public static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Returns the stored counter before incrementing it, so the first call gives 0, then 1, and so
     * on; the modulo keeps results below 65536, e.g. a stored 65537 yields 1.
     */
    public static int nextRequestCode(Context context) {
        int requestCode = SpUtils.getInt(context, "pending_intent_request_code", 0);
        SpUtils.putInt(context, "pending_intent_request_code", requestCode + 1);
        return requestCode % 65536;
    }

    public static NotificationBuilder createBuilder(Context context) {
        return new NotificationBuilder(context);
    }

    /**
     * Holds a NotificationCompat.Builder and the channel id and tag it will be posted with. Each
     * with or add method changes the wrapped builder and returns this for chaining, and show or
     * buildNotification finishes it.
     */
    public static class NotificationBuilder {
        /**
         * Null until set by the constructor or withChannelId; buildNotification fills it in on
         * Android O and later when it is still null.
         */
        private String channelId;
        private NotificationCompat.Builder builder;
        /**
         * Tag used by show; left null unless withTag is called.
         */
        private String tag;

        public NotificationBuilder(Context context) {
            this(context, null);
        }

        /**
         * Presets are: timestamp now, public visibility, all default alerts, alert only once,
         * auto-cancel and not ongoing. Each can be overridden by the matching with method.
         */
        public NotificationBuilder(Context context, String channelId) {
            builder = new NotificationCompat.Builder(context, channelId);
            this.channelId = channelId;
            builder.setWhen(System.currentTimeMillis());
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            builder.setDefaults(Notification.DEFAULT_ALL);
            builder.setOnlyAlertOnce(true);
            builder.setAutoCancel(true);
            builder.setOngoing(false);
            // Uses a drawable found by that resource name when the app ships one (id above 0),
            // otherwise the library's launcher mipmap.
            if (ResourceUtils.getDrawableId(context, "umeng_push_notification_default_small_icon") > 0) {
                builder.setSmallIcon(ResourceUtils.getDrawableId(context, "umeng_push_notification_default_small_icon"));
            } else {
                builder.setSmallIcon(R.mipmap.ic_launcher);
            }
        }

        public NotificationBuilder addAction(int icon, CharSequence title, PendingIntent intent) {
            builder.addAction(icon, title, intent);
            return this;
        }

        public NotificationBuilder addAction(NotificationCompat.Action action) {
            builder.addAction(action);
            return this;
        }

        /**
         * A null or empty array adds nothing.
         */
        public NotificationBuilder addActions(NotificationCompat.Action... actions) {
            if (actions != null && actions.length > 0) {
                for (NotificationCompat.Action action : actions) {
                    builder.addAction(action);
                }
            }
            return this;
        }

        /**
         * Called by show, and can be called directly to get the Notification for posting
         * elsewhere.
         */
        public Notification buildNotification() {
            // On Android O and later a notification needs a channel, so when none was chosen one
            // named after the package is set up.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && channelId == null) {
                String id = builder.mContext.getPackageName();
                String name = builder.mContext.getString(R.string.notification_channel_default);
                NotificationManager notificationManager = getNotificationManager(builder.mContext);
                NotificationChannel notificationChannel = notificationManager.getNotificationChannel(id);
                // A default channel the user switched off is deleted and recreated at default
                // importance, so the notification can appear again.
                if (notificationChannel != null && notificationChannel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                    notificationManager.deleteNotificationChannel(id);
                }
                notificationManager.createNotificationChannel(new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT));
                // Storing the id means later builds from the same builder skip this setup.
                withChannelId(id);
            }
            return builder.build();
        }

        public void show() {
            // Posts with the tag from withTag; with no tag the id is Objects.hashCode(null), which
            // is 0.
            showNotification(builder.mContext, tag, buildNotification());
        }

        public NotificationBuilder withAutoCancel(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public NotificationBuilder withBadgeIconType(int i) {
            builder.setBadgeIconType(i);
            return this;
        }

        public NotificationBuilder withCategory(String category) {
            builder.setCategory(category);
            return this;
        }

        /**
         * Also records the id in the field, so buildNotification keeps it instead of creating the
         * package-named channel.
         */
        public NotificationBuilder withChannelId(@NonNull String channelId) {
            builder.setChannelId(channelId);
            this.channelId = channelId;
            return this;
        }

        public NotificationBuilder withColor(int color) {
            builder.setColor(color);
            return this;
        }

        public NotificationBuilder withColorized(boolean colorized) {
            builder.setColorized(colorized);
            return this;
        }

        public NotificationBuilder withContent(RemoteViews views) {
            builder.setContent(views);
            return this;
        }

        public NotificationBuilder withContentInfo(CharSequence charSequence) {
            builder.setContentInfo(charSequence);
            return this;
        }

        public NotificationBuilder withContentIntent(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public NotificationBuilder withContentText(CharSequence charSequence) {
            builder.setContentText(charSequence);
            return this;
        }

        public NotificationBuilder withContentTitle(CharSequence charSequence) {
            builder.setContentTitle(charSequence);
            return this;
        }

        public NotificationBuilder withCustomBigContentView(RemoteViews views) {
            builder.setCustomBigContentView(views);
            return this;
        }

        public NotificationBuilder withCustomContentView(RemoteViews views) {
            builder.setCustomContentView(views);
            return this;
        }

        public NotificationBuilder withCustomHeadsUpContentView(RemoteViews views) {
            builder.setCustomHeadsUpContentView(views);
            return this;
        }

        public NotificationBuilder withDefaults(int i) {
            builder.setDefaults(i);
            return this;
        }

        public NotificationBuilder withDeleteIntent(PendingIntent intent) {
            builder.setDeleteIntent(intent);
            return this;
        }

        public NotificationBuilder withExtras(Bundle bundle) {
            builder.setExtras(bundle);
            return this;
        }

        public NotificationBuilder withFullScreenIntent(PendingIntent intent, boolean boo) {
            builder.setFullScreenIntent(intent, boo);
            return this;
        }

        public NotificationBuilder withGroup(String group) {
            builder.setGroup(group);
            return this;
        }

        public NotificationBuilder withGroupAlertBehavior(int i) {
            builder.setGroupAlertBehavior(i);
            return this;
        }

        public NotificationBuilder withGroupSummary(boolean boo) {
            builder.setGroupSummary(boo);
            return this;
        }

        public NotificationBuilder withLargeIcon(Bitmap bitmap) {
            builder.setLargeIcon(bitmap);
            return this;
        }

        public NotificationBuilder withLights(int i, int first, int last) {
            builder.setLights(i, first, last);
            return this;
        }

        public NotificationBuilder withLocalOnly(boolean boo) {
            builder.setLocalOnly(boo);
            return this;
        }

        public NotificationBuilder withNumber(int number) {
            builder.setNumber(number);
            return this;
        }

        public NotificationBuilder withOngoing(boolean ongoing) {
            builder.setOngoing(ongoing);
            return this;
        }

        public NotificationBuilder withOnlyAlertOnce(boolean b) {
            builder.setOnlyAlertOnce(b);
            return this;
        }

        public NotificationBuilder withPriority(int i) {
            builder.setPriority(i);
            return this;
        }

        public NotificationBuilder withProgress(int max, int progress, boolean indeterminate) {
            builder.setProgress(max, progress, indeterminate);
            return this;
        }

        public NotificationBuilder withProgress(int max, int progress) {
            // A progress of 0 or less shows an indeterminate bar; for example, max 100 and
            // progress 30 shows a bar at 30 percent.
            builder.setProgress(max, progress, progress <= 0);
            return this;
        }

        public NotificationBuilder withPublicVersion(Notification notification) {
            builder.setPublicVersion(notification);
            return this;
        }

        public NotificationBuilder withShortcutId(String s) {
            builder.setShortcutId(s);
            return this;
        }

        public NotificationBuilder withShowWhen(boolean boo) {
            builder.setShowWhen(boo);
            return this;
        }

        public NotificationBuilder withRemoteInputHistory(CharSequence[] charSequences) {
            builder.setRemoteInputHistory(charSequences);
            return this;
        }

        public NotificationBuilder withSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public NotificationBuilder withSmallIcon(int icon, int level) {
            builder.setSmallIcon(icon, level);
            return this;
        }

        public NotificationBuilder withSortKey(String s) {
            builder.setSortKey(s);
            return this;
        }

        public NotificationBuilder withSound(Uri sound) {
            builder.setSound(sound);
            return this;
        }

        public NotificationBuilder withSound(Uri sound, int streamType) {
            builder.setSound(sound, streamType);
            return this;
        }

        public NotificationBuilder withStyle(NotificationCompat.Style style) {
            builder.setStyle(style);
            return this;
        }

        public NotificationBuilder withSubText(CharSequence charSequence) {
            builder.setSubText(charSequence);
            return this;
        }

        public NotificationBuilder withTag(int tag) {
            // Stored as a decimal string so it matches the int overloads of showNotification and
            // cancelNotification.
            this.tag = "" + tag;
            return this;
        }

        public NotificationBuilder withTag(String tag) {
            this.tag = tag;
            return this;
        }

        public NotificationBuilder withTicker(CharSequence tickerText) {
            builder.setTicker(tickerText);
            return this;
        }

        public NotificationBuilder withTicker(CharSequence tickerText, RemoteViews views) {
            builder.setTicker(tickerText, views);
            return this;
        }

        public NotificationBuilder withTimeoutAfter(long l) {
            builder.setTimeoutAfter(l);
            return this;
        }

        public NotificationBuilder withUsesChronometer(boolean b) {
            builder.setUsesChronometer(b);
            return this;
        }

        public NotificationBuilder withVibrate(long[] longs) {
            builder.setVibrate(longs);
            return this;
        }

        public NotificationBuilder withVisibility(int i) {
            builder.setVisibility(i);
            return this;
        }

        public NotificationBuilder withWhen(long l) {
            builder.setWhen(l);
            return this;
        }
    }

    /**
     * Id 7 is posted under tag "7" with id "7".hashCode(), so cancelNotification(context, 7)
     * removes it.
     */
    public static void showNotification(Context context, int notifyId, Notification notification) {
        showNotification(context, "" + notifyId, notification);
    }

    /**
     * 显示一个通知
     */

    public static void showNotification(Context context, String tag, Notification notification) {
        NotificationManager notificationManager = getNotificationManager(context);
        if (notificationManager != null) {
            // Objects.hashCode gives 0 for a null tag, so a tagless notification is posted with id
            // 0.
            notificationManager.notify(tag, Objects.hashCode(tag), notification);
        }
    }
}
