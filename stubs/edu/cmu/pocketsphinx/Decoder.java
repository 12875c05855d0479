package edu.cmu.pocketsphinx;

import static edu.cmu.pocketsphinx.LibPocketSphinx.LIB;

import com.sun.jna.Pointer;
import com.sun.jna.StringArray;
import com.sun.jna.ptr.IntByReference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for pocketsphinx for Android's Decoder and hands on to a decoder of Debian's
 * libpocketsphinx3.
 */
public class Decoder {
    // The library's config keeps pointers into the arguments, so they live as long as the decoder.
    private final StringArray argv;
    final Pointer ps;

    Decoder(String[] args) throws IOException {
        argv = new StringArray(args);
        synchronized (LIB) {
            LIB.err_set_logfp(null);
            Pointer config = LIB.cmd_ln_parse_r(null, LIB.ps_args(), args.length, argv, 1);
            ps = config == null ? null : LIB.ps_init(config);
        }
        if (ps == null) throw new IOException("Failed to init decoder");
    }

    public void startStream() {
        synchronized (LIB) { LIB.ps_start_stream(ps); }
    }

    public Config getConfig() {
        synchronized (LIB) { return new Config(LIB.ps_get_config(ps)); }
    }

    public LogMath getLogmath() {
        synchronized (LIB) { return new LogMath(LIB.ps_get_logmath(ps)); }
    }

    /**
     * Package-private in this stub, while pocketsphinx for Android's Decoder offers hyp() as a
     * public method.
     */
    Hypothesis hyp() {
        IntByReference score = new IntByReference();
        synchronized (LIB) {
            String hypstr = LIB.ps_get_hyp(ps, score);
            return hypstr == null ? null : new Hypothesis(hypstr, score.getValue());
        }
    }

    public Iterable<Segment> seg() {
        List<Segment> segments = new ArrayList<>();
        IntByReference a = new IntByReference(), b = new IntByReference(), c = new IntByReference();
        synchronized (LIB) {
            // ps_seg_next frees the iterator when it answers null at the end.
            for (Pointer seg = LIB.ps_seg_iter(ps); seg != null; seg = LIB.ps_seg_next(seg)) {
                LIB.ps_seg_frames(seg, a, b);
                int start = a.getValue(), end = b.getValue();
                LIB.ps_seg_prob(seg, a, b, c);
                segments.add(new Segment(LIB.ps_seg_word(seg), a.getValue(), b.getValue(), start, end));
            }
        }
        return segments;
    }
}
