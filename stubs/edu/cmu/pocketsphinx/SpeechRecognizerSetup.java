package edu.cmu.pocketsphinx;

import java.io.File;
import java.io.IOException;

public class SpeechRecognizerSetup {
    public static SpeechRecognizerSetup defaultSetup() { throw new UnsupportedOperationException(); }
    public SpeechRecognizerSetup setAcousticModel(File f) { return this; }
    public SpeechRecognizerSetup setDictionary(File f) { return this; }
    public SpeechRecognizerSetup setSampleRate(int r) { return this; }
    public SpeechRecognizerSetup setInteger(String n, int v) { return this; }
    public SpeechRecognizerSetup setFloat(String n, double v) { return this; }
    public SpeechRecognizerSetup setRecordFile(File f) { return this; }
    public SpeechRecognizer getRecognizer() throws IOException { throw new IOException(); }
}
