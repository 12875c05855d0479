/*
 * Checks that NotificationStatusChecker follows the system's notification setting: enabled by
 * default under Robolectric, then false once the notification manager's shadow turns notifications
 * off.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;

import net.sanukin.OverrideUnityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationStatusCheckerTest {
    @Test
    public void answersWhatTheSystemSays() {
        OverrideUnityActivity activity = Robolectric.setupActivity(OverrideUnityActivity.class);
        // The checker is given no context; the second assertion relies on it reading the same
        // manager that the activity's shadow changes.
        NotificationStatusChecker checker = new NotificationStatusChecker();
        assertTrue(checker.areNotificationsEnabled());

        shadowOf(activity.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        assertFalse(checker.areNotificationsEnabled());
    }
}
