package edu.cmu.pocketsphinx;

/**
 * Stands in for pocketsphinx for Android's Segment, in the replacement that hands on to Debian's
 * libpocketsphinx3: one word of the library's segmentation, with its log scores and frames.
 */
public class Segment {
    private final String word;
    private final int ascore, lscore, startFrame, endFrame;

    Segment(String word, int ascore, int lscore, int startFrame, int endFrame) {
        this.word = word;
        this.ascore = ascore;
        this.lscore = lscore;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    public String getWord() { return word; }
    public int getAscore() { return ascore; }
    public int getLscore() { return lscore; }
    public int getStartFrame() { return startFrame; }
    public int getEndFrame() { return endFrame; }
}
