/*
 * Tests that LocalNotificationReceiver turns a broadcast's TITLE, MESSAGE and NOTIFICATION_ID
 * extras into a notification on the updates channel whose tap opens the game's activity.
 */
package com.renberex.localpushplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationReceiverTest {
    @Test
    public void broadcastPostsNotificationThatOpensTheGame() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The channel has to exist before the broadcast, and the notification is checked below to
        // be on it.
        manager.createNotificationChannel(new NotificationChannel("updates", "Updates", NotificationManager.IMPORTANCE_DEFAULT));

        // Both broadcasts use id 7, so the second replaces the first: one notification, titled
        // Streak.
        for (String title : new String[] {"First", "Streak"}) {
            app.sendBroadcast(new Intent(app, LocalNotificationReceiver.class)
                    .putExtra("TITLE", title).putExtra("MESSAGE", "Train today").putExtra("NOTIFICATION_ID", 7));
            // Each broadcast is delivered only when the main looper runs.
            shadowOf(Looper.getMainLooper()).idle();
        }

        ShadowNotificationManager shadow = shadowOf(manager);
        assertEquals(1, shadow.size());
        Notification notification = shadow.getNotification(7);
        assertEquals("Streak", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Train today", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("updates", notification.getChannelId());
        assertEquals(R.drawable.notify, notification.getSmallIcon().getResId());
        assertNotNull(notification.getLargeIcon());
        // The tap intent is read out of the PendingIntent through its shadow.
        assertEquals("net.sanukin.OverrideUnityActivity",
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
