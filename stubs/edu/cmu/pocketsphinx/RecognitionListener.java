package edu.cmu.pocketsphinx;

/**
 * Stands in for pocketsphinx for Android's listener, in the replacement that hands on to Debian's
 * libpocketsphinx3: SpeechRecognizer calls it on the main thread with what the library decodes.
 */
public interface RecognitionListener {
    void onBeginningOfSpeech();
    void onEndOfSpeech();
    void onPartialResult(Hypothesis hypothesis);
    void onResult(Hypothesis hypothesis);
    void onError(Exception e);
    void onTimeout();
    void onVolume(double db);
}
