/*
 * Tests which messages TextToSpeechController sends to the game: setUp makes a controller for
 * object obj, and each test plays the engine's init result by hand before reading the logged
 * messages.
 */
package com.lantelor.unity.plugin.texttospeech;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.speech.tts.TextToSpeech;

import net.sanukin.OverrideUnityActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class TextToSpeechControllerTest {
    private TextToSpeechController controller;

    @Before
    public void setUp() {
        Robolectric.setupActivity(OverrideUnityActivity.class);
        controller = new TextToSpeechController();
        controller.init("obj", "en_US");
    }

    private static void engineReports(int status) {
        // The tests call the listener saved by Robolectric's shadow themselves, choosing whether
        // init succeeds or fails.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(status);
    }

    private static List<String> sent() {
        return ShadowLog.getLogsForTag("UnityPlayer").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void speaksOnceTheEngineIsReady() {
        engineReports(TextToSpeech.SUCCESS);
        controller.speak("hello");
        // Idling runs the main-looper work before the log is read, and the three messages must
        // come in exactly this order.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("obj.onInit()", "obj.onUtteranceStart(hello)", "obj.onUtteranceDone()"), sent());
    }

    @Test
    public void engineErrorEndsInInitError() {
        engineReports(TextToSpeech.ERROR);

        // On failure only onInitError is sent, with no onInit before it.
        assertEquals(List.of("obj.onInitError()"), sent());
    }
}
