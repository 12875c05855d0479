/*
 * Drives every plug-in from one Robolectric test in the order the game would: the activity, text
 * to speech, a local notification, a toast and an alert, Google sign-in, the home-screen widget
 * and last the speech grader. Replies meant for the game are read back from the lines
 * UnityPlayer.UnitySendMessage logs under the tag "UnityPlayer". printSent and awaitSent share the
 * printed counter, so each reply is printed once and in order. Main-looper work runs only when the
 * test idles the looper, so each step idles before it reads a result.
 */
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

import com.lantelor.android.utterancegrader.UtteranceGraderController;
import com.lantelor.android.utterancegrader.UtteranceGraderControllerTest;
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

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ShortBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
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
    /**
     * Index of the first "UnityPlayer" log line not yet printed; it only grows, and awaitSent also
     * uses it to skip lines already shown.
     */
    private int printed = 0;

    /** Prints the UnitySendMessage lines that arrived since the last call. */
    private void printSent() {
        // A send posted to the main thread reaches the log only once the looper is idled, so this
        // must come before the log is read.
        shadowOf(Looper.getMainLooper()).idle();
        var sent = ShadowLog.getLogsForTag("UnityPlayer");
        for (; printed < sent.size(); printed++) System.out.println("  UnitySendMessage " + sent.get(printed).msg);
    }

    /** Runs the main thread's messages until the game receives one that names what, for a minute at most. */
    private void awaitSent(String what) throws InterruptedException {
        // Gives up after 3000 tries of 20 ms without failing, and then prints whatever arrived;
        // skip(printed) keeps an older line that names what from counting.
        for (int i = 0; i < 3000 && ShadowLog.getLogsForTag("UnityPlayer").stream().skip(printed).noneMatch(l -> l.msg.contains(what)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        printSent();
    }

    @Test
    public void run() throws Exception {
        OverrideUnityActivity activity = Robolectric.setupActivity(OverrideUnityActivity.class);

        System.out.println("Notifications enabled: " + new NotificationStatusChecker().areNotificationsEnabled());

        System.out.println("Text to speech:");
        TextToSpeechController tts = new TextToSpeechController();
        // The first argument names the game object the replies go to, so they come back as
        // TextToSpeech.onInit() and so on, as TextToSpeechControllerTest shows for obj.
        tts.init("TextToSpeech", "en_US");
        // The engine reports that it is ready.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        tts.speak("Good morning");
        printSent();

        System.out.println("Local notification:");
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        // The receiver posts to the "updates" channel, as LocalNotificationReceiverTest checks,
        // and the system does not show a notification whose channel does not exist.
        notifications.createNotificationChannel(new NotificationChannel("updates", "Updates", NotificationManager.IMPORTANCE_DEFAULT));
        activity.sendBroadcast(new Intent(activity, LocalNotificationReceiver.class)
                .putExtra("TITLE", "Magna").putExtra("MESSAGE", "Time to train!").putExtra("NOTIFICATION_ID", 1));
        shadowOf(Looper.getMainLooper()).idle();
        // "android.text" is the key of Notification.EXTRA_TEXT, so this prints the MESSAGE extra
        // of notification 1.
        System.out.println("  posted: " + shadowOf(notifications).getNotification(1).extras.getString("android.text"));

        System.out.println("Toast and alert:");
        MessageManager_2.showToast("Saved", Toast.LENGTH_SHORT);
        System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        // The last two arguments name the object and method that pressing OK calls, so the click
        // below sends Dialog.OnOk().
        MessageManager_2.showAlert("Network error", "Dialog", "OnOk");
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        printSent();

        System.out.println("Google sign-in:");
        // awaitSent matches either reply, GetIDTokenFromGoogle or GetIDTokenFailed, as both start
        // with "SSOManager."; nothing here sets ShadowCredentialManager, so where that shadow is
        // in use the reply is the no-credential failure.
        GoogleSignIn.silentSignIn(activity, "server-client-id");
        // The answer comes on the sign-in executor's thread.
        awaitSent("SSOManager.");

        System.out.println("Home-screen widget:");
        AppWidgetManager widgets = AppWidgetManager.getInstance(activity);
        // Without binding id 1 to the provider there is no widget for the updater to draw into,
        // and getViewFor below finds nothing.
        shadowOf(widgets).bindAppWidgetId(1, new ComponentName(activity, MagnaWidgetProvider.class));
        // A streak of 3 last trained today, in the yyyy/MM/dd form the updater parses; it is
        // stored and drawn at once, so the view can be read without a broadcast or an idle.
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
    
        gradeUtterance(activity);
    }

    /** The game's data for the speech grader, and the microphone fed from the file that -Dutterance names. */
    private void gradeUtterance(OverrideUnityActivity activity) throws Exception {
        String utterance = System.getProperty("utterance");
        System.out.println("Speech grader:");
        File dir = new File(activity.getExternalFilesDir(null), "UtteranceGrader");
        new File(dir, "gram").mkdirs();
        new File(dir, "model").mkdirs();
        Files.writeString(new File(dir, "gram/hello.gram").toPath(), "#JSGF V1.0;\ngrammar hello;\npublic <s> = hello world;\n");
        Files.writeString(new File(dir, "translation.json").toPath(), "{\"hello\":{\"sentence\":\"Hello world.\",\"japanese\":\"こんにちは、世界。\"}}");
        Path model = new File(dir, "model/en-us").toPath();
        // The en-us model is linked from the system's pocketsphinx install; the check keeps
        // createSymbolicLink from failing on a path that is already there.
        if (!Files.exists(model)) Files.createSymbolicLink(model, Paths.get("/usr/share/pocketsphinx/model/en-us"));

        UtteranceGraderController grader = new UtteranceGraderController();
        grader.init("UtteranceGrader", "record.wav");
        // An init error sends onError instead, so this wait then ends only when its minute runs
        // out.
        awaitSent(".onInitEnd(");
        if (utterance == null) {
            System.out.println("  no utterance: give -Dutterance=<44.1 kHz 16-bit mono raw file>");
            return;
        }
        // From here AudioRecord reads these bytes as little-endian samples, and the buffer's
        // remaining count falls as the grader reads them.
        ShortBuffer samples = UtteranceGraderControllerTest.feedMicrophone(Files.readAllBytes(Paths.get(utterance)));
        grader.startListening("hello", true, false);
        while (samples.hasRemaining()) Thread.sleep(20);
        grader.stopListening();
        awaitSent(".onResult(");
        System.out.println("  recorded into " + grader.getRecordFilePath());
    }
}
