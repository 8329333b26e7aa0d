/*
 * Builds the app's storage paths from one root directory, chosen afresh on every call; each getter
 * goes through getFolder, which creates the folder before returning its path, and the file getters
 * append a file name.
 */
package com.sollanor.datacache;

import android.content.Context;
import android.os.Environment;

import com.sollanor.IHYApplication;

import java.io.File;

/**
 * Where the app keeps its files: under its external files folder when external storage is
 * mounted, otherwise under its internal files folder. Every folder is created when its path is
 * asked for.
 */
public class CacheFileUtils {

	private static final String CACHE_FOLDER = "cache";
	private static final String STRINGS_FOLDER = CACHE_FOLDER + File.separator + "strings";
	private static final String PHOTOS_FOLDER = "photos";
	private static final String UPLOAD_FOLDER = "upload";
	private static final String VOICE_FOLDER = "voice";

	private static File getRootDir() {
		Context context = IHYApplication.getContext();
		File dir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = context.getExternalFilesDir(null);
		}
		// getExternalFilesDir can return null even when storage reports mounted, so the internal
		// folder is the fallback in both cases.
		if (dir == null) {
			dir = context.getFilesDir();
		}
		return dir;
	}

	private static String getFolder(String name) {
		File dir = new File(getRootDir(), name);
		if (!dir.exists()) {
			// mkdirs also creates missing parents, e.g. cache for cache/strings.
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/** Folder sub of the image cache, e.g. ".images". */
	public static String getCacheImagePath(String sub) {
		// Example: ".images" gives root/cache/.images.
		return getFolder(CACHE_FOLDER + File.separator + sub);
	}

	/** Path of a picture saved by the user, named name. */
	public static String getPhotosPath(String name) {
		return getFolder(PHOTOS_FOLDER) + File.separator + name;
	}

	/** A new file path, named by the current time, for a photo to upload (e.g. from the camera). */
	public static String getUpLoadPhotosPath() {
		// Each call builds the name from the current millisecond count, so calls in different
		// milliseconds get different files.
		return getFolder(UPLOAD_FOLDER) + File.separator + System.currentTimeMillis() + ".jpg";
	}

	/** Path of the voice file named name (without extension): a recording or a downloaded voice. */
	public static String getVoicePath(String name) {
		// ".amr" is appended, so callers pass the name without an extension; DataManager passes
		// MD5Utils.md5 of the URL.
		return getFolder(VOICE_FOLDER) + File.separator + name + ".amr";
	}

	/** Folder of the cached JSON strings. */
	public static String getCacheStringFolder() {
		return getFolder(STRINGS_FOLDER);
	}

	/** Path of the cached JSON string stored under key. */
	public static String getCacheStringPath(String key) {
		// key is used as the file name unchanged; the strings folder is created first.
		return getCacheStringFolder() + File.separator + key;
	}

	public static boolean isExists(String path) {
		return new File(path).exists();
	}
}
