/*
 * Tests GoogleSignIn's two entry points against ShadowCredentialManager: each test sets what the
 * credential service answers, starts a sign-in and checks the one message sent to SSOManager, the
 * ID token or the failure reason.
 */
package com.renberex.SSO;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import net.sanukin.OverrideUnityActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GoogleSignInTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.setupActivity(OverrideUnityActivity.class);

    @After
    public void resetService() {
        // The answer lives in static fields, so it is cleared after each test; otherwise a token
        // set by one test would answer the next.
        ShadowCredentialManager.reset();
    }

    /** Idles the main looper, then waits for the message that the executor's thread sends to the game. */
    private static String sentToGame() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        long deadline = System.currentTimeMillis() + 10000;
        while (ShadowLog.getLogsForTag("UnityPlayer").isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        // If nothing arrived within ten seconds the list is empty and get(0) throws, ending the
        // test in an error.
        return ShadowLog.getLogsForTag("UnityPlayer").get(0).msg;
    }

    @Test
    public void silentSignInSendsTheIdToken() throws InterruptedException {
        ShadowCredentialManager.setIdToken("token-1");
        GoogleSignIn.silentSignIn(activity, "server-id");
        assertEquals("SSOManager.GetIDTokenFromGoogle(token-1)", sentToGame());
    }

    @Test
    public void startSignInSendsTheIdToken() throws InterruptedException {
        ShadowCredentialManager.setIdToken("token-2");
        GoogleSignIn.startSignIn(activity, "server-id");
        assertEquals("SSOManager.GetIDTokenFromGoogle(token-2)", sentToGame());
    }

    @Test
    public void noCredentialSendsTheServiceReason() throws InterruptedException {
        GoogleSignIn.silentSignIn(activity, "server-id");
        // With nothing set, the shadow's no-credential message is passed on to the game as the
        // reason.
        assertEquals("SSOManager.GetIDTokenFailed(No credentials available)", sentToGame());
    }

    @Test
    public void otherCredentialTypeFails() throws InterruptedException {
        ShadowCredentialManager.setCredential("android.credentials.TYPE_PASSWORD_CREDENTIAL", new Bundle());
        GoogleSignIn.startSignIn(activity, "server-id");
        assertEquals("SSOManager.GetIDTokenFailed(Unexpected credential type.)", sentToGame());
    }
}
