/*
 * Records 8 kHz mono 16-bit PCM from the microphone on a background RecordThread, triples each
 * sample with clamping, and appends every successful read to one ByteBuffer sized at construction.
 * When the loop ends, by stopRecording or by passing maxDurationSec, the thread releases the
 * recorder, flips the buffer and passes it with its filled length to the listener. startRecording2
 * starts a thread only while recordThread is null. stopRecording sets that thread's flag and drops
 * the reference. The finishing thread clears recordThread only if it still points to itself.
 * onVolume receives elapsed whole seconds, not a loudness level.
 */
package app.devicelist;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.SystemClock;

import java.nio.ByteBuffer;

public class AudioRecorder {
	public int bufferSize = 320;
	public int maxDurationSec = Integer.MAX_VALUE;
	public long startTimeMillis;
	public RecordThread recordThread;

	public interface Listener {
		void onAudioData(ByteBuffer buffer, int bufferSize);

		void onVolume(int volume);
	}
	
	public Listener listener;
	public ByteBuffer buffer;
	
	public AudioRecorder(Listener listener, int max_length) {
		this.listener = listener;
		this.maxDurationSec = max_length;
		// Capacity is max_length MiB, so a constructor value of 2 gives 2 * 1024 * 1024 = 2097152
		// bytes, while the same value also caps the duration in seconds.
		buffer = ByteBuffer.allocate(max_length * 1024 * 1024);
	}

	public boolean startRecording2() {
		if (recordThread == null)
		{
			recordThread = new RecordThread();
			// If the recorder fails to initialise, startRecording3 resets recordThread to null, so
			// a later call can try again.
			return recordThread.startRecording3();
		}
		return false;
	}
	
	public void stopRecording() {
		if (recordThread != null) {
			recordThread.requestStop();
			recordThread = null;
		}
	}
	
	public class RecordThread extends Thread {
		// Each thread has its own stop flag and recorder, so a thread that is still draining after
		// stopRecording neither restarts nor reads the recorder of the next one.
		public boolean stopped = false;
		public AudioRecord audioRecord = null;

		public synchronized boolean startRecording3() {
			if (!isAlive()) {
				stopped = false;
				int bufferSizeInBytes = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
				audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, 
						AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSizeInBytes);
				
				if (audioRecord == null || audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) 
				{
					recordThread = null;
					return false;
				}
			
				// With the default of 320 this branch is skipped; only a bufferSize set to 0 falls
				// back to the platform minimum buffer size.
				if (bufferSize == 0) 
				{
					bufferSize = bufferSizeInBytes;
				}
				
				// Elapsed seconds in the loop are measured from this moment, before the thread
				// actually begins reading.
				startTimeMillis = System.currentTimeMillis();
				super.start();
				return true;
			}
			return false;
		}

		public synchronized void requestStop() {
			stopped = true;
		}

		@Override
		public void run() {
			
			if (audioRecord == null) return;
			audioRecord.startRecording();
			int bufferSize = AudioRecorder.this.bufferSize;
			
			byte[] audioData = new byte[bufferSize];
			// A former recording left the buffer flipped to its own size.
			buffer.clear();

			while (stopped == false) {
				int duration=(int) ((System.currentTimeMillis() - startTimeMillis) / 1000);

				// read returns the number of bytes read or a negative error code, and the code
				// below treats that count as the volume value.
				int volume = audioRecord.read(audioData, 0, AudioRecorder.this.bufferSize);

				// amplify the samples: little-endian 16-bit, held within the sample's range
				for (int i=0; i + 1 < bufferSize; i += 2) {
					// Bytes are combined low byte first into a signed short, then multiplied by 3
					// and clamped, so 4096 becomes 12288 and 20000 becomes 60000, which is held at
					// 32767.
					int sample = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE,
							(short) ((audioData[i] & 0xff) | (audioData[i + 1] << 8)) * 3));
					audioData[i] = (byte) sample;
					audioData[i + 1] = (byte) (sample >> 8);
				}
				// A zero or negative result means no data, so the thread sleeps 5 ms rather than
				// spinning, and nothing is appended.
				if (AudioRecord.ERROR_INVALID_OPERATION == volume || volume <= 0) {
					SystemClock.sleep(5);
				}
				else
				{
					buffer.put(audioData);
					
					// Integer division makes duration whole seconds, so with maxDurationSec 10 the
					// loop ends on the first read after 11 s; that chunk is already stored but
					// gets no onVolume call.
					if (duration > maxDurationSec)
					{
						stopped = true;
						break;
					}
					
					if (listener != null) {
						listener.onVolume(duration);
					}
				}
			}

			if (audioRecord != null) {
				if (audioRecord.getState() == AudioRecord.RECORDSTATE_RECORDING) 
				{
					audioRecord.stop();
				}
				audioRecord.release();
				audioRecord = null;
				
				if (listener != null) {
					// The filled length is read before flip, which then sets the limit to that
					// position and rewinds to 0 for the listener.
					int int_buffer_size = buffer.position();
					buffer.flip();
					listener.onAudioData(buffer, int_buffer_size);
				}
			}

			// A newer thread may have been started after stopRecording, so the reference is
			// cleared only when it still names this thread.
			if (recordThread == this) {
				recordThread = null;
			}
		}
	};
}
