/*
 * Tests the speech grader against the pocketsphinx en-us model, with speech made by espeak-ng and
 * sox, so those must be installed on the machine. setUp writes three grammars, translations for
 * two of them and a link to the model. grade feeds the audio through Robolectric's AudioRecord,
 * starts and stops listening and returns the onResult JSON. await reads the game's messages back
 * from the log.
 */
package com.lantelor.android.utterancegrader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import net.sanukin.OverrideUnityActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class UtteranceGraderControllerTest {
    private File dir;

    @Before
    public void setUp() throws Exception {
        OverrideUnityActivity activity = Robolectric.setupActivity(OverrideUnityActivity.class);
        dir = new File(activity.getExternalFilesDir(null), "UtteranceGrader");
        new File(dir, "gram").mkdirs();
        new File(dir, "model").mkdirs();
        for (String[] gram : new String[][] {{"hello", "hello world"}, {"bye", "good bye"}, {"thanks", "thank you"}})
            write("gram/" + gram[0] + ".gram", "#JSGF V1.0;\ngrammar " + gram[0] + ";\npublic <s> = " + gram[1] + ";\n");
        write("translation.json", "{\"hello\":{\"sentence\":\"Hello world.\",\"japanese\":\"やあ\"},"
                + "\"bye\":{\"sentence\":\"Good bye.\",\"japanese\":\"さらば\"}}");
        // createSymbolicLink fails if the link already exists, so this relies on each test getting
        // a fresh files directory.
        Files.createSymbolicLink(new File(dir, "model/en-us").toPath(), Paths.get("/usr/share/pocketsphinx/model/en-us"));
    }

    @Test
    public void initListsTranslatedGrammarsOrReportsAMissingModel() throws Exception {
        new UtteranceGraderController().init("obj", "record.raw");
        // Only grammars that have a translation are listed, sorted by name: thanks has none, and
        // bye comes before hello.
        assertEquals("[{\"name\":\"bye\",\"sentence\":\"Good bye.\",\"japanese\":\"さらば\"},"
                + "{\"name\":\"hello\",\"sentence\":\"Hello world.\",\"japanese\":\"やあ\"}]", await("obj.onInitEnd"));

        // Removing the model makes init fail; the new object name keeps await, which scans the
        // whole log, from finding the earlier obj.onInitEnd.
        Files.delete(new File(dir, "model/en-us").toPath());
        new UtteranceGraderController().init("other", "record.raw");
        assertEquals("{\"category\":\"init\",\"message\":\"init error\"}", await("other.onError"));
    }

    @Test
    public void gradesAnUtteranceAgainstTheGrammar() throws Exception {
        UtteranceGraderController grader = new UtteranceGraderController();
        byte[] audio = speech("hello world");
        JSONObject result = grade(grader, "hello", audio);
        assertEquals("{\"grammar\":\"hello\"}", await("obj.onBeginningOfSpeech"));
        assertEquals("{\"grammar\":\"hello\"}", await("obj.onEndOfSpeech"));
        assertEquals("hello world", result.getString("hypstr"));
        assertEquals("Hello world.", result.getString("sentence"));
        double score = result.getDouble("asrscore");
        assertTrue(score > 0 && score <= 1);
        JSONObject word = result.getJSONArray("segments").getJSONObject(0);
        assertEquals("hello", word.getString("word"));
        assertTrue(word.getInt("start") <= word.getInt("end"));
        // The recording holds exactly the bytes fed, trailing silence included, because grade
        // waits for the buffer to drain before stopping.
        assertEquals(audio.length, new File(grader.getRecordFilePath()).length());
        assertEquals(44100, grader.getSamplerate());
        assertEquals(100, grader.getFramerate());
    }

    @Test
    public void speechOutsideTheGrammarScoresZero() throws Exception {
        // "yes" is not in the hello grammar, so the score is exactly 0.
        JSONObject result = grade(new UtteranceGraderController(), "hello", speech("yes"));
        assertEquals(0.0, result.getDouble("asrscore"), 0);
    }

    /** Feeds the microphone with 16-bit little-endian audio; what the buffer has left is not yet read. */
    public static ShortBuffer feedMicrophone(byte[] audio) {
        // Two bytes per sample, low byte first; an odd last byte is dropped, so 88200 bytes give
        // 44100 samples, one second at 44.1 kHz.
        ShortBuffer samples = ByteBuffer.wrap(audio).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        // The source is set statically, so it serves every AudioRecord until the next call
        // replaces it.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                // Returns fewer samples than asked near the end and 0 once drained, never a
                // negative error.
                int n = Math.min(size, samples.remaining());
                samples.get(buffer, offset, n);
                return n;
            }
        });
        return samples;
    }

    private JSONObject grade(UtteranceGraderController grader, String grammar, byte[] audio) throws Exception {
        // The microphone is fed before init and listening start, so the first read already gets
        // the start of the audio.
        ShortBuffer samples = feedMicrophone(audio);
        grader.init("obj", "record.raw");
        await("obj.onInitEnd");
        grader.startListening(grammar, false, true);
        await("obj.onEndOfSpeech");
        // Waits at most 1000 times 10 ms, ten seconds.
        for (int i = 0; i < 1000 && samples.hasRemaining(); i++) Thread.sleep(10); // the silence after it too
        grader.stopListening();
        return new JSONObject(await("obj.onResult"));
    }

    /** espeak-ng's voice at 44.1 kHz, 16-bit mono, with a second of silence after it. */
    private byte[] speech(String words) throws Exception {
        File wav = new File(dir, "speech.wav"), raw = new File(dir, "speech.raw");
        run("espeak-ng", "-w", wav.getPath(), words);
        // Converts espeak-ng's output to 44.1 kHz, one channel, 16-bit raw samples; pad 0 1 adds
        // no silence before and one second after.
        run("sox", wav.getPath(), "-r", "44100", "-c", "1", "-b", "16", "-t", "raw", raw.getPath(), "pad", "0", "1");
        return Files.readAllBytes(raw.toPath());
    }

    private static void run(String... command) throws Exception {
        // inheritIO shows each tool's output; a non-zero exit fails the test, and a tool that is
        // not installed makes start throw.
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }

    private void write(String name, String text) throws Exception {
        Files.write(new File(dir, name).toPath(), text.getBytes("UTF-8"));
    }

    /** The text of the first message sent to the game by that object and method. */
    private static String await(String message) throws Exception {
        // Polls every 20 ms for up to sixty seconds, idling the main looper each time so posted
        // sends reach the log.
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer"))
                if (item.msg.startsWith(message + "("))
                    return item.msg.substring(message.length() + 1, item.msg.length() - 1);
        }
        fail("no " + message);
        // Never reached, since fail throws, but the compiler needs a return.
        return null;
    }
}
