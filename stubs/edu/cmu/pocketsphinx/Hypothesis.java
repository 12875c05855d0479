package edu.cmu.pocketsphinx;

public class Hypothesis {
    public String getHypstr() { return null; }
    public int getBestScore() { return 0; }
}
