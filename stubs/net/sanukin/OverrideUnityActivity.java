package net.sanukin;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * Stand-in for Unity's activity: the launcher activity that the game runs in. It makes itself
 * Unity's current activity, as Unity's own does.
 */
public class OverrideUnityActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
