package edu.cmu.pocketsphinx;

public class Config {
    public double getFloat(String name) { return 0; }
    public int getInt(String name) { return 0; }
}
