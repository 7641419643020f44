/*
 * Plays a caller-supplied ByteBuffer of 16-bit mono PCM at 8000 Hz through an AudioTrack on a
 * background thread. start builds a PlayThread; its startPlayback creates and starts the track,
 * then starts the thread. run writes the buffer in bufferSize chunks until length bytes are out or
 * a stop is asked, reporting elapsed seconds on each pass and calling onComplete at the end. The
 * outer running flag and the playThread field are shared with the thread, which clears them when
 * it finishes.
 */
package app.devicelist;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class PcmPlayer {

    /**
     * Shared with the play thread, which moves its position forward and rewinds it when done.
     */
    public ByteBuffer buffer;
    /**
     * Playback ends once this many bytes are written, counted in whole chunks. For example, length
     * 1000 with 320-byte chunks writes four chunks, 1280 bytes, when the buffer holds that many.
     */
    public int length;
    public Listener listener;
    public PlayThread playThread;
    public boolean running;

    /**
     * Bytes per write: 320 bytes is 160 samples, or 20 ms at 8000 Hz. A value of 0 is replaced by
     * the track's minimum buffer size.
     */
    public int bufferSize = 320;

    public PcmPlayer(ByteBuffer buffer, int length, Listener listener) {
        this.buffer = buffer;
        this.length = length;
        this.listener = listener;
    }

    /**
     * Returns false while playing or while an earlier thread object is still set. A new PlayThread
     * is built each time because a Thread can be started only once.
     */
    public boolean start() {
        if (running) {
            return false;
        }

        if (playThread == null) {
            playThread = new PlayThread();
            return playThread.startPlayback();
        }

        return false;
    }

    /**
     * Forgets the thread at once. That thread still releases its own track and calls onComplete
     * when its loop exits.
     */
    public void stop2() {
        if (playThread != null) {
            playThread.stopPlayback();
            playThread = null;
        }
    }

    public interface Listener {
        void onProgress(int currentSecond);

        void onComplete();
    }

    public class PlayThread extends Thread {
        // Each thread has its own stop flag and track, so a thread still finishing after stop2
        // neither plays on nor releases the track of the next one.
        public boolean stopRequested = false;
        public AudioTrack audioTrack = null;

        /**
         * Synchronized on this thread object, like stopPlayback, so a stop waits until setup ends.
         * Returns false for a null buffer or a length of zero or less.
         */
        public synchronized boolean startPlayback() {
            if (buffer != null && length > 0) {
                try {

                    stopRequested = false;

                    int minBufferSize = AudioTrack.getMinBufferSize(8000,
                            AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);

                    // Create an instance of AudioTrack, used for playing back audio.
                    audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000,
                            AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT,
                            minBufferSize, AudioTrack.MODE_STREAM);

                    if (audioTrack == null) {
                        return false;
                    }

                    if (audioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
                        return false;
                    }

                    if (bufferSize == 0) {
                        bufferSize = minBufferSize;
                    }


                    float maxVolume = AudioTrack.getMaxVolume();
                    audioTrack.setStereoVolume(maxVolume, maxVolume);

                    audioTrack.play();
                    running = true;
                    // Starts this Thread only after the track is playing and running is set.
                    // super.start() is Thread.start, not the outer start.
                    PlayThread.super.start();

                    return true;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return false;
        }

        /**
         * The loop sees the flag on its next check and exits.
         */
        public synchronized void stopPlayback() {
            stopRequested = true;
            running = false;

            if (audioTrack != null) {
                audioTrack.stop();
            }
        }

        @Override
        public void run() {
            if (audioTrack == null) {
                running = false;
                return;
            }

            try {
                byte[] byteArray = new byte[bufferSize];

                int totalReadSize = 0;

                long startTime = System.currentTimeMillis();

                while (!stopRequested && totalReadSize < length) {
                    // Reads only whole bufferSize chunks that end within the buffer's capacity.
                    if (bufferSize + totalReadSize <= buffer.capacity()) {
                        buffer.get(byteArray, 0, bufferSize);
                        audioTrack.write(byteArray, 0, bufferSize);
                        totalReadSize += bufferSize;
                    }

                    if (listener != null) {
                        // Whole seconds since the loop began, so 2500 ms gives 2. It is called on
                        // every pass, so the same second is reported many times.
                        listener.onProgress((int) ((System.currentTimeMillis() - startTime) / 1000));
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The track is released and the end reported also when the loop failed.
            if (audioTrack != null) {
                if (audioTrack.getState() == AudioTrack.PLAYSTATE_PLAYING) {
                    audioTrack.stop();
                }

                audioTrack.release();
                audioTrack = null;
            }

            // Back to the start with the limit kept, so a playback stopped early plays whole next time.
            ((Buffer) buffer).rewind();
            if (playThread == this) {
                playThread = null;
            }

            if (listener != null) {
                listener.onComplete();
            }

            running = false;
        }
    }
}
