/*
 * Lazily created singleton around the cache folders: reads of cached strings go to
 * CacheStringGetTask, writes and clears are synchronized on the instance, and voice files are
 * fetched through ProtocolManager into the voice folder under a name from MD5Utils.md5 of the URL.
 */
package com.sollanor.datacache;

import android.content.Context;
import android.text.TextUtils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.sollanor.protocol.ProtocolManager;
import com.sollanor.tools.MD5Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Local data: the cached JSON strings of the first pages of the lists, and the downloaded voice
 * files.
 */
public class DataManager {

	public interface DownLoadVoiceListener {
		/** Called with the local path once the voice file is there. */
		void onDownLoadOk(String voiceCachePath);
	}

	private static DataManager mInstance;

	private Context context;

	private DataManager(Context context) {
		// Only the application context is kept, so the singleton does not hold an activity.
		this.context = context.getApplicationContext();
	}

	public static synchronized DataManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DataManager(context);
		}
		return mInstance;
	}

	/**
	 * Reads the string cached under cacheName in the background; the listener gets it, or null,
	 * on the main thread.
	 */
	public void getCacheString(String cacheName, CacheStringGetTask.CacheStringListener listener) {
		// A new task each time, since an AsyncTask runs only once.
		new CacheStringGetTask(cacheName, listener).execute();
	}

	/**
	 * Caches content under cacheName, replacing what was there. The file is written beside and then
	 * renamed, so a reader never sees half of it.
	 */
	public synchronized void saveCacheStr(String cacheName, String content) {
		// Writes and clearCache share this instance's lock, so they never interleave; readers take
		// no lock and rely on the rename.
		File target = new File(CacheFileUtils.getCacheStringPath(cacheName));
		// The .tmp file sits in the strings folder itself, which clearCache also empties.
		File temp = new File(target.getPath() + ".tmp");
		OutputStream out = null;
		try {
			out = new FileOutputStream(temp);
			out.write(content.getBytes("UTF-8"));
			out.close();
			out = null;
			// On a failed rename the temp file is deleted and the target is left as it was.
			if (!temp.renameTo(target)) {
				temp.delete();
			}
		} catch (IOException e) {
			e.printStackTrace();
			temp.delete();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Deletes every cached string, so the lists load fresh from the server.
	 */
	public synchronized void clearCache() {
		File[] files = new File(CacheFileUtils.getCacheStringFolder()).listFiles();
		if (files != null) {
			for (File file : files) {
				// Leftover .tmp files go too, since every file in the folder is deleted.
				file.delete();
			}
		}
	}

	/**
	 * Makes sure the voice at url is in the cache, downloading it once, and then hands its local
	 * path to the listener. If the download fails the listener is not called.
	 */
	public void downLoadVoiceFile(String url, final DownLoadVoiceListener listener) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		// Trimming first means URLs differing only by surrounding spaces share one file.
		final String path = CacheFileUtils.getVoicePath(MD5Utils.md5(url.trim()));
		if (CacheFileUtils.isExists(path)) {
			// When cached, the listener is called at once, before this method returns; after a
			// download it is called later from the callback.
			listener.onDownLoadOk(path);
			return;
		}
		// Downloaded beside the final name, so a half-loaded file is never taken as cached.
		final File part = new File(path + ".part");
		ProtocolManager.getInstance(context).loadFile(url, part.getPath(), false, new RequestCallBack<File>() {

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				// Only a successful rename to the final name counts as done; otherwise the voice
				// is downloaded again next time.
				if (part.renameTo(new File(path))) {
					listener.onDownLoadOk(path);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}
}
