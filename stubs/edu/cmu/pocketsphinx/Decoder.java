package edu.cmu.pocketsphinx;

public class Decoder {
    public void startStream() {}
    public Config getConfig() { return null; }
    public LogMath getLogmath() { return null; }
    public Iterable<Segment> seg() { return null; }
}
