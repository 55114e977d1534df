package us.elverel.gocatch;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;

/**
 * Microphone meter. getAmplitude returns the peak of what was recorded since the last call,
 * scaled so that full scale is near 12 and a loud blow passes the game screen's 5.5.
 */
public class MeasureSounds {
	private static final int RATE = 44100;
	private AudioRecord mRecorder = null;
	private short[] buffer;

	public void start() {
		if (mRecorder == null) {
			int size = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
			// Throws when the microphone can't be opened; the caller closes the screen then.
			recorder.startRecording();
			buffer = new short[size / 2];
			mRecorder = recorder;
		}
	}

	public void stop() {
		if (mRecorder != null) {
			mRecorder.stop();
			mRecorder.release();
			mRecorder = null;
		}
	}

	public double getAmplitude() {
		if (mRecorder == null) {
			return 0;
		}
		int read = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				? mRecorder.read(buffer, 0, buffer.length, AudioRecord.READ_NON_BLOCKING)
				: mRecorder.read(buffer, 0, buffer.length);
		int peak = 0;
		for (int i = 0; i < read; i++) {
			peak = Math.max(peak, Math.abs(buffer[i]));
		}
		return peak / 2700.0;
	}
}
