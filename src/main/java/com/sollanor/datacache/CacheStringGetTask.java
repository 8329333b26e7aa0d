/*
 * Reads one cached JSON string from the strings folder on an AsyncTask worker and delivers it to
 * the listener on the main thread; as an AsyncTask, each instance can be executed only once.
 */
package com.sollanor.datacache;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the JSON string cached under a name off the main thread and hands it to the listener on
 * the main thread; null when nothing is cached.
 */
public class CacheStringGetTask extends AsyncTask<Void, Void, String> {

	public interface CacheStringListener {
		void onCacheStringFinish(String cacheName, String jsonData);
	}

	private String cacheName;
	private CacheStringListener listener;

	public CacheStringGetTask(String cacheName, CacheStringListener listener) {
		this.cacheName = cacheName;
		this.listener = listener;
	}

	@Override
	protected String doInBackground(Void... params) {
		File file = new File(CacheFileUtils.getCacheStringPath(cacheName));
		// A missing file gives null, the same as a read error, so listeners cannot tell the two
		// apart.
		if (!file.exists()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			// Decoding once at the end keeps multi-byte UTF-8 characters intact even when they are
			// split across two 4096-byte reads.
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onPostExecute(String result) {
		// onPostExecute runs on the main thread, so the listener may touch views.
		if (listener != null) {
			listener.onCacheStringFinish(cacheName, result);
		}
	}
}
