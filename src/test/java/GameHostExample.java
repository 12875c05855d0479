import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.lantelor.unity.plugin.texttospeech.TextToSpeechController;
import com.renberex.SSO.GoogleSignIn;
import com.renberex.localpushplugin.LocalNotificationReceiver;
import com.unity3d.player.MagnaWidgetProvider;
import com.unity3d.player.R;
import com.unity3d.player.WidgetUpdater;

import net.sanukin.OverrideUnityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import xyz.solrotro.MessageManager_2;

/**
 * Does the game's part: starts Unity's activity, calls each plug-in as the game's C# scripts do,
 * and prints what comes back to the game. Run it with `mvn test -Dtest=GameHostExample`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameHostExample {
    private int printed = 0;

    /** Prints the UnitySendMessage lines that arrived since the last call. */
    private void printSent() {
        shadowOf(Looper.getMainLooper()).idle();
        var sent = ShadowLog.getLogsForTag("UnityPlayer");
        for (; printed < sent.size(); printed++) System.out.println("  UnitySendMessage " + sent.get(printed).msg);
    }

    @Test
    public void run() throws Exception {
        OverrideUnityActivity activity = Robolectric.setupActivity(OverrideUnityActivity.class);

        System.out.println("Notifications enabled: " + new NotificationStatusChecker().areNotificationsEnabled());

        System.out.println("Text to speech:");
        TextToSpeechController tts = new TextToSpeechController();
        tts.init("TextToSpeech", "en_US");
        // The engine reports that it is ready.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        tts.speak("Good morning");
        printSent();

        System.out.println("Local notification:");
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        notifications.createNotificationChannel(new NotificationChannel("updates", "Updates", NotificationManager.IMPORTANCE_DEFAULT));
        activity.sendBroadcast(new Intent(activity, LocalNotificationReceiver.class)
                .putExtra("TITLE", "Magna").putExtra("MESSAGE", "Time to train!").putExtra("NOTIFICATION_ID", 1));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("  posted: " + shadowOf(notifications).getNotification(1).extras.getString("android.text"));

        System.out.println("Toast and alert:");
        MessageManager_2.showToast("Saved", Toast.LENGTH_SHORT);
        System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        MessageManager_2.showAlert("Network error", "Dialog", "OnOk");
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        printSent();

        System.out.println("Google sign-in:");
        GoogleSignIn.silentSignIn(activity, "server-client-id");
        // The answer comes on the sign-in executor's thread.
        for (long end = System.currentTimeMillis() + 10000; ShadowLog.getLogsForTag("UnityPlayer").size() == printed
                && System.currentTimeMillis() < end; ) Thread.sleep(20);
        printSent();

        System.out.println("Home-screen widget:");
        AppWidgetManager widgets = AppWidgetManager.getInstance(activity);
        shadowOf(widgets).bindAppWidgetId(1, new ComponentName(activity, MagnaWidgetProvider.class));
        WidgetUpdater.UpdateWidgetCounter(activity, 3, new SimpleDateFormat("yyyy/MM/dd").format(new Date()), "player1");
        View widget = shadowOf(widgets).getViewFor(1);
        Bitmap drawn = ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.widget_layout_Image)).getDrawable()).getBitmap();
        try (FileOutputStream out = new FileOutputStream("target/widget.png")) {
            drawn.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  drawn into target/widget.png");
        widget.findViewById(R.id.widget_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("  tap started " + shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
