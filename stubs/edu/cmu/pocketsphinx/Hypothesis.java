package edu.cmu.pocketsphinx;

/**
 * Stands in for pocketsphinx for Android's Hypothesis, in the replacement that hands on to Debian's
 * libpocketsphinx3: the text and log score that the library gives for the audio decoded so far.
 */
public class Hypothesis {
    private final String hypstr;
    private final int bestScore;

    Hypothesis(String hypstr, int bestScore) {
        this.hypstr = hypstr;
        this.bestScore = bestScore;
    }

    public String getHypstr() { return hypstr; }
    public int getBestScore() { return bestScore; }
}
