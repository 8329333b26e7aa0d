/*
 * Stand-in written for this project, replacing the image loader of the xUtils library
 * (com.lidroid.xutils), which can't be had. Loads an http(s) URL (through a disk cache whose file
 * names are the MD5 hex of the URL) or a local file path into an ImageView off the main thread,
 * keeps decoded bitmaps in a memory cache, and sets the result on the main looper.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BitmapUtils {
	private static final int TIMEOUT = 15000;

	private final Context context;
	private final File diskCacheDir;
	private final long diskCacheSize;
	private final LruCache<String, Bitmap> memoryCache;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final BitmapDisplayConfig defaultConfig = new BitmapDisplayConfig();
	/** The URL each ImageView was last asked to show; used on the main thread only. */
	private final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();
	private ThreadPoolExecutor pool = newPool(3);

	private final Object pauseLock = new Object();
	private boolean paused;
	/** Bumped by stopTasks(); tasks queued under an older value are dropped. */
	private int generation;

	/**
	 * Unlike xUtils, which throws IllegalArgumentException for a memory cache percent outside 0.05
	 * to 0.8, this constructor accepts any value and always keeps at least one byte of cache.
	 */
	public BitmapUtils(Context context, String diskCachePath, float memoryCachePercent, int diskCacheSize) {
		this.context = context;
		this.diskCacheDir = new File(diskCachePath);
		this.diskCacheSize = diskCacheSize;
		int memoryBytes = (int) Math.max(1, Runtime.getRuntime().maxMemory() * memoryCachePercent);
		this.memoryCache = new LruCache<String, Bitmap>(memoryBytes) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	public void configThreadPoolSize(int size) {
		ThreadPoolExecutor old = pool;
		pool = newPool(size);
		old.shutdown();
	}

	public void display(ImageView imageView, String uri) {
		display(imageView, uri, null);
	}

	public void display(final ImageView imageView, final String uri, BitmapDisplayConfig displayConfig) {
		final BitmapDisplayConfig config = displayConfig == null ? defaultConfig : displayConfig;
		wanted.put(imageView, uri);
		if (TextUtils.isEmpty(uri)) {
			showFailed(imageView, config);
			return;
		}
		Bitmap cached = memoryCache.get(uri);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		if (config.getLoadingDrawable() != null) {
			imageView.setImageDrawable(config.getLoadingDrawable());
		}
		final int taskGeneration;
		synchronized (pauseLock) {
			taskGeneration = generation;
		}
		pool.execute(new Runnable() {
			@Override
			public void run() {
				if (!waitWhilePaused(taskGeneration)) {
					return;
				}
				final Bitmap bitmap = load(uri, config);
				if (bitmap != null) {
					memoryCache.put(uri, bitmap);
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!uri.equals(wanted.get(imageView))) {
							return;
						}
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						} else {
							showFailed(imageView, config);
						}
					}
				});
			}
		});
	}

	public Bitmap getBitmapFromMemCache(String uri, BitmapDisplayConfig config) {
		return memoryCache.get(uri);
	}

	public File getBitmapFileFromDiskCache(String uri) {
		File file = cacheFile(uri);
		return file.exists() ? file : null;
	}

	public void clearCache() {
		memoryCache.evictAll();
		File[] files = diskCacheDir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	public void clearMemoryCache(String uri) {
		memoryCache.remove(uri);
	}

	public void clearDiskCache(String uri) {
		cacheFile(uri).delete();
	}

	/** Disk cache files are written whole as they arrive, so nothing is left to flush. */
	public void flushCache() {
	}

	public void closeCache() {
		memoryCache.evictAll();
	}

	public void pauseTasks() {
		synchronized (pauseLock) {
			paused = true;
		}
	}

	public void resumeTasks() {
		synchronized (pauseLock) {
			paused = false;
			pauseLock.notifyAll();
		}
	}

	public void stopTasks() {
		synchronized (pauseLock) {
			generation++;
			pauseLock.notifyAll();
		}
		pool.getQueue().clear();
	}

	private static ThreadPoolExecutor newPool(int size) {
		return new ThreadPoolExecutor(size, size, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
	}

	/** Waits while tasks are paused; false when the task was stopped meanwhile. */
	private boolean waitWhilePaused(int taskGeneration) {
		synchronized (pauseLock) {
			while (paused && taskGeneration == generation) {
				try {
					pauseLock.wait();
				} catch (InterruptedException e) {
					return false;
				}
			}
			return taskGeneration == generation;
		}
	}

	private void showFailed(ImageView imageView, BitmapDisplayConfig config) {
		if (config.getLoadFailedDrawable() != null) {
			imageView.setImageDrawable(config.getLoadFailedDrawable());
		}
	}

	private Bitmap load(String uri, BitmapDisplayConfig config) {
		File file;
		if (uri.startsWith("http://") || uri.startsWith("https://")) {
			file = cacheFile(uri);
			if (file.exists()) {
				file.setLastModified(System.currentTimeMillis());
			} else if (!fetch(uri, file)) {
				return null;
			}
		} else {
			file = new File(uri);
		}
		return decode(file, config);
	}

	private boolean fetch(String uri, File file) {
		File tmp = null;
		try {
			diskCacheDir.mkdirs();
			tmp = File.createTempFile(file.getName(), ".tmp", diskCacheDir);
			HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
			try {
				conn.setConnectTimeout(TIMEOUT);
				conn.setReadTimeout(TIMEOUT);
				if (conn.getResponseCode() >= 300) {
					return false;
				}
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(tmp);
				try {
					HttpUtils.copy(in, out);
				} finally {
					out.close();
					in.close();
				}
			} finally {
				conn.disconnect();
			}
			if (!tmp.renameTo(file)) {
				return false;
			}
			trimDiskCache();
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			if (tmp != null) {
				tmp.delete();
			}
		}
	}

	/** Deletes the least recently used files while the disk cache is over its size. */
	private synchronized void trimDiskCache() {
		File[] files = diskCacheDir.listFiles();
		if (files == null) {
			return;
		}
		long total = 0;
		for (File file : files) {
			total += file.length();
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		for (int i = 0; i < files.length && total > diskCacheSize; i++) {
			total -= files[i].length();
			files[i].delete();
		}
	}

	private Bitmap decode(File file, BitmapDisplayConfig config) {
		if (!file.isFile()) {
			return null;
		}
		String path = file.getAbsolutePath();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = config.getBitmapConfig();
		if (!config.isShowOriginal()) {
			// Halve the size while it still covers the screen.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			DisplayMetrics screen = context.getResources().getDisplayMetrics();
			int sample = 1;
			while (options.outWidth / (sample * 2) >= screen.widthPixels
					&& options.outHeight / (sample * 2) >= screen.heightPixels) {
				sample *= 2;
			}
			options.inSampleSize = sample;
			options.inJustDecodeBounds = false;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap != null && config.isAutoRotation()) {
			bitmap = rotateUpright(bitmap, path);
		}
		return bitmap;
	}

	private static Bitmap rotateUpright(Bitmap bitmap, String path) {
		int orientation;
		try {
			orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
		} catch (IOException e) {
			return bitmap;
		}
		int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
				: orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
				: orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
		if (degrees == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	private File cacheFile(String uri) {
		return new File(diskCacheDir, md5(uri));
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException | IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
