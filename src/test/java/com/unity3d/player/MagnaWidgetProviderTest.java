/*
 * Tests the home-screen widget through Robolectric: a widget id bound to MagnaWidgetProvider, the
 * widget_data preferences holding the counter and the last training date as a yyyyMMdd number, the
 * bitmap drawn into the widget's image view, the refresh alarm and the tap. The provider runs
 * either on an update broadcast followed by an idle of the main looper, or directly through
 * WidgetUpdater.UpdateWidgetCounter.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import net.sanukin.OverrideUnityActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MagnaWidgetProviderTest {
    private static final int WIDGET_ID = 11;
    private Application app;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Without a bound id the provider has no widget to draw, and getViewFor has no view.
        widgets.bindAppWidgetId(WIDGET_ID, new ComponentName(app, MagnaWidgetProvider.class));
    }

    private static String daysFromToday(int days) {
        Calendar day = Calendar.getInstance();
        // Calendar rolls over months and years, so -1 on the 1st gives the last day of the month
        // before.
        day.add(Calendar.DAY_OF_YEAR, days);
        return new SimpleDateFormat("yyyy/MM/dd").format(day.getTime());
    }

    private static int today() {
        // The date with its slashes removed, as a number: the form stored under updateDate.
        return Integer.parseInt(daysFromToday(0).replace("/", ""));
    }

    private SharedPreferences data() {
        // Mode 0 is Context.MODE_PRIVATE.
        return app.getSharedPreferences("widget_data", 0);
    }

    private Bitmap drawnBitmap() {
        ImageView image = widgets.getViewFor(WIDGET_ID).findViewById(R.id.widget_layout_Image);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    @Test
    public void updateDrawsRoundedBitmapAndSetsNextAlarm() {
        data().edit().putInt("nowCounter", 3).putInt("updateDate", today()).apply();

        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, MagnaWidgetProvider.class));
        shadowOf(Looper.getMainLooper()).idle();

        Bitmap bitmap = drawnBitmap();
        // getPixel returns ARGB, so >>> 24 leaves the alpha: the corner is fully transparent, as
        // rounding leaves it, and the centre is opaque.
        assertEquals(0, bitmap.getPixel(0, 0) >>> 24);
        assertEquals(0xff, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) >>> 24);

        // Trained today: the next refresh is at midnight.
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        Calendar alarm = Calendar.getInstance();
        alarm.setTimeInMillis(alarms.getNextScheduledAlarm().triggerAtTime);
        assertEquals(0, alarm.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, alarm.get(Calendar.MINUTE));
        assertTrue(alarm.getTimeInMillis() > System.currentTimeMillis());
    }

    @Test
    public void counterFromTheGameIsStoredAndDrawnAtOnce() {
        WidgetUpdater.UpdateWidgetCounter(app, 5, daysFromToday(0), "p1");

        assertEquals(5, data().getInt("nowCounter", -1));
        assertEquals(today(), data().getInt("updateDate", -1));
        assertEquals("p1", data().getString("playerId", null));
        assertTrue(drawnBitmap().getWidth() > 0);
    }

    @Test
    public void streakLapsesAfterADayWithoutTraining() {
        // A date that does not parse is stored as 0, long ago, and lapses the same way.
        for (String lastTrained : new String[] {daysFromToday(-2), "15 Dec 2026"}) {
            WidgetUpdater.UpdateWidgetCounter(app, 4, lastTrained, "p1");

            assertEquals(0, data().getInt("nowCounter", -1));
            assertEquals(today(), data().getInt("updateDate", -1));
        }
    }

    @Test
    public void streakHoldsFromTheLastDayOfAMonthToTheFirst() {
        // A zone in which it is now noon on the 1st of the nearest month.
        long now = System.currentTimeMillis();
        // Picks the 1st nearest in UTC, this month's up to the 15th and next month's after it, so
        // the offset stays within about 16.5 days, some 1.4 billion ms, which fits the int that
        // SimpleTimeZone takes.
        ZonedDateTime utc = Instant.ofEpochMilli(now).atZone(ZoneOffset.UTC);
        ZonedDateTime first = utc.withDayOfMonth(1).withHour(12).withMinute(0)
                .plusMonths(utc.getDayOfMonth() > 15 ? 1 : 0);
        TimeZone given = TimeZone.getDefault();
        // The default zone is JVM-wide, so the date helpers above, and any code that uses the
        // default zone, now see the 1st as today.
        TimeZone.setDefault(new SimpleTimeZone((int) (first.toInstant().toEpochMilli() - now), "first"));
        try {
            // Yesterday in that zone, the last day of the previous month.
            int lastDayOfMonth = Integer.parseInt(daysFromToday(-1).replace("/", ""));
            data().edit().putInt("nowCounter", 3).putInt("updateDate", lastDayOfMonth).apply();

            app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, MagnaWidgetProvider.class));
            shadowOf(Looper.getMainLooper()).idle();

            // The day before today counts as a kept streak across the month boundary, so the
            // counter stays 3.
            assertEquals(3, data().getInt("nowCounter", -1));
        } finally {
            // The default zone is global to the JVM, so it is restored even when an assertion
            // fails.
            TimeZone.setDefault(given);
        }
    }

    @Test
    public void tapOpensTheGame() {
        WidgetUpdater.UpdateWidgetCounter(app, 1, daysFromToday(0), "p1");

        widgets.getViewFor(WIDGET_ID).findViewById(R.id.widget_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The tap shows up as a started activity on the application's shadow.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(OverrideUnityActivity.class.getName(), started.getComponent().getClassName());
    }
}
