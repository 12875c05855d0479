/*
 * Lets Unity game code show Android toasts and a one-button alert dialog, and reports the alert's
 * OK press back to a named Unity object and method. Both static entry points post their work to
 * the UI thread of the Activity captured when the class loads. The alert's message and callback
 * target travel in the fragment's argument Bundle, which onCreateDialog reads back.
 */
package xyz.solrotro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class MessageManager_2 {
    /**
     * Read once at class initialization, so a later change to UnityPlayer.currentActivity is not
     * seen here.
     */
    protected static Activity sActivity = UnityPlayer.currentActivity;

    public static void showToast(final String message, final int length) {
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // length goes straight to Toast, which expects Toast.LENGTH_SHORT or
                // Toast.LENGTH_LONG.
                Toast.makeText(sActivity, message, length).show();
            }
        });
    }

    public static void showAlert(final String message, final String callbackObjectName, final String callbackMethodName) {
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertFragment f = AlertFragment.newInstance(message, callbackObjectName, callbackMethodName);
                f.show(sActivity.getFragmentManager(),"");
            }
        });
    }

    public static class AlertFragment extends DialogFragment {
        public static AlertFragment newInstance(String message, String objName, String methodName) {
            // Values sit in the arguments Bundle rather than fields, so the framework can restore
            // them when it recreates the fragment.
            Bundle args = new Bundle();
            args.putString("message", message);
            args.putString("object-name", objName);
            args.putString("method-name", methodName);

            AlertFragment f = new AlertFragment();
            f.setArguments(args);
            return f;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Bundle args = this.getArguments();

            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(args.getString("message"))
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Runs only on OK and passes an empty string as the Unity message
                            // argument.
                            UnityPlayer.UnitySendMessage(args.getString("object-name"), args.getString("method-name"), "");
                        }
                    });
            // Create the AlertDialog object and return it
            return builder.create();
        }
    }
}
