package app.host;

import android.media.AudioFormat;
import android.media.AudioRecord;

import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * The phone's microphone: each recorder's reads block for the time their samples take at its
 * rate (sample rate, channels and sample size, as a microphone delivers them), counted from its
 * first read, and give a plain 440 Hz tone of 16-bit samples.
 */
public class Microphone {

    public static void install() {
        Map<AudioRecord, ShadowAudioRecord.AudioRecordSource> sources = new WeakHashMap<>();
        ShadowAudioRecord.setSourceProvider(record -> {
            synchronized (sources) {
                return sources.computeIfAbsent(record, Microphone::source);
            }
        });
    }

    static ShadowAudioRecord.AudioRecordSource source(AudioRecord record) {
        int bytesPerSecond = record.getSampleRate() * record.getChannelCount()
                * (record.getAudioFormat() == AudioFormat.ENCODING_PCM_8BIT ? 1 : 2);
        return new ShadowAudioRecord.AudioRecordSource() {
            long start, sent;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                if (start == 0) {
                    start = System.nanoTime();
                }
                for (int i = 0; i + 1 < size; i += 2) {
                    short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * (sent + i) / bytesPerSecond));
                    data[offset + i] = (byte) s;
                    data[offset + i + 1] = (byte) (s >> 8);
                }
                sent += size;
                long due = start + sent * 1_000_000_000L / bytesPerSecond - System.nanoTime();
                if (due > 0) {
                    try {
                        Thread.sleep(due / 1_000_000, (int) (due % 1_000_000));
                    } catch (InterruptedException e) {
                        return AudioRecord.ERROR_INVALID_OPERATION;
                    }
                }
                return size;
            }
        };
    }
}
