package edu.cmu.pocketsphinx;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.StringArray;
import com.sun.jna.ptr.IntByReference;

/**
 * Stands in for pocketsphinx for Android's native part and hands on to Debian's libpocketsphinx3:
 * the functions of it (and of the libsphinxbase3 that it links) that the replacement calls, through
 * JNA. The library is not thread-safe, so every call is made while holding LIB.
 */
interface LibPocketSphinx extends Library {
    LibPocketSphinx LIB = Native.load("libpocketsphinx.so.3", LibPocketSphinx.class);

    void err_set_logfp(Pointer file);
    Pointer ps_args();
    Pointer cmd_ln_parse_r(Pointer config, Pointer args, int argc, StringArray argv, int strict);
    double cmd_ln_float_r(Pointer config, String name);
    NativeLong cmd_ln_int_r(Pointer config, String name);
    double logmath_exp(Pointer logmath, int value);

    Pointer ps_init(Pointer config);
    Pointer ps_get_config(Pointer ps);
    Pointer ps_get_logmath(Pointer ps);
    int ps_set_jsgf_file(Pointer ps, String name, String path);
    int ps_set_search(Pointer ps, String name);
    int ps_start_stream(Pointer ps);
    int ps_start_utt(Pointer ps);
    int ps_process_raw(Pointer ps, short[] data, long samples, int noSearch, int fullUtt);
    byte ps_get_in_speech(Pointer ps);
    int ps_end_utt(Pointer ps);
    String ps_get_hyp(Pointer ps, IntByReference score);
    Pointer ps_seg_iter(Pointer ps);
    Pointer ps_seg_next(Pointer seg);
    String ps_seg_word(Pointer seg);
    void ps_seg_frames(Pointer seg, IntByReference start, IntByReference end);
    int ps_seg_prob(Pointer seg, IntByReference ascore, IntByReference lscore, IntByReference lback);
}
