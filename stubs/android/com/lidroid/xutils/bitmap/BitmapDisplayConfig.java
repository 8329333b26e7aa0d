/*
 * Stand-in written for this project, replacing the image display options of the xUtils library
 * (com.lidroid.xutils), which can't be had.
 */
package com.lidroid.xutils.bitmap;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Lacks the xUtils options for a maximum bitmap size, a display animation and a load priority.
 */
public class BitmapDisplayConfig {
	private Drawable loadingDrawable;
	private Drawable loadFailedDrawable;
	private boolean autoRotation;
	private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
	private boolean showOriginal;

	public Drawable getLoadingDrawable() {
		return loadingDrawable;
	}

	public void setLoadingDrawable(Drawable loadingDrawable) {
		this.loadingDrawable = loadingDrawable;
	}

	public Drawable getLoadFailedDrawable() {
		return loadFailedDrawable;
	}

	public void setLoadFailedDrawable(Drawable loadFailedDrawable) {
		this.loadFailedDrawable = loadFailedDrawable;
	}

	/** Whether a JPEG is turned upright by its EXIF orientation. */
	public boolean isAutoRotation() {
		return autoRotation;
	}

	public void setAutoRotation(boolean autoRotation) {
		this.autoRotation = autoRotation;
	}

	public Bitmap.Config getBitmapConfig() {
		return bitmapConfig;
	}

	public void setBitmapConfig(Bitmap.Config bitmapConfig) {
		this.bitmapConfig = bitmapConfig;
	}

	/** Whether the image keeps its full size instead of being scaled down to the screen. */
	public boolean isShowOriginal() {
		return showOriginal;
	}

	public void setShowOriginal(boolean showOriginal) {
		this.showOriginal = showOriginal;
	}
}
