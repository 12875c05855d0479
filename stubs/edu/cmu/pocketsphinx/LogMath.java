package edu.cmu.pocketsphinx;

import static edu.cmu.pocketsphinx.LibPocketSphinx.LIB;

import com.sun.jna.Pointer;

/**
 * Stands in for pocketsphinx for Android's LogMath and hands on to Debian's libpocketsphinx3: turns
 * the decoder's log scores into linear values.
 */
public class LogMath {
    private final Pointer logmath;

    LogMath(Pointer logmath) {
        this.logmath = logmath;
    }

    public double exp(int v) {
        synchronized (LIB) { return LIB.logmath_exp(logmath, v); }
    }
}
