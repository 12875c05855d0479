/*
 * Tests MessageManager_2's toast and alert against a Robolectric activity: the toast's text and
 * duration, and that pressing OK on the alert sends the given method to the given game object.
 */
package xyz.solrotro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Toast;

import net.sanukin.OverrideUnityActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessageManager_2Test {
    @Before
    public void setUp() {
        // The game's activity, as MessageManager_2 finds it when it loads.
        MessageManager_2.sActivity = Robolectric.setupActivity(OverrideUnityActivity.class);
    }

    @Test
    public void showToastShowsTheTextForTheGivenLength() {
        MessageManager_2.showToast("Saved", Toast.LENGTH_LONG);

        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // The length passed in is kept, not replaced by a default.
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void alertOkCallsTheGameBack() {
        MessageManager_2.showAlert("Network error", "Dialog", "OnOk");
        // Idling runs any main-thread work before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Network error", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The alert's second and third arguments become the object and the method, sent with an
        // empty message.
        assertEquals("Dialog.OnOk()", ShadowLog.getLogsForTag("UnityPlayer").get(0).msg);
    }
}
