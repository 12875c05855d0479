/*
 * Schedules the widget's next redraw: a one-shot alarm broadcasts ACTION_APPWIDGET_UPDATE to
 * MagnaWidgetProvider after the given delay, and its onReceive rebuilds the widget and calls back
 * here.
 */
package com.unity3d.player;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

public class WidgetUpdateHelper {

    //画面の更新を行うトリガー
    public static void SetWidgetUpdateAlarm(Context context, int[] appWidgetIds, long durationMillis){

        try {
            // アラームセット
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, MagnaWidgetProvider.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            PendingIntent operation = PendingIntent.getBroadcast(context,0, intent,PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            // The delay is added to the current wall-clock time. Because the PendingIntent matches
            // on each call, a new alarm replaces the pending one instead of adding another.
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + durationMillis, operation);
        } catch (Exception e) {
        }
    }
}
