package edu.cmu.pocketsphinx;

import static edu.cmu.pocketsphinx.LibPocketSphinx.LIB;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

/**
 * Stands in for pocketsphinx for Android's SpeechRecognizer and hands on to Debian's
 * libpocketsphinx3: a thread of its own reads 16-bit mono audio from the microphone and feeds the
 * decoder, and the listeners hear of it on the main thread.
 */
public class SpeechRecognizer {
    private static final int WAV_HEADER_SIZE = 44;

    private final Decoder decoder;
    private final File recordFile;
    private final int sampleRate;
    private final List<RecognitionListener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Thread recognizerThread;
    private String searchName;

    SpeechRecognizer(Decoder decoder, File recordFile) {
        this.decoder = decoder;
        this.recordFile = recordFile;
        this.sampleRate = (int) decoder.getConfig().getFloat("-samprate");
    }

    public void addListener(RecognitionListener l) {
        listeners.add(l);
    }

    public void addGrammarSearch(String name, File f) throws IOException {
        synchronized (LIB) {
            if (LIB.ps_set_jsgf_file(decoder.ps, name, f.getPath()) < 0)
                throw new IOException("Failed to load grammar " + f);
        }
    }

    public Decoder getDecoder() { return decoder; }
    public String getSearchName() { return searchName; }

    public void startListening(String search, boolean wavSave, boolean rawSave) {
        if (recognizerThread != null) return;
        synchronized (LIB) { LIB.ps_set_search(decoder.ps, search); }
        searchName = search;
        recognizerThread = new RecognizerThread(wavSave, wavSave || rawSave);
        recognizerThread.start();
    }

    /** Ends the utterance and reports its final hypothesis; false when it was not listening. */
    public boolean stop() {
        if (recognizerThread == null) return false;
        recognizerThread.interrupt();
        try {
            recognizerThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        recognizerThread = null;
        Hypothesis hypothesis = decoder.hyp();
        post(l -> l.onResult(hypothesis));
        return true;
    }

    private void post(Consumer<RecognitionListener> event) {
        mainHandler.post(() -> {
            for (RecognitionListener l : listeners) event.accept(l);
        });
    }

    private class RecognizerThread extends Thread {
        private final boolean wavHeader;
        private final boolean save;

        RecognizerThread(boolean wavHeader, boolean save) {
            this.wavHeader = wavHeader;
            this.save = save;
        }

        @Override
        public void run() {
            short[] buffer = new short[sampleRate / 10];
            // Unlike pocketsphinx for Android, which builds its AudioRecord once in the
            // SpeechRecognizer constructor and throws IOException when it fails to initialize,
            // this stub builds a recorder on every listening run and never checks its state.
            AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, sampleRate,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, buffer.length * 8);
            recorder.startRecording();
            synchronized (LIB) { LIB.ps_start_utt(decoder.ps); }
            boolean inSpeech = false;
            String partial = null;
            try (RandomAccessFile out = save ? new RandomAccessFile(recordFile, "rw") : null) {
                if (out != null) {
                    out.setLength(0);
                    if (wavHeader) out.write(new byte[WAV_HEADER_SIZE]);
                }
                // Only an interrupt from stop() ends this loop, and onTimeout is never posted,
                // unlike pocketsphinx for Android, whose thread posts onTimeout once a timeout
                // given to startListening runs out.
                while (!interrupted()) {
                    int n = recorder.read(buffer, 0, buffer.length);
                    if (n < 0) throw new IOException("error reading audio buffer: " + n);
                    if (n == 0) continue;
                    ByteBuffer bytes = ByteBuffer.allocate(n * 2).order(ByteOrder.LITTLE_ENDIAN);
                    double energy = 0;
                    for (int i = 0; i < n; i++) {
                        bytes.putShort(buffer[i]);
                        energy += (double) buffer[i] * buffer[i];
                    }
                    if (out != null) out.write(bytes.array());

                    boolean speech;
                    synchronized (LIB) {
                        LIB.ps_process_raw(decoder.ps, buffer, n, 0, 0);
                        speech = LIB.ps_get_in_speech(decoder.ps) != 0;
                    }
                    Hypothesis hypothesis = decoder.hyp();
                    double db = 10 * Math.log10(1 + energy / n);
                    post(l -> l.onVolume(db));
                    if (speech != inSpeech) {
                        inSpeech = speech;
                        post(speech ? RecognitionListener::onBeginningOfSpeech : RecognitionListener::onEndOfSpeech);
                    }
                    String text = hypothesis == null ? null : hypothesis.getHypstr();
                    if (!Objects.equals(text, partial)) {
                        partial = text;
                        post(l -> l.onPartialResult(hypothesis));
                    }
                }
                if (wavHeader) writeWavHeader(out);
            } catch (IOException e) {
                post(l -> l.onError(e));
            } finally {
                recorder.stop();
                recorder.release();
                synchronized (LIB) { LIB.ps_end_utt(decoder.ps); }
            }
        }

        private void writeWavHeader(RandomAccessFile out) throws IOException {
            int dataSize = (int) out.length() - WAV_HEADER_SIZE;
            ByteBuffer header = ByteBuffer.allocate(WAV_HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN)
                    .put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataSize)
                    .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                    .putShort((short) 1).putShort((short) 1).putInt(sampleRate).putInt(sampleRate * 2)
                    .putShort((short) 2).putShort((short) 16)
                    .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataSize);
            out.seek(0);
            out.write(header.array());
        }
    }
}
