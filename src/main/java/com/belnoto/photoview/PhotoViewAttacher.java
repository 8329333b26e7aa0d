/*
 * Makes an ImageView pan and zoom by drawing it through a matrix: baseMatrix fits the drawable to
 * the view, suppMatrix holds the user's zoom and drag, and drawMatrix is their product handed to
 * the view. Touches go through onTouch to a ScaleGestureDetector and a GestureDetector whose
 * callbacks change suppMatrix and call applyMatrix, which pulls the picture back into bounds
 * before drawing. update rebuilds the base and clears the zoom; it runs on construction, on
 * scale-type changes, from PhotoView on new pictures and from onGlobalLayout when the view size
 * changes. After cleanup imageView is null, and the entry points and the zoom animation return
 * early.
 */
package com.belnoto.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

/**
 * Makes an ImageView zoomable. The picture is first fitted with the chosen scale type (the base
 * matrix); pinching, double taps and drags then act on a second matrix laid over it. The scale
 * stays between 1 (the fitted picture) and 3, a double tap switches between 1 and 2, and the
 * picture is kept from leaving gaps at the edges when it is larger than the view.
 *
 * A single tap on the picture goes to the OnPhotoTapListener; a single tap beside it (or with no
 * listener) counts as a click on the view.
 */
public class PhotoViewAttacher implements View.OnTouchListener,
		ViewTreeObserver.OnGlobalLayoutListener {

	private static final float MIN_SCALE = 1f;

	private static final float MID_SCALE = 2f;

	private static final float MAX_SCALE = 3f;

	/**
	 * Length of a double-tap zoom animation, in milliseconds.
	 */
	private static final int ZOOM_DURATION = 200;

	public interface OnPhotoTapListener {
		/**
		 * x and y are the tap's position in the displayed picture, from 0 to 1 each.
		 */
		void onPhotoTap(View view, float x, float y);
	}

	private ImageView imageView;

	private final GestureDetector gestureDetector;

	private final ScaleGestureDetector scaleDetector;

	private final Matrix baseMatrix = new Matrix();

	private final Matrix suppMatrix = new Matrix();

	private final Matrix drawMatrix = new Matrix();

	private final RectF displayRect = new RectF();

	/**
	 * Scratch array reused by getScale to read suppMatrix's entries without allocating.
	 */
	private final float[] values = new float[9];

	private ScaleType scaleType = ScaleType.FIT_CENTER;

	private OnPhotoTapListener photoTapListener;

	/**
	 * View size seen at the last layout; both start at 0, so the first layout with a real size
	 * triggers an update.
	 */
	private int lastWidth, lastHeight;

	public PhotoViewAttacher(ImageView view) {
		this.imageView = view;
		// Registering with the PhotoView first lets it clean up an earlier attacher before this
		// one installs its listeners; the other way round, that cleanup would clear the touch
		// listener set just below.
		if (view instanceof PhotoView) {
			((PhotoView) view).setAttacher(this);
		}
		// The view must draw through its image matrix for setImageMatrix to have any effect.
		view.setScaleType(ScaleType.MATRIX);
		view.setOnTouchListener(this);
		view.getViewTreeObserver().addOnGlobalLayoutListener(this);

		Context context = view.getContext();
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float scale = getScale();
						// Clamps the absolute zoom, then turns it back into a relative factor for
						// postScale: at scale 2.8 with a gesture factor of 1.2, the target 3.36 is
						// cut to 3, so the factor becomes 3 / 2.8, about 1.07.
						float target = Math.max(MIN_SCALE,
								Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
						float factor = target / scale;
						// Scaling about the focus point keeps the spot between the fingers fixed
						// on screen.
						suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
						applyMatrix();
						return true;
					}
				});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Finger movement during a pinch is left to onScale, so it is not also applied as
				// a drag.
				if (scaleDetector.isInProgress()) {
					return false;
				}
				// The distances are old position minus new, so they are negated to move the
				// picture with the finger; checkBounds then undoes any move past the edges.
				suppMatrix.postTranslate(-distanceX, -distanceY);
				applyMatrix();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Below the middle scale, e.g. at 1.5, the picture zooms to 2; at 2 or above it
				// returns to 1, around the tapped point.
				zoomTo(getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// Confirmed taps arrive only when no second tap followed, so a double tap never
				// also counts as a single tap.
				RectF rect = getDisplayRect();
				if (photoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
					// Example: with the picture spanning x 100 to 500 and a tap at x 300, the
					// listener gets (300 - 100) / 400 = 0.5.
					photoTapListener.onPhotoTap(imageView, (e.getX() - rect.left) / rect.width(),
							(e.getY() - rect.top) / rect.height());
				} else {
					imageView.performClick();
				}
				return true;
			}
		});
		// The view may already hold a picture and a size, so it is fitted now rather than at the
		// next change.
		update();
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		this.photoTapListener = listener;
	}

	/**
	 * Sets how the unzoomed picture is fitted into the view and resets the zoom. MATRIX is not a
	 * fitting of its own and is treated as FIT_CENTER.
	 */
	public void setScaleType(ScaleType scaleType) {
		this.scaleType = scaleType;
		update();
	}

	/**
	 * Refits the picture and drops any zoom; call after the drawable or the view size changed.
	 */
	public void update() {
		if (imageView == null) {
			return;
		}
		updateBaseMatrix();
		// Clearing suppMatrix brings the scale back to 1, the fitted picture.
		suppMatrix.reset();
		applyMatrix();
	}

	/**
	 * Detaches from the view: stops listening to it and ends running zoom animations.
	 */
	void cleanup() {
		if (imageView == null) {
			return;
		}
		imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		imageView.setOnTouchListener(null);
		// With imageView null, update, onTouch, onGlobalLayout and each animation frame return at
		// once.
		imageView = null;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Without a picture the view handles touches (and clicks) itself.
		if (imageView == null || imageView.getDrawable() == null) {
			return false;
		}
		// The scale detector goes first, so its isInProgress is already current when onScroll
		// checks it for the same event.
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// Every touch is consumed while a picture is shown, so the view sees a click only through
		// performClick on a single tap.
		return true;
	}

	@Override
	public void onGlobalLayout() {
		if (imageView == null) {
			return;
		}
		int width = imageView.getWidth();
		int height = imageView.getHeight();
		// Only a size change refits; refitting on every layout pass would throw away the user's
		// zoom each time.
		if (width != lastWidth || height != lastHeight) {
			lastWidth = width;
			lastHeight = height;
			update();
		}
	}

	private float getScale() {
		// Only suppMatrix is read, so 1 means the fitted picture whatever the base scale; the zoom
		// is always uniform, so MSCALE_X alone is enough.
		suppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private Matrix getDrawMatrix() {
		// postConcat applies suppMatrix after baseMatrix, so zoom and drag act in view coordinates
		// on top of the fitted picture.
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		return drawMatrix;
	}

	/**
	 * The picture's bounds in view coordinates, or null without a sized picture.
	 */
	private RectF getDisplayRect() {
		Drawable d = imageView.getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return null;
		}
		// The result is the shared displayRect field, overwritten by the next call, so callers
		// read it at once.
		displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		getDrawMatrix().mapRect(displayRect);
		return displayRect;
	}

	private void applyMatrix() {
		// Bounds are corrected in suppMatrix before the matrix reaches the view, so no
		// out-of-bounds frame is drawn.
		checkBounds();
		imageView.setImageMatrix(getDrawMatrix());
	}

	/**
	 * Moves the zoomed picture so that it fills the view along each axis where it is larger, and
	 * sits where the scale type puts it where it is smaller.
	 */
	private void checkBounds() {
		RectF rect = getDisplayRect();
		if (rect == null) {
			return;
		}
		float dx = offset(rect.left, rect.right, imageView.getWidth());
		float dy = offset(rect.top, rect.bottom, imageView.getHeight());
		suppMatrix.postTranslate(dx, dy);
	}

	private float offset(float start, float end, int viewSize) {
		float size = end - start;
		// Smaller than the view along this axis, so it is placed by scale type. Example: view
		// 1000, picture from 100 to 700 (600 long), centred: (1000 - 600) / 2 - 100 = 100, moving
		// it to 200..800.
		if (size <= viewSize) {
			switch (scaleType) {
			case FIT_START:
				return -start;
			case FIT_END:
				return viewSize - end;
			default:
				return (viewSize - size) / 2 - start;
			}
		}
		// Larger than the view: only a gap at one edge is closed. Example: with view 1000, a
		// picture from -800 to 700 gets 1000 - 700 = 300 and ends at -500..1000.
		if (start > 0) {
			return -start;
		}
		if (end < viewSize) {
			return viewSize - end;
		}
		return 0;
	}

	private void updateBaseMatrix() {
		baseMatrix.reset();
		Drawable d = imageView.getDrawable();
		float vw = imageView.getWidth();
		float vh = imageView.getHeight();
		// Without a picture, or before layout, the base stays identity; onGlobalLayout refits once
		// the view has a size.
		if (d == null || vw <= 0 || vh <= 0) {
			return;
		}
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		if (dw <= 0 || dh <= 0) {
			return;
		}
		float widthScale = vw / dw;
		float heightScale = vh / dh;
		float scale;
		switch (scaleType) {
		case CENTER:
			// CENTER keeps the natural size, centred, cropped or with borders.
			baseMatrix.postTranslate((vw - dw) / 2, (vh - dh) / 2);
			return;
		case CENTER_CROP:
			// Example for a 1080 x 1920 view and a 2000 x 1000 picture: widthScale 0.54,
			// heightScale 1.92; CENTER_CROP takes 1.92 and fills the view, cropping the sides.
			scale = Math.max(widthScale, heightScale);
			break;
		case CENTER_INSIDE:
			// With the same sizes CENTER_INSIDE takes 0.54; the cap at 1 keeps a picture smaller
			// than the view at its natural size.
			scale = Math.min(1f, Math.min(widthScale, heightScale));
			break;
		default:
			Matrix.ScaleToFit fit;
			switch (scaleType) {
			case FIT_START:
				fit = Matrix.ScaleToFit.START;
				break;
			case FIT_END:
				fit = Matrix.ScaleToFit.END;
				break;
			case FIT_XY:
				fit = Matrix.ScaleToFit.FILL;
				break;
			default:
				fit = Matrix.ScaleToFit.CENTER;
				break;
			}
			// setRectToRect maps the picture's bounds onto the view's; FILL stretches each axis on
			// its own, the other fits keep the aspect ratio.
			baseMatrix.setRectToRect(new RectF(0, 0, dw, dh), new RectF(0, 0, vw, vh), fit);
			return;
		}
		baseMatrix.postScale(scale, scale);
		// Centres the scaled picture; a negative offset crops equally on both sides.
		baseMatrix.postTranslate((vw - dw * scale) / 2, (vh - dh * scale) / 2);
	}

	/**
	 * Animates the zoom from the current scale to target around the given point.
	 */
	private void zoomTo(final float target, final float focusX, final float focusY) {
		final float start = getScale();
		final long startTime = System.currentTimeMillis();
		postOnAnimation(new Runnable() {
			@Override
			public void run() {
				// cleanup may run between two frames.
				if (imageView == null) {
					return;
				}
				// Elapsed fraction of the 200 ms animation, capped at 1 so the last frame lands
				// exactly on target.
				float t = Math.min(1f, (System.currentTimeMillis() - startTime) / (float) ZOOM_DURATION);
				// suppMatrix accumulates, so the wanted absolute scale is divided by the current
				// one: from 1 to 2, halfway, the wanted scale is 1.5, and at a current 1.2 the
				// factor is 1.25.
				float factor = (start + (target - start) * t) / getScale();
				suppMatrix.postScale(factor, factor, focusX, focusY);
				applyMatrix();
				if (t < 1f) {
					// The same Runnable is posted again until t reaches 1.
					postOnAnimation(this);
				}
			}
		});
	}

	private void postOnAnimation(Runnable runnable) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			SDK16.postOnAnimation(imageView, runnable);
		} else {
			// Older platforms get a plain 16 ms delay, about one frame at 60 frames per second.
			imageView.postDelayed(runnable, 16);
		}
	}
}
