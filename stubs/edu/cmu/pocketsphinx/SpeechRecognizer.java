package edu.cmu.pocketsphinx;

import java.io.File;
import java.io.IOException;

public class SpeechRecognizer {
    public void addListener(RecognitionListener l) {}
    public void addGrammarSearch(String name, File f) throws IOException {}
    public Decoder getDecoder() { return null; }
    public String getSearchName() { return null; }
    public void startListening(String search, boolean wavSave, boolean rawSave) {}
    public boolean stop() { return false; }
}
