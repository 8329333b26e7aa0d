/*
 * Turns a gallery or camera picture into an upload-ready JPEG: genarateFileToPhotos asks decode
 * for a checked, scaled and rotated bitmap, writes it to a new upload path and returns that path
 * or a status code as a string. decode reads only the bounds first to check size and ratio, then
 * decodes with a sample size and finishes with one matrix that also applies the EXIF rotation from
 * readRotation. galleryAddPic separately announces a saved file to the media scanner.
 */
package com.sollanor.tools;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;

import com.sollanor.IHYApplication;
import com.sollanor.datacache.CacheFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理：把相册或相机的图片检查尺寸后缩放、压缩到上传目录，以及把保存的图片加入系统相册。
 */
public class BitmapUtil {

	/** 长宽的最小值 */
	private static final int MIN_SIDE = 480;
	/** 作品上传图的最长边 */
	private static final int MAX_SIDE_PHOTO = 1280;
	/** 头像上传图的最长边 */
	private static final int MAX_SIDE_AVATAR = 640;
	/**
	 * JPEG quality on the 0 to 100 scale.
	 */
	private static final int JPEG_QUALITY = 85;

	/** result codes, also BitmapBuild.status */
	private static final int STATUS_OK = 0;
	private static final int STATUS_TOO_SMALL = -1;
	private static final int STATUS_BAD_RATIO = -2;

	/**
	 * Asks the media scanner to add the picture at path to the gallery.
	 */
	public static void galleryAddPic(String path) {
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		intent.setData(Uri.fromFile(new File(path)));
		// Sent through the application context, so no activity is needed.
		IHYApplication.getContext().sendBroadcast(intent);
	}

	/**
	 * Makes the upload copy of the picture at path, in a new file under the upload folder, turned
	 * upright by its EXIF orientation, scaled down to at most 1280 px on the longer side (640 for
	 * an avatar) and saved as JPEG.
	 *
	 * @param fromCamera the picture is the app's own camera capture, which is deleted once the
	 *            copy is written
	 * @param isAvatar the picture is a head portrait: the aspect ratio is not checked
	 * @return the copy's path; "-1" when width or height is under 480 px; "-2" when height / width
	 *         is over 2 or under 0.5 (not for an avatar); null when the picture cannot be read
	 *         or written
	 */
	public static String genarateFileToPhotos(String path, boolean fromCamera, boolean isAvatar) {
		if (TextUtils.isEmpty(path) || !new File(path).exists()) {
			return null;
		}
		// Avatars get the smaller limit and skip the ratio check.
		BitmapBuild build = decode(path, isAvatar ? MAX_SIDE_AVATAR : MAX_SIDE_PHOTO, !isAvatar);
		if (build.status != STATUS_OK) {
			// Status codes come back as strings, e.g. "-1", so callers compare against those
			// before treating the result as a path.
			return String.valueOf(build.status);
		}
		// Reached when the size checks passed but decoding yielded no bitmap.
		if (build.bitmap == null) {
			return null;
		}
		String target = CacheFileUtils.getUpLoadPhotosPath();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(target);
			if (!build.bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
				return null;
			}
		} catch (IOException e) {
			return null;
		} finally {
			// The bitmap is recycled whether or not the write succeeded.
			build.bitmap.recycle();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// the stream is discarded
				}
			}
		}
		// The camera original is deleted only after the copy is written, and never when it is the
		// copy's own path.
		if (fromCamera && !target.equals(path)) {
			new File(path).delete();
		}
		return target;
	}

	/**
	 * Checks the stored size, then decodes with a power-of-two sample size, scales the longer
	 * side down to maxSide and rotates by the EXIF orientation. The bitmap stays null when the
	 * status is not STATUS_OK or the file is no picture.
	 */
	private static BitmapBuild decode(String path, int maxSide, boolean checkRatio) {
		BitmapBuild build = new BitmapBuild();
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the dimensions are read here, with no pixels allocated, so a too-small or badly
		// shaped picture is rejected cheaply.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int width = options.outWidth;
		int height = options.outHeight;
		// An unreadable file leaves the dimensions not positive; the build goes back without a
		// bitmap.
		if (width <= 0 || height <= 0) {
			return build;
		}
		// Example: 470 x 2000 is too small, since its width is under 480.
		if (width < MIN_SIDE || height < MIN_SIDE) {
			build.status = STATUS_TOO_SMALL;
			return build;
		}
		// Example: 600 x 1300 fails, since 1300 > 2 * 600; 600 x 1200 passes, a ratio of exactly 2
		// being allowed.
		if (checkRatio && (height > 2 * width || 2 * height < width)) {
			build.status = STATUS_BAD_RATIO;
			return build;
		}
		int longer = Math.max(width, height);
		int sample = 1;
		// Doubles the sample while the halved size still reaches maxSide: a 4000 px side with
		// maxSide 1280 gives 2 (4000 / 4 = 1000 is below 1280), so the decoded side is about 2000,
		// never below maxSide.
		while (longer / (sample * 2) >= maxSide) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return build;
		}
		Matrix matrix = new Matrix();
		longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
		// The matrix does the exact reduction: about 2000 scaled by 1280 / 2000 = 0.64 gives 1280.
		if (longer > maxSide) {
			float scale = (float) maxSide / longer;
			matrix.postScale(scale, scale);
		}
		int degrees = readRotation(path);
		if (degrees != 0) {
			// Rotation is posted after the scale, so the maxSide limit holds whichever way the
			// picture ends up turned.
			matrix.postRotate(degrees);
		}
		if (!matrix.isIdentity()) {
			Bitmap turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
					matrix, true);
			// createBitmap may return the source itself, which must not be recycled then.
			if (turned != bitmap) {
				bitmap.recycle();
			}
			bitmap = turned;
		}
		build.bitmap = bitmap;
		return build;
	}

	/** Degrees to turn the picture by its EXIF orientation; 0 without EXIF. */
	private static int readRotation(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Mirrored and unknown orientations fall to default and are left unturned.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			// An unreadable EXIF block counts as no rotation.
			return 0;
		}
	}
}
