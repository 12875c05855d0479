/*
 * Stores a new counter, player id and date supplied from outside the widget, then redraws the
 * widget at once.
 */
package com.unity3d.player;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class WidgetUpdater {
    public static void UpdateWidgetCounter(Context context, int newCount, String updateDate, String playerId){

        //アップデートする日付を変更
        SharedPreferences data = context.getSharedPreferences("widget_data" , Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = data.edit();
        //新しい更新数を記録
        editor.putInt("nowCounter", newCount);

        //日付も変換して保存
        editor.putString("playerId", playerId);
        int saveDate;
        try {
            // A "yyyy/MM/dd" string becomes its eight yyyyMMdd digits, the form UpdateAppWidget
            // compares. An unparsable string stores 0, and with a nonzero counter the next redraw
            // then resets the streak.
            saveDate = Integer.parseInt(updateDate.replace("/", ""));
        } catch (NumberFormatException e) {
            saveDate = 0;
        }
        editor.putInt("updateDate", saveDate);
        // コミット
        editor.apply();



        //Magna画面表示のAction
        MagnaWidgetProvider.UpdateAppWidget(context,new Intent(context, WidgetReceiver.class));
    }

}
