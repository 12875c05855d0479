/*
 * Draws a home-screen widget that shows a daily streak counter and a time-of-day nudge.
 * UpdateAppWidget reads the counter and its last date from the "widget_data" preferences. It picks
 * a message and image from how many days have passed and from the current hour, renders that
 * layout to a bitmap with rounded corners, and pushes it with a click action into all instances of
 * the widget. Most passes schedule the next refresh through WidgetUpdateHelper, whose alarm
 * broadcasts back to onReceive, so the widget keeps redrawing itself. Dates are stored as yyyyMMdd
 * integers so that plain integer comparisons order them.
 */
package com.unity3d.player;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MagnaWidgetProvider extends AppWidgetProvider {
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Every broadcast this receiver gets ends in a full redraw, whatever its action; the base
        // class dispatches first, then the widget is rebuilt.
        MagnaWidgetProvider.UpdateAppWidget(context,intent);

    }

    public static void UpdateAppWidget(Context context, Intent intent){
        //ウィジェットIDの取得
        ComponentName provider = new ComponentName(context, MagnaWidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // All instances of this provider receive the same image and the same click intent, and
        // they share one alarm.
        int[] ids = appWidgetManager.getAppWidgetIds(provider);

        //レイアウトxml取得
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.bitmap_widget_layout);
        //日付の取得から今日のもがんぼの回数を図る
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        String today = sdf.format(date);
        int updateDate;
        try {
            // Removing the slashes gives an eight-digit yyyyMMdd integer, which orders dates as
            // integers do.
            updateDate = Integer.parseInt(today.replace("/", ""));
        } catch (NumberFormatException e) {
            updateDate = 0;
        }
        // The same for one and for two days ago, so that the gaps below count calendar days also
        // across the end of a month.
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        day.add(Calendar.DAY_OF_YEAR, -1);
        int oneDayAgo = Integer.parseInt(sdf.format(day.getTime()).replace("/", ""));
        day.add(Calendar.DAY_OF_YEAR, -1);
        int twoDaysAgo = Integer.parseInt(sdf.format(day.getTime()).replace("/", ""));
        // The local hour, from 0 to 23, selects the hour bracket in the branches below.
        int nowHour=date.getHours();

        //共有ファイル読み込み
        SharedPreferences data = context.getSharedPreferences("widget_data", Context.MODE_PRIVATE);
        // Both keys default to 0, which is older than any real date. On a fresh install the
        // counter is 0 and the date is 0, so the zero-counter branch runs and stores today's date.
        int nowCounter = data.getInt("nowCounter", 0);
        int savedDate = data.getInt("updateDate", 0);

        //前回の更新から日付が空いた場合はカウンターをリセット
        if(oneDayAgo > savedDate && nowCounter != 0){
            views.setTextViewText(R.id.textView2, "さあ、今日もがんばろう！");
            SharedPreferences.Editor editor = data.edit();
            editor.putInt("nowCounter", 0);
            editor.putInt("updateDate", updateDate);
            // コミット
            editor.apply();
            nowCounter = 0;
            views.setImageViewResource(R.id.imageView10, R.drawable.widget_disappear);
            //アラームタイマーの設定
            SetWidgetUpdateAlarm(context,ids,1,0);
        }else if(updateDate > savedDate && nowCounter != 0 && nowHour < 6){
            views.setTextViewText(R.id.textView2, "さあ、今日もがんばろう！");
            views.setImageViewResource(R.id.imageView10, R.drawable.widget_change);
            //アラームタイマーの設定
            SetWidgetUpdateAlarm(context,ids,0,6);
        }else if(updateDate > savedDate && nowCounter != 0 && nowHour < 9){
            views.setTextViewText(R.id.textView2, "今日はいつやるのかな？");
            views.setImageViewResource(R.id.imageView10, R.drawable.widget_6h);
            //アラームタイマーの設定
            SetWidgetUpdateAlarm(context,ids,0,9);
        }else if(updateDate > savedDate && nowCounter != 0 && nowHour < 12){
            views.setTextViewText(R.id.textView2, "トレーニングが楽しみ\nだね！");
            views.setImageViewResource(R.id.imageView10, R.drawable.widget_9h);
            //アラームタイマーの設定
            SetWidgetUpdateAlarm(context,ids,0,12);
        }else if(updateDate > savedDate && nowCounter != 0 && nowHour < 14){
            views.setTextViewText(R.id.textView2, "さあ\nこれからがんばろう！");
            views.setImageViewResource(R.id.imageView10, R.drawable.widget_12h);
            //アラームタイマーの設定
            SetWidgetUpdateAlarm(context,ids,0,14);
        }else if(updateDate > savedDate && nowCounter != 0 && nowHour < 16){
            views.setTextViewText(R.id.textView2, "そろそろトレーニング\nしない？");
            views.setImageViewResource(R.id.imageView10, R.drawable.widget_14h);
            //アラームタイマーの設定
            SetWidgetUpdateAlarm(context,ids,0,16);
        }else if(updateDate > savedDate && nowCounter != 0 && nowHour < 18){
            views.setTextViewText(R.id.textView2, "トレーニングしないの？");
            views.setImageViewResource(R.id.imageView10, R.drawable.widget_16h);
            //アラームタイマーの設定
            SetWidgetUpdateAlarm(context,ids,0,18);
        }else if(updateDate > savedDate && nowCounter != 0 && nowHour < 20){
            views.setTextViewText(R.id.textView2, "連続記録を更新しよう！");
            views.setImageViewResource(R.id.imageView10, R.drawable.widget_18h);
            //アラームタイマーの設定
            SetWidgetUpdateAlarm(context,ids,0,20);
        }else if(updateDate > savedDate && nowCounter != 0 && nowHour < 22){
            views.setTextViewText(R.id.textView2, "ねる前にちょっとだけ\nどう？");
            views.setImageViewResource(R.id.imageView10, R.drawable.widget_20h);
            //アラームタイマーの設定
            SetWidgetUpdateAlarm(context,ids,0,22);
        }else if(updateDate > savedDate && nowCounter != 0 && nowHour < 23){
            views.setTextViewText(R.id.textView2, "連続記録が終わっちゃうよ〜");
            views.setImageViewResource(R.id.imageView10, R.drawable.widget_22h);
            //アラームタイマーの設定
            SetWidgetUpdateAlarm(context,ids,0,23);
        }else if(updateDate > savedDate && nowCounter != 0 && nowHour < 24){
            views.setTextViewText(R.id.textView2, "まだ間に合うよ！");
            views.setImageViewResource(R.id.imageView10, R.drawable.widget_23h);
            //アラームタイマーの設定
            SetWidgetUpdateAlarm(context,ids,1,0);
        }else if(twoDaysAgo > savedDate && nowCounter == 0){
            views.setTextViewText(R.id.textView2, "");
            views.setInt(R.id.imageView5, "setColorFilter", Color.rgb(0,128,0));
            views.setTextColor(R.id.textView3,Color.rgb(0,128,0));
            views.setImageViewResource(R.id.imageView10, R.drawable.widget_new);
            views.setInt(R.id.imageView5, "setColorFilter", Color.GREEN);
            //分類上誤っているが日付の保存のみ行う
            SharedPreferences.Editor editor = data.edit();
            editor.putInt("nowCounter", nowCounter);
            editor.putInt("updateDate", updateDate);
            // コミット
            editor.apply();
        }else{
            views.setTextViewText(R.id.textView2, "");
            views.setInt(R.id.imageView5, "setColorFilter", Color.rgb(0,128,0));
            views.setTextColor(R.id.textView3,Color.rgb(0,128,0));

            if(nowCounter == 0) {
                views.setImageViewResource(R.id.imageView10, R.drawable.widget_new);
            } else {
                views.setImageViewResource(R.id.imageView10, R.drawable.widget_newrecord);
                views.setInt(R.id.imageView5, "setColorFilter", Color.GREEN);
            }

            //アラームタイマーの設定
            SetWidgetUpdateAlarm(context,ids,1,0);
        }
        // Set after the branches so it shows the counter as it stands after any reset above.
        views.setTextViewText(R.id.textView3, Integer.toString(nowCounter));

        //Bitmapに変換して丸角対応にする
        Bitmap bitmap = getBitmapFromLayout(context, views);

        //実際に貼り付けるレイアウトxml読み取って
        RemoteViews imageViews  = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        //クリック時に起動するインテントを設定
        MagnaWidgetProvider.SetWidgetClickStartApp(imageViews,context,ids);
        imageViews.setImageViewBitmap(R.id.widget_layout_Image,bitmap);
        //ウィジェットを更新
        appWidgetManager.updateAppWidget(ids, imageViews);
    }


    // View→Bitmap変換 (角丸加工するためにBitmap経由する)
    private static Bitmap getBitmapFromLayout(Context context, RemoteViews remoteViews) {
        // RemoteViewsを膨らませる
        View v = remoteViews.apply(context, null);
        // UNSPECIFIED lets the inflated layout take its natural size, and that size becomes the
        // bitmap size; a zero width or height would make createBitmap throw.
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());

        // 膨らませたViewを元にBitmapを生成
        Bitmap bitmap = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);

        //Bitmapを角丸に変換
        bitmap = getRoundedCornerBitmap(bitmap, 60.0f);
        return bitmap;
    }

    //Bitmap角丸処理
    private static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float pixels) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final RectF rectF = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());

        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(
                bitmap,
                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        );
        // Only the rounded rectangle is painted, filled with the source bitmap through the shader,
        // so the corners of the freshly created bitmap stay transparent. The radius is the same on
        // both axes.
        canvas.drawRoundRect(rectF, pixels, pixels, paint);

        return output;
    }

    private static void SetWidgetClickStartApp(RemoteViews rv,Context context, int[] ids) {
        //clickIntentに内包されたインテントを押す
        Intent clickedIntent = new Intent(context, WidgetReceiver.class);
        clickedIntent.setAction(context.getPackageName() + ".ACTION_START_APP");
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // with the current widget ids on each redraw.
        clickedIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        //クリックすると内包したインテントが起動するClickIntent
        final PendingIntent clickIntent = PendingIntent.getBroadcast(context, 0,
                clickedIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        //コンテナのクリックに設定
        rv.setOnClickPendingIntent(R.id.widget_container, clickIntent);
    }


    /**
     * Schedules a refresh addDays days from now at changeHour:00:00.000 local time. At 13:20 with
     * (0, 14), the delay is 40 minutes, or 2,400,000 ms. With (1, 0), it is the time left until
     * the next midnight.
     */
    private static void SetWidgetUpdateAlarm(Context context, int[] appWidgetIds,int addDays,int changeHour){


        // 現在時刻を Calendar クラスのオブジェクト t に格納する
        final Calendar t = Calendar.getInstance();

        //現在時間をコピー
        Calendar alarm = (Calendar) t.clone();

        //設定したい日付を追加
        alarm.add(Calendar.DAY_OF_YEAR ,addDays);

        //設定した日付の特定の時間だけを設定(また次の日にならないように0に設定)
        alarm.set(Calendar.HOUR_OF_DAY, changeHour);
        // Zeroing minutes, seconds and milliseconds puts the alarm exactly on the hour. Callers
        // pass an hour later than the current one, so with addDays 0 the delay stays positive.
        alarm.set(Calendar.MINUTE,      0);
        alarm.set(Calendar.SECOND,      0);
        alarm.set(Calendar.MILLISECOND, 0);

        //タイマー設定の為の計算
        long durationMillis = alarm.getTimeInMillis() - t.getTimeInMillis();

        //タイマーを設定しに行くよー！！
        WidgetUpdateHelper.SetWidgetUpdateAlarm(context, appWidgetIds, durationMillis);
    }
}
