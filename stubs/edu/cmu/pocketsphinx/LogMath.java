package edu.cmu.pocketsphinx;

public class LogMath {
    public double exp(int v) { return 0; }
}
