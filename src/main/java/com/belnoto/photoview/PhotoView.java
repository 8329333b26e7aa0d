/*
 * Displays a picture that a PhotoViewAttacher makes zoomable: construction creates one, which
 * registers itself back through setAttacher, and every setImage call then asks the current
 * attacher to refit the new picture with the zoom cleared.
 */
package com.belnoto.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that can be zoomed by pinching and double tapping, through its own
 * PhotoViewAttacher. A PhotoViewAttacher made later for this view replaces that one.
 */
public class PhotoView extends ImageView {

	private PhotoViewAttacher attacher;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The attacher is not stored here; its own constructor hands itself to setAttacher.
		new PhotoViewAttacher(this);
	}

	/**
	 * Called by a new PhotoViewAttacher; the one it replaces lets go of the view.
	 */
	void setAttacher(PhotoViewAttacher newAttacher) {
		// The old attacher is detached before the new one is stored; registering the same attacher
		// again does nothing.
		if (attacher != null && attacher != newAttacher) {
			attacher.cleanup();
		}
		attacher = newAttacher;
	}

	// Every new picture is fitted afresh, with the zoom reset.

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// attacher is still null while the superclass constructor runs, so a picture set then is
		// fitted by the update at the end of the attacher's constructor.
		if (attacher != null) {
			attacher.update();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		if (attacher != null) {
			attacher.update();
		}
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		if (attacher != null) {
			attacher.update();
		}
	}
}
