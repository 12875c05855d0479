/*
 * Starts the app's launcher activity on a broadcast whose action is the package name plus
 * ".ACTION_START_APP"; any other action, or a package with no launcher activity, does nothing.
 */
package com.unity3d.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Gets the widget's click broadcast and opens the game at its launcher activity.
 */
public class WidgetReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!(context.getPackageName() + ".ACTION_START_APP").equals(intent.getAction())) return;

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null) return;
        // Starting an activity from a receiver's context needs a new task.
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launch);
    }
}
