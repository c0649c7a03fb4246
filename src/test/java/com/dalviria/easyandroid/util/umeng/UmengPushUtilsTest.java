/*
 * Feeds a custom push message, given as key=value pairs joined by &, to
 * UmengPushUtils.handleCustomMessage and checks the notification it posts. The message is handled
 * off the main thread, so the helper polls the shadow notification manager until something
 * appears. The first test also sends the notification's content intent and checks that it opens
 * EasyWebActivity with the message's action URL and title. The second shows that a missing msg_id
 * still yields a notification.
 */
package com.dalviria.easyandroid.util.umeng;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dalviria.easyandroid.EasyWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** A pushed custom message with texts becomes a notification that opens its action. */
@RunWith(RobolectricTestRunner.class)
public class UmengPushUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The notifications shown, once the first has come (the message is handled on io threads). */
    private List<Notification> shownNotifications() throws InterruptedException {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls at most 250 times 20 ms, about five seconds, and runs the main looper's queued
        // work each round; if nothing arrives, the empty list makes the size assertion fail.
        for (int i = 0; i < 250 && shadowOf(manager).getAllNotifications().isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void customMessageShowsANotificationThatRunsItsAction() throws Exception {
        // The notification permission is granted first so that posting is allowed.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        UmengPushUtils.handleCustomMessage(app, "type=url&action=https://example.org/sale&title=Sale&pushTitle=Hello&pushMessage=Half price&msg_id=42", true);
        List<Notification> shown = shownNotifications();
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        // pushTitle and pushMessage become the notification's title and text, while title is kept
        // for the page that opens.
        assertEquals("Hello", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Half price", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Sending the content intent starts the activity immediately under Robolectric, so the
        // next started activity is the one it opened.
        notification.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(EasyWebActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://example.org/sale", opened.getStringExtra("url"));
        assertEquals("Sale", opened.getStringExtra("title"));
    }

    @Test
    public void aCustomMessageWithoutAMessageIdIsShownToo() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        UmengPushUtils.handleCustomMessage(app, "type=url&action=https://example.org/sale&pushTitle=Hello&pushMessage=Half price", true);
        assertEquals(1, shownNotifications().size());
    }
}
