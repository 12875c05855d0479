/*
 * Turns a received broadcast into a notification. The title, message and ID come from the intent
 * extras TITLE, MESSAGE and NOTIFICATION_ID. Tapping the notification opens a launcher activity
 * named by a fixed class string. The app icon is used as the large icon and a "notify" drawable as
 * the small one, on the "updates" channel. Finally, the same intent is handed to
 * CampaignTrackingReceiver.
 */
package com.renberex.localpushplugin;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

public class LocalNotificationReceiver extends BroadcastReceiver
{
	private static final String TAG = "LocalNotificationReceiver";
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Get parameter
		String title = intent.getStringExtra( "TITLE" );
		String message = intent.getStringExtra( "MESSAGE" );
		// The ID defaults to 0 when absent. Posting again with the same ID replaces the earlier
		// notification.
		int id = intent.getIntExtra("NOTIFICATION_ID", 0);

		// Create intent to launch unity activity
		Intent unityIntent = new Intent( Intent.ACTION_MAIN );
		unityIntent.addCategory( Intent.CATEGORY_LAUNCHER );
		// The activity is named by a string, so renaming that class requires updating this
		// literal.
		unityIntent.setClassName( context.getPackageName(), "net.sanukin.OverrideUnityActivity" );
		// NEW_TASK is required to start an activity from a receiver context.
		unityIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED );

		// Pending
		PendingIntent pendingIntent = PendingIntent.getActivity( context, 0, unityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE );

		PackageManager pack = context.getPackageManager();
		ApplicationInfo applicationInfo = null;
		// If the package lookup fails, the method returns early, so no notification is shown and
		// no referrer is tracked.
		try {
			applicationInfo = pack.getApplicationInfo(
					context.getPackageName(),
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return;
		}
		int iconId = applicationInfo.icon;

		Bitmap icon = BitmapFactory.decodeResource( context.getResources(), iconId );

		// getIdentifier returns 0 when no "notify" drawable exists in the package.
		int notificationIconId = context.getResources().getIdentifier("notify", "drawable", context.getPackageName());

		// Create notification
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "updates");
		builder.setContentIntent(pendingIntent);
		builder.setTicker( title );
		builder.setSmallIcon( notificationIconId );
		builder.setContentTitle(title);
		builder.setContentText(message);
		builder.setLargeIcon(icon);
		builder.setWhen(System.currentTimeMillis());
		// DEFAULT_ALL applies the default sound, vibration and lights.
		builder.setDefaults(android.app.Notification.DEFAULT_ALL);
		// Auto-cancel removes the notification once it is tapped.
		builder.setAutoCancel(true);

		// Get notification service and notify
		NotificationManager notificationManager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );
		// The ID passed here is the one that decides replacement of an earlier notification.
		notificationManager.notify(id, builder.build());

		// Track Referrer
		new CampaignTrackingReceiver().onReceive(context, intent);
	}
}
