/*
 * Reports whether the user currently allows notifications for the app, using the Unity player's
 * current activity as the Android context.
 */
import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import com.unity3d.player.UnityPlayer;

public class NotificationStatusChecker {
	private Context context;
	
	public NotificationStatusChecker() {
		this.context = UnityPlayer.currentActivity;
	}

	public boolean areNotificationsEnabled() {
		NotificationManagerCompat manager;
		manager = NotificationManagerCompat.from(this.context);

		return manager.areNotificationsEnabled();
	}
}
