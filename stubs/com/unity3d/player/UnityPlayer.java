package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Unity engine's UnityPlayer: it holds Unity's current activity, and each message
 * sent to the game is logged as one line under the tag "UnityPlayer" instead of reaching a C# script.
 */
public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        // Unlike Unity, which hands the message to the named method of a game object's script,
        // this only logs it, so the tests read the game's messages from ShadowLog.
        Log.i("UnityPlayer", gameObject + "." + method + "(" + message + ")");
    }
}
