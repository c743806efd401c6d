/*
 * Robolectric tests for push handling. Creating MessageReceivingService must post the registration
 * to the local site, or log -3 when nothing answers. A RECEIVE broadcast must post a notification
 * and send the launcher badge broadcast built by ExpressGameActivity.updateIconBadge.
 */
package com.dallaro.expressgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;


import java.net.ServerSocket;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void setUp() throws Exception {
        // Points every UrlInfo address and GCM_REGISTER_URL back at the local site. This also
        // undoes the unreachable URL that an earlier test set.
        LocalSite.start();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev42");
    }

    @Test
    public void firstLaunchPostsRegistrationIdToSite() throws Exception {
        Robolectric.buildService(MessageReceivingService.class).create();
        String request = LocalSite.take("/gcm_register_regid.php");
        // The colon in the registration id is form-encoded as %3A, and only the start of the body
        // is checked.
        assertTrue(request, request.startsWith("android_id=dev42&regId=123456789012%3A"));
    }

    @Test
    public void unreachableSiteGivesMinusThree() throws Exception {
        // Binding port 0 gets a free port, and try-with-resources closes it again. The URL
        // therefore points at a port with no listener, and the POST is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            MessageReceivingService.GCM_REGISTER_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        }
        Robolectric.buildService(MessageReceivingService.class).create();
        // idleUntil polls up to 400 times at 50 ms each, about 20 seconds, running the main looper
        // until the service logs -3 under the result tag.
        LocalSite.idleUntil(() -> ShadowLog.getLogsForTag("result").stream().anyMatch(log -> "-3".equals(log.msg)));
    }

    @Test
    public void messagePostsNotificationOpeningMainScreenAndSetsBadge() {
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", "New game").putExtra("title", "Express"));
        // The receiver runs only when the main looper is idled; before that, nothing has been
        // posted.
        shadowOf(Looper.getMainLooper()).idle();

        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("Express", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New game", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(ExpressGameActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // Only a positive count is required, not a specific number.
        assertTrue(lastBadgeCount() > 0);
    }

    @Test
    public void messageWithoutTextClearsBadgeAndPostsNothing() {
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", "Express"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, shadowOf(notifications).size());
        // A message with no msg extra posts nothing and sends a badge count of 0.
        assertEquals(0, lastBadgeCount());
    }

    /**
     * Reads the most recent broadcast, which must be the badge update for this package and the
     * main activity. The -1 default makes a missing count fail both the positive check and the
     * zero check.
     */
    private int lastBadgeCount() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent badge = sent.get(sent.size() - 1);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        assertEquals(app.getPackageName(), badge.getStringExtra("badge_count_package_name"));
        assertEquals(ExpressGameActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));
        return badge.getIntExtra("badge_count", -1);
    }
}
