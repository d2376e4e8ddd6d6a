package jp.co.zaltelio.sst;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Handler;

/**
 * マイクから録音し、SSTAudioAnalyzer に渡す Player
 *
 * A thread reads 16-bit mono PCM from AudioRecord at the sample rate and hands each buffer to the
 * analyzer. Through the Handler given to prepare it posts each frame the analyzer returns
 * (BytesDelivery), the buffer's input level, RMS from 0 to 1 (FloatDelivery), and a read failure
 * (ErrorDelivery), after which it stops reading.
 */
public class Reader implements Player, Runnable {
	Player.Listener listener;
	int sampleRate;
	/**
	 * The AudioRecord audio source: the model table's values 0, 1, 5 and 6 are DEFAULT, MIC,
	 * CAMCORDER and VOICE_RECOGNITION.
	 */
	int volume;
	Handler handler;
	AudioRecord record;
	short[] buffer;
	Thread thread;
	volatile boolean running;

	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	@Override
	public void setVolume(int level) {
		this.volume = level;
	}

	@Override
	public void setListener(Player.Listener listener) {
		this.listener = listener;
	}

	@Override
	public boolean prepare(Handler handler) {
		this.handler = handler;
		// The result is in bytes. A negative value (ERROR or ERROR_BAD_VALUE) means the rate or
		// format is unsupported.
		int size = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		if (size <= 0) {
			return false;
		}
		try {
			// volume is passed as the audio source. The buffer is twice the minimum, which gives
			// the reader thread some slack before the recorder overruns.
			record = new AudioRecord(volume, sampleRate, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, size * 2);
			// An uninitialized record is left unstarted; the recording-state check below then
			// releases it.
			if (record.getState() == AudioRecord.STATE_INITIALIZED) {
				record.startRecording();
			}
		} catch (RuntimeException e) {
			release();
			return false;
		}
		// Also catches a startRecording that returned without throwing but did not start.
		if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
			release();
			return false;
		}
		// size is in bytes and a 16-bit sample takes two, e.g. 3584 bytes gives 1792 samples.
		buffer = new short[size / 2];
		// Set before the thread starts, or the loop could see false and exit at once.
		running = true;
		thread = new Thread(this, "SstReader");
		thread.start();
		return true;
	}

	@Override
	public void run() {
		SSTAudioAnalyzer analyzer = new SSTAudioAnalyzer();
		analyzer.init(sampleRate);
		while (running) {
			int read = record.read(buffer, 0, buffer.length);
			if (read < 0) {
				// A failed read after release has cleared running is not reported as an error.
				if (running) {
					handler.post(new ErrorDelivery(this, new PlayerException("AudioRecord read error " + read, null)));
				}
				break;
			}
			double sum = 0;
			for (int i = 0; i < read; i++) {
				sum += (double) buffer[i] * buffer[i];
			}
			// RMS over the samples read, scaled by the 16-bit full scale, e.g. every sample at
			// 16384 gives 0.5. A read of 0 samples reports 0 instead of dividing by zero.
			handler.post(new FloatDelivery(this, read == 0 ? 0f : (float) (Math.sqrt(sum / read) / 32768)));
			byte[] frame = analyzer.addTone(buffer, read);
			if (frame != null) {
				handler.post(new BytesDelivery(this, frame));
			}
		}
		// Runs on the reader thread once the loop ends, whether by release or by a read error.
		analyzer.finish();
	}

	@Override
	public void release() {
		// Cleared first so the loop stops after its current read.
		running = false;
		if (record != null) {
			if (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
				record.stop();
			}
			// The join waits for the loop to finish before record.release, so no read runs on a
			// released record. The reader thread never joins itself, which would never return.
			if (thread != null && thread != Thread.currentThread()) {
				try {
					thread.join();
				} catch (InterruptedException e) {
					// Keeps the interrupt for the caller, and the record is still released.
					Thread.currentThread().interrupt();
				}
			}
			record.release();
			record = null;
		}
		thread = null;
	}
}
