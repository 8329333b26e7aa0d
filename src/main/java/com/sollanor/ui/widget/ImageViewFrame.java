/*
 * Draws like a plain ImageView unless setUseCircle(true) was called. In that case onDraw clips the
 * canvas to a centred circle before letting ImageView draw.
 */
package com.sollanor.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that can show its picture cut to a circle centred in the view.
 */
public class ImageViewFrame extends ImageView {

	private boolean useCircle;

	/**
	 * Reused on every draw, so no new Path is allocated per frame.
	 */
	private final Path clipPath = new Path();

	public ImageViewFrame(Context context) {
		super(context);
	}

	public ImageViewFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageViewFrame(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * true clips the picture to the largest circle that fits the view; false draws it whole.
	 */
	public void setUseCircle(boolean useCircle) {
		this.useCircle = useCircle;
		// Redraws at once with the new shape.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!useCircle) {
			super.onDraw(canvas);
			return;
		}
		int w = getWidth();
		int h = getHeight();
		clipPath.reset();
		// The radius is half the shorter side; e.g. a 200x120 view gets a circle centred at (100,
		// 60) with radius 60.
		clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		// The clip is undone after drawing, so it does not affect later drawing on the same
		// canvas.
		int save = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
