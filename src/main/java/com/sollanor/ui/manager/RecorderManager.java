/*
 * A singleton holds the one MediaRecorder in use. start ends the previous recording through
 * realse, creates the parent folders, configures a new recorder and stores it only after it
 * starts. realse stops the recorder and frees it. Both methods are synchronized, so a start and a
 * stop cannot interleave.
 */
package com.sollanor.ui.manager;

import android.media.MediaRecorder;

import java.io.File;

/**
 * Records the microphone to an AMR file, one recording at a time.
 */
public class RecorderManager {

	private static RecorderManager mInstance;

	private MediaRecorder recorder;

	private RecorderManager() {
	}

	public static synchronized RecorderManager getInstance() {
		if (mInstance == null) {
			mInstance = new RecorderManager();
		}
		return mInstance;
	}

	/**
	 * Starts recording into the file at path, ending any recording still running. If the
	 * recorder cannot start, nothing is recorded and the file is not created.
	 */
	public synchronized void start(String path) {
		// Any earlier recording is finished first, so its file is complete before a new one
		// begins.
		realse();
		File file = new File(path);
		if (file.getParentFile() != null) {
			// The folders are created first so prepare can create the file inside them.
			file.getParentFile().mkdirs();
		}
		MediaRecorder mr = new MediaRecorder();
		try {
			// MediaRecorder needs this order: source, then format, then encoder and output file,
			// then prepare and start.
			mr.setAudioSource(MediaRecorder.AudioSource.MIC);
			mr.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mr.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mr.setOutputFile(path);
			mr.prepare();
			mr.start();
		} catch (Exception e) {
			e.printStackTrace();
			mr.release();
			// Removes any partial file that the failed prepare or start may have left.
			file.delete();
			return;
		}
		recorder = mr;
	}

	/**
	 * Stops the recording, which completes its file, and frees the recorder. Does nothing when
	 * not recording.
	 */
	public synchronized void realse() {
		if (recorder != null) {
			MediaRecorder mr = recorder;
			// Cleared first so the field is null even if stop throws.
			recorder = null;
			try {
				mr.stop();
			} catch (RuntimeException e) {
				// stop() right after start() has no data to write
				e.printStackTrace();
			}
			mr.release();
		}
	}
}
