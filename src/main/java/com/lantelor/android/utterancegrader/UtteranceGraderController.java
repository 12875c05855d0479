/*
 * Wraps a PocketSphinx speech recognizer for a Unity app and reports its events to a Unity object
 * by name through UnitySendMessage. init reads grammar names and a translation JSON from an
 * UtteranceGrader folder under the app's external files directory. It then builds the recognizer
 * and registers one grammar search per name on a background task, ending with an onInitEnd or
 * onError callback. startListening and stopListening drive recognition for one grammar at a time.
 * The RecognitionListener methods turn hypotheses into result JSON, and partial results are kept
 * so an empty final result can reuse them.
 */
package com.lantelor.android.utterancegrader;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import edu.cmu.pocketsphinx.Decoder;
import edu.cmu.pocketsphinx.Hypothesis;
import edu.cmu.pocketsphinx.LogMath;
import edu.cmu.pocketsphinx.RecognitionListener;
import edu.cmu.pocketsphinx.Segment;
import edu.cmu.pocketsphinx.SpeechRecognizer;
import edu.cmu.pocketsphinx.SpeechRecognizerSetup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UtteranceGraderController implements RecognitionListener
{
    private static final String LOGTAG = "UtteranceGrader";

    /**
     * Name of the Unity GameObject that receives every callback; while it is null, all messages to
     * Unity are suppressed.
     */
    private String callbackObjectName = null;
    private Activity activity;
    /**
     * Assigned on the background thread of createRecognizer, so it stays null until init's
     * asynchronous work has run.
     */
    private SpeechRecognizer recognizer;
    private File assetsDir;
    private File recordFile;
    /**
     * Grammar names, each a .gram file name without its suffix, in ascending order; setupGrammar
     * and getInitEndCallbackParameter both walk this list in that order.
     */
    private ArrayList<String> gramList;
    /**
     * Keyed by grammar name; each value is an object holding "sentence" and "japanese" strings.
     */
    private JSONObject translationJson;
    /**
     * Latest partial result; onResult falls back to it when the final hypothesis is null, and
     * clears it after each final result.
     */
    private JSONObject lastResult;

    public UtteranceGraderController() {
        this.activity = UnityPlayer.currentActivity;
    }

    /**
     * The record file path is fixed first, so getRecordFilePath works even if later steps fail.
     * Any exception from the synchronous steps is only logged, createRecognizer is skipped, and no
     * callback reaches Unity.
     */
    public void init(String callbackObjectName, String recordFileName) {
        this.callbackObjectName = callbackObjectName;

        File appDir = activity.getExternalFilesDir(null);
        this.recordFile = new File(appDir, recordFileName);
        try {
            this.assetsDir = new File(appDir, "UtteranceGrader");

            Log.d(LOGTAG, "init callbackObjectName=" + callbackObjectName + " assetDir=" + this.assetsDir);
            this.setupGrammarList();
            this.setupTranslationJson();
            this.createRecognizer();
        } catch (Exception e) { Log.e(LOGTAG, e.getMessage()); }
    }

    /**
     * grammarName must be a name registered in setupGrammar; null returns without starting
     * anything.
     */
    public void startListening(String grammarName, boolean wavSave, boolean rawSave) {
        Log.d(LOGTAG, "startListening grammarName=" + grammarName + " wavSave=" + wavSave + " rawSave=" + rawSave);
        if (grammarName == null) {
            return;
        }

        this.recognizer.getDecoder().startStream();
        this.recognizer.startListening(grammarName, wavSave, rawSave);
    }

    public void stopListening() {
        Log.d(LOGTAG, "stopListening");
        // A false return from stop() is reported to Unity under the category "stopListening".
        if (!this.recognizer.stop())
            this.sendError("stopListening", new Exception("stop listening failed"));
    }

    public String getRecordFilePath() {
        return this.recordFile.getAbsolutePath();
    }

    /**
     * The decoder stores the sample rate as a float, so with setupRecognizer's setting this
     * returns 44100; -1 means the recognizer does not exist yet.
     */
    public int getSamplerate() {
        if (this.recognizer == null) return -1;
        return (int) this.recognizer.getDecoder().getConfig().getFloat("-samprate");
    }

    /**
     * This is frames per second, so a segment's start or end frame divided by this value gives
     * seconds.
     */
    public int getFramerate() {
        if (this.recognizer == null) return -1;
        return this.recognizer.getDecoder().getConfig().getInt("-frate");
    }

    /**
     * Builds gramList by stripping the suffix from each .gram file in the gram folder, so
     * "colors.gram" yields "colors".
     */
    private void setupGrammarList() throws IOException {
        Log.d(LOGTAG, "setupGrammarList");
        File gramDir = new File(this.assetsDir, "gram");
        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                if (name.endsWith(".gram")) {
                    return true;
                } else {
                    return false;
                }
            }
        };
        this.gramList = new ArrayList<String>();
        File[] files = gramDir.listFiles(filter);
        for (File gram : files) {
            String filename = gram.getName();
            // lastIndexOf removes only the final suffix: "a.gram.gram" becomes "a.gram".
            String grammarName = filename.substring(0, filename.lastIndexOf(".gram"));
            Log.d(LOGTAG, "grammar=" + grammarName);
            this.gramList.add(grammarName);
        }
        // Sorting in case-sensitive String order keeps the callback order independent of the order
        // listFiles returns.
        Collections.sort(this.gramList, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
    }

    private void setupTranslationJson() throws IOException, JSONException {
        Log.d(LOGTAG, "setupTranslationJson");
        File file = new File(this.assetsDir, "translation.json");
        InputStream in = new FileInputStream(file);
        byte[] buffer = new byte[in.available()];
        in.read(buffer);
        in.close();

        // Decoded with the platform default charset, which is UTF-8 on Android.
        String json = new String(buffer);
        this.translationJson = new JSONObject(json);
    }

    private void createRecognizer() {
        Log.d(LOGTAG, "Preparing the recognizer");

        // Building the recognizer and loading grammars run in doInBackground. The outcome is
        // reported in onPostExecute. A null return means success, and only an IOException counts
        // as failure.
        new AsyncTask<String, Void, Exception>() {
            @Override
            protected Exception doInBackground(String... ps) {
                try {
                    setupRecognizer();
                    setupGrammar();
                    return null;
                } catch (IOException e) {
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Exception e) {
                if (callbackObjectName == null) return;

                if (e == null) {
                    Log.d(LOGTAG, "init end");
                    UnityPlayer.UnitySendMessage(callbackObjectName, "onInitEnd", getInitEndCallbackParameter());
                } else {
                    Log.d(LOGTAG, "init error");
                    // The original exception is replaced by a generic "init error" message.
                    sendError("init", new Exception("init error"));
                }
            }
        }.execute();
    }

    private void setupRecognizer() throws IOException {
        // The model and dictionary paths are relative to assetsDir, and the recognizer writes
        // captured audio to recordFile.
        this.recognizer = SpeechRecognizerSetup.defaultSetup()
                .setAcousticModel(new File(this.assetsDir, "model/en-us/en-us"))
                .setDictionary(new File(this.assetsDir, "model/en-us/cmudict-en-us.dict"))
                .setSampleRate(44100)
                .setInteger("-nfft", 2048)
                .setFloat("-vad_threshold", 3.0)
                .setRecordFile(this.recordFile)
                .getRecognizer();
        // This registration routes the recognizer's events into the listener methods below.
        this.recognizer.addListener(this);
    }

    /**
     * Each search is named exactly as its gramList entry, the name startListening selects and
     * getSearchName later returns for translation lookups.
     */
    private void setupGrammar() throws IOException {
        File gramDir = new File(this.assetsDir, "gram");
        for (String gram : this.gramList) {
            File file = new File(gramDir, gram + ".gram");
            this.recognizer.addGrammarSearch(gram, file);
        }
    }

    /**
     * Emits a {name, sentence, japanese} object per grammar. A grammar missing from
     * translationJson, or missing either key, is logged and skipped. For example, with gramList
     * [a, b] and only "a" translated, the array has one element.
     */
    private String getInitEndCallbackParameter() {
        JSONArray jsonArray = new JSONArray();
        for (String gram : this.gramList) {
            try {
                JSONObject trans = this.translationJson.getJSONObject(gram);
                JSONObject obj = new JSONObject();
                obj.put("name", gram);
                obj.put("sentence", trans.getString("sentence"));
                obj.put("japanese", trans.getString("japanese"));
                jsonArray.put(obj);
            } catch (JSONException e) {
                Log.e(LOGTAG, e.getMessage());
            }
        }
        return jsonArray.toString();
    }

    @Override
    public void onBeginningOfSpeech() {
        Log.d(LOGTAG, "onBeginningOfSpeech");
        if (this.callbackObjectName != null) {
            // getSearchName gives the grammar of the active search.
            String grammar = this.recognizer.getSearchName();
            UnityPlayer.UnitySendMessage(callbackObjectName, "onBeginningOfSpeech", "{\"grammar\":\"" + grammar + "\"}");
        }
    }

    @Override
    public void onEndOfSpeech() {
        Log.d(LOGTAG, "onEndOfSpeech");
        if (this.callbackObjectName != null) {
            String grammar = this.recognizer.getSearchName();
            UnityPlayer.UnitySendMessage(callbackObjectName, "onEndOfSpeech", "{\"grammar\":\"" + grammar + "\"}");
        }
    }

    @Override
    public void onPartialResult(Hypothesis hypothesis) {
        // Null partial hypotheses are ignored, so lastResult keeps the last non-null one.
        if (this.callbackObjectName == null || hypothesis == null) return;

        try {
            this.lastResult = createSuccessResult(hypothesis);
            String resultString = this.lastResult.toString();
            Log.d(LOGTAG, "partial result=" + resultString);
            UnityPlayer.UnitySendMessage(this.callbackObjectName, "onPartialResult", resultString);
        } catch (JSONException e) {
            Log.e(LOGTAG, e.getMessage());
            sendError("onPartialResult", e);
        }
    }

    /**
     * The result is chosen in order: a fresh hypothesis; otherwise the last partial result with
     * its score forced to 0.0; otherwise a failure result with empty hypstr. lastResult is cleared
     * on each of these paths.
     */
    @Override
    public void onResult(Hypothesis hypothesis) {
        Log.d(LOGTAG, "onResult");
        if (this.callbackObjectName == null) return;

        String resultString;
        try {
            if (hypothesis != null) {
                resultString = createSuccessResult(hypothesis).toString();
            } else {
                if (this.lastResult != null) {
                    // Zeroing the score signals an empty final decode while keeping the partial
                    // text and segments.
                    this.lastResult.put("asrscore", 0.0);
                    resultString = this.lastResult.toString();
                } else {
                    resultString = createFailureResult().toString();
                }
            }
            this.lastResult = null;
            Log.d(LOGTAG, "result=" + resultString);
            UnityPlayer.UnitySendMessage(this.callbackObjectName, "onResult", resultString);
        } catch (JSONException e) {
            Log.e(LOGTAG, e.getMessage());
            sendError("onResult", e);
        }
    }

    /**
     * Decoder scores are log-domain values, and logmath.exp converts them to linear ones. The
     * sentence falls back to "" when the active grammar has no translation entry.
     */
    private JSONObject createSuccessResult(Hypothesis hypothesis) throws JSONException {
        Decoder dec = this.recognizer.getDecoder();
        LogMath logmath = dec.getLogmath();

        String hypstr = hypothesis.getHypstr();
        double asrscore = logmath.exp(hypothesis.getBestScore());
        String sentence;
        try {
            sentence = this.getCurrentSentence();
        } catch (JSONException e) { sentence = ""; }

        JSONObject json = createResultJson(hypstr, sentence, asrscore);
        JSONArray segments = json.getJSONArray("segments");

        // dec.seg() walks the word segments of the decoder's current best hypothesis.
        Iterator<Segment> iterator = dec.seg().iterator();
        while (iterator.hasNext()){
            Segment seg = iterator.next();
            String word = seg.getWord();
            // Removes the alternate-pronunciation marker used in CMU dictionaries, so "read(2)"
            // becomes "read".
            int start = word.indexOf("(");
            if (start >= 0) {
                word = word.substring(0, start);
            }

            double ascore = logmath.exp(seg.getAscore());
            double lscore= logmath.exp(seg.getLscore());
            int startFrame = seg.getStartFrame();
            int endFrame = seg.getEndFrame();

            putSegmentJson(segments, word, ascore, lscore, startFrame, endFrame);
        }

        return json;
    }

    /**
     * Gives empty hypstr, score 0.0 and no segments. Unlike createSuccessResult, a missing
     * translation throws here, and onResult reports it as an error.
     */
    private JSONObject createFailureResult() throws JSONException {
        return createResultJson("", this.getCurrentSentence(), 0.0);
    }

    /**
     * The expected sentence is looked up by the active search name in translationJson.
     */
    private String getCurrentSentence() throws JSONException {
        return this.translationJson.getJSONObject(this.recognizer.getSearchName()).getString("sentence");
    }

    private JSONObject createResultJson(String hypstr, String sentence, double asrscore) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("hypstr", hypstr);
        json.put("sentence", sentence);
        json.put("asrscore", asrscore);
        json.put("segments", new JSONArray());
        return json;
    }

    /**
     * start and end are decoder frame indexes.
     */
    private void putSegmentJson(JSONArray json, String word, double ascore, double lscore, long start, long end) throws JSONException {
        JSONObject seg = new JSONObject();
        seg.put("word", word);
        seg.put("ascore", ascore);
        seg.put("lscore", lscore);
        seg.put("start", start);
        seg.put("end", end);
        json.put(seg);
    }

    @Override
    public void onVolume(double db) {
        if (this.callbackObjectName != null) {
            // The level is sent as Double.toString text, for example "-42.5".
            UnityPlayer.UnitySendMessage(this.callbackObjectName, "onVolume", Double.toString(db));
        }
    }

    @Override
    public void onTimeout() {
        // Timeouts are only logged, and Unity is not notified.
        Log.d(LOGTAG, "onTimeout");
    }

    @Override
    public void onError(Exception e) {
        this.sendError("system", e);
    }

    /**
     * Sends {"category":…, "message":…}, with the message taken from e.getMessage(); the
     * categories used here are "init", "stopListening", "onPartialResult", "onResult" and
     * "system".
     */
    public void sendError(String category, Exception e) {
        if (this.callbackObjectName != null) {
            UnityPlayer.UnitySendMessage(this.callbackObjectName, "onError",
                    "{\"category\":\"" + category + "\",\"message\":\"" + e.getMessage() + "\"}");
        }
    }
}
