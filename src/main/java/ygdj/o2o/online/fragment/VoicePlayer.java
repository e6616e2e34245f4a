package ygdj.o2o.online.fragment;

import android.media.MediaPlayer;

import larry.util.Log;

/**
 * Plays one voice file or URL at a time. It counts as playing from start until it completes or is
 * stopped.
 */
public class VoicePlayer {
	protected static final String TAG = VoicePlayer.class.getName();
	private MediaPlayer mPlayer = null;

	/**
	 * Stops what is playing, then prepares off the UI thread and plays. The listener, which may be
	 * null, is called when playback ends.
	 */
	public void start(String path, final MediaPlayer.OnCompletionListener listener) {
		stop();
		mPlayer = new MediaPlayer();
		mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
			}
		});
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stop();
				if (listener != null) {
					listener.onCompletion(mp);
				}
			}
		});
		try {
			mPlayer.setDataSource(path);
			mPlayer.prepareAsync();
		} catch (Exception e) {
			Log.e(TAG, e);
			stop();
		}
	}

	public void pause() {
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.pause();
		}
	}

	public void stop() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	public boolean isPlaying() {
		return mPlayer != null;
	}
}
