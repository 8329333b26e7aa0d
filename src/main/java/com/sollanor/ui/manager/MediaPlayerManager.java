/*
 * A singleton keeps the one MediaPlayer that is playing. playSound stops the current player, then
 * prepares and starts a new one synchronously, and only then stores it. stop and the completion
 * callback both release players and clear the field. All three are synchronized on the manager.
 */
package com.sollanor.ui.manager;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * Plays one voice file at a time. Starting a new sound stops the one playing; a finished sound
 * releases its player.
 */
public class MediaPlayerManager {

	private static MediaPlayerManager mInstance;

	private MediaPlayer mediaPlayer;

	private MediaPlayerManager() {
	}

	public static synchronized MediaPlayerManager getInstance() {
		if (mInstance == null) {
			mInstance = new MediaPlayerManager();
		}
		return mInstance;
	}

	/**
	 * Plays the local file at path on the music stream. Returns true if playback started, false
	 * if the file could not be opened or played.
	 */
	public synchronized boolean playSound(String path, Context context) {
		// Stopping first keeps at most one player alive.
		stop();
		final MediaPlayer player = new MediaPlayer();
		try {
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setDataSource(path);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					release(mp);
				}
			});
			// prepare() blocks until the file is ready, so playSound returns only after playback
			// has started or failed.
			player.prepare();
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
			// A failed player is freed and never stored; mediaPlayer is already null from stop().
			player.release();
			return false;
		}
		mediaPlayer = player;
		return true;
	}

	/**
	 * Stops and releases the sound playing, if any.
	 */
	public synchronized void stop() {
		if (mediaPlayer != null) {
			MediaPlayer player = mediaPlayer;
			// Cleared before stop() so the field is null even if stop throws.
			mediaPlayer = null;
			try {
				player.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			player.release();
		}
	}

	private synchronized void release(MediaPlayer mp) {
		// Clears the field only when the finished player is still the current one.
		if (mp == mediaPlayer) {
			mediaPlayer = null;
		}
		mp.release();
	}
}
