package edu.cmu.pocketsphinx;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stands in for pocketsphinx for Android's SpeechRecognizerSetup and hands on to Debian's
 * libpocketsphinx3: gathers a decoder's options and has the library build it.
 */
public class SpeechRecognizerSetup {
    // The library's argument parser skips the first entry, the program name.
    private final List<String> args = new ArrayList<>(Arrays.asList("pocketsphinx"));
    private File recordFile;

    public static SpeechRecognizerSetup defaultSetup() {
        return new SpeechRecognizerSetup();
    }

    public SpeechRecognizerSetup setAcousticModel(File f) { return setString("-hmm", f.getPath()); }
    public SpeechRecognizerSetup setDictionary(File f) { return setString("-dict", f.getPath()); }
    public SpeechRecognizerSetup setSampleRate(int r) { return setString("-samprate", Integer.toString(r)); }
    public SpeechRecognizerSetup setInteger(String n, int v) { return setString(n, Integer.toString(v)); }
    public SpeechRecognizerSetup setFloat(String n, double v) { return setString(n, Double.toString(v)); }

    public SpeechRecognizerSetup setRecordFile(File f) {
        recordFile = f;
        return this;
    }

    /**
     * Private in this stub, while pocketsphinx for Android's setup offers setString publicly;
     * setting the same option twice here appends a second name and value pair rather than
     * replacing the first.
     */
    private SpeechRecognizerSetup setString(String name, String value) {
        args.add(name);
        args.add(value);
        return this;
    }

    public SpeechRecognizer getRecognizer() throws IOException {
        return new SpeechRecognizer(new Decoder(args.toArray(new String[0])), recordFile);
    }
}
