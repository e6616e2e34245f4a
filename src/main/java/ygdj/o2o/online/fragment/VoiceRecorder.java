/*
 * Records microphone audio as AAC in an MPEG-4 file capped at 512 KB. start builds and starts a
 * new MediaRecorder for the given file. stop ends and releases the recorder and reports whether it
 * did so without error. pause also stops and releases the recorder.
 */
package ygdj.o2o.online.fragment;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

import larry.util.Log;

public class VoiceRecorder {
	protected static final String TAG = VoiceRecorder.class.getName();
	File mOutput;
	private MediaRecorder mRecorder = null;

	/**
	 * A null file does nothing; the encoder is set after the output format, the order
	 * MediaRecorder requires.
	 */
	public void start(File output) {
		if (output != null) {
			mOutput = output;
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			// 1024 * 512 = 524288 bytes.
			mRecorder.setMaxFileSize(1024 * 512);
			mRecorder.setOutputFile(mOutput.getAbsolutePath());
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			try {
				mRecorder.prepare();
			} catch (IOException e) {
				// Nothing is recorded; the recorder is released and stop() then returns false.
				Log.e(TAG, "prepare() failed");
				mRecorder.release();
				mRecorder = null;
				return;
			}

			mRecorder.start();
		}
	}

	public void pause() {
		mRecorder.stop();
		mRecorder.release();
		mRecorder = null;
	}

	/**
	 * Returns true only when a recorder existed and stopped without an exception;
	 * MediaRecorder.stop throws when no valid audio was captured, e.g. when it is called right
	 * after start.
	 */
	public boolean stop() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
				mRecorder.release();
				mRecorder = null;
				return true;
			} catch (Exception e) {
				Log.e(TAG, e);
			}
		}
		return false;

	}

}
