package edu.cmu.pocketsphinx;

public class Segment {
    public String getWord() { return null; }
    public int getAscore() { return 0; }
    public int getLscore() { return 0; }
    public int getStartFrame() { return 0; }
    public int getEndFrame() { return 0; }
}
