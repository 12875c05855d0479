package edu.cmu.pocketsphinx;

import static edu.cmu.pocketsphinx.LibPocketSphinx.LIB;

import com.sun.jna.Pointer;

/**
 * Stands in for pocketsphinx for Android's Config and hands on to Debian's libpocketsphinx3: the
 * decoder's settings, read from the library.
 */
public class Config {
    private final Pointer config;

    /**
     * Only getFloat and getInt are offered, each under a lock on the shared LIB; pocketsphinx for
     * Android's Config also has string and boolean getters and setters.
     */
    Config(Pointer config) {
        this.config = config;
    }

    public double getFloat(String name) {
        synchronized (LIB) { return LIB.cmd_ln_float_r(config, name); }
    }

    public int getInt(String name) {
        synchronized (LIB) { return LIB.cmd_ln_int_r(config, name).intValue(); }
    }
}
