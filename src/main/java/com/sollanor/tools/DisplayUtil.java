/*
 * Caches the screen's density, font scale and pixel size in static fields so later calls can
 * convert between dp, sp and px and fit images to the screen width. init must run first, because
 * scale and fontScale hold -1 and width holds 0 until then. Each conversion adds 0.5 before
 * truncating, which rounds positive results to the nearest pixel.
 */
package com.sollanor.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * 资源适应工具类
 */
public class DisplayUtil {

	private static float scale = -1f;// 屏幕分辨率表示比例
	private static float fontScale = -1f;// 字体大小适应根据上面得到的

	public static int width;// 屏幕宽（像素）
	public static int height;// 屏幕高（像素）
	public static int displayType;// 是屏幕类型

	public static final int SMALL = 0;// 小分辨率类型
	public static final int MIDDLE = 1;// 中分辨率
	public static final int LARGE = 2;// 大分辨率
	public static final int XLARGE = 3;// 超大分辨率

	/**
	 * 
	 * @param context
	 *            系统上下文
	 */
	public static void init(Context context) {
		// The context must be an Activity, or the cast below throws ClassCastException.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		scale = dm.density;

		fontScale = dm.scaledDensity;

		width = dm.widthPixels;
		height = dm.heightPixels;

		// 按屏幕宽度划分屏幕类型
		if (width >= 320 && width < 480) {
			displayType = SMALL;
		} else if (width >= 480 && width < 720) {
			displayType = MIDDLE;
		} else if (width >= 720 && width < 1080) {
			displayType = LARGE;
		} else {
			displayType = XLARGE;
		}
	}

	/**
	 * 
	 * @return 屏幕宽（像素）
	 */
	public static int getSreenWidth() {
		return width;
	}

	/**
	 * 
	 * @return 屏幕高（像素）
	 */
	public static int getSreenHeight() {
		return height;
	}

	/**
	 * 
	 * @return 屏幕类型（小，中，大，超大）
	 */
	public static int getDisplayType() {
		return displayType;
	}

	/**
	 * 根据手机的分辨率从dp 的单位转成为px
	 */
	public static int dip2px(float dpValue) {
		// For example, density 2.75 and 10 dp give 27.5 + 0.5 = 28 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从px(像素)的单位 转成为dp
	 */
	public static int px2dip(float pxValue) {
		return (int) (pxValue / scale + 0.5f);

	}

	/*
	 * 返回字体尺寸
	 */
	public static int px2sp(float pxValue) {
		return (int) (pxValue / fontScale + 0.5f);
	}

	public static int sp2px(float spValue) {
		return (int) (spValue * fontScale + 0.5f);
	}

	/**
	 * 
	 * @param padding
	 *            两边的pandding值
	 * @param w
	 *            原始的图片宽
	 * @param h
	 *            原始的图片高
	 * @return 新的宽和高
	 */
	public static Point getPicWidthAndHeight(int padding, int w, int h) {
		Point point = new Point();

		// The padding is in dp; it is converted to px and doubled for both sides. The local scale
		// below shadows the field.
		int margin = dip2px(padding) * 2;

		// Width always fills the screen minus the margin, and height keeps the aspect ratio.
		// Screen 1080, margin 60 and image 510x300 give scale 2 and a result of 1020x600.
		float scale = (float) (width - margin) / w;
		int scaleWidth = width - margin;
		int scaleHeight = (int) (h * scale);
		point.x = scaleWidth;
		point.y = scaleHeight;

		return point;
	}
	/**
	 * 
	 * @param padding
	 *            两边的pandding值
	 * @param w
	 *            原始的图片宽
	 * @param h
	 *            原始的图片高
	 * @return 新的宽和高
	 */
	public static Point getPicWidthAndHeightMessage(int padding, int w, int h) {
		Point point = new Point();

		int margin = dip2px(padding) * 2;
		// Landscape images fit their width to the available space, while portrait or square ones
		// fit their height. A 300x600 image with 1020 available gives 510x1020.
		if (w > h) {
			float scale = (float) (width - margin) / w;
			int scaleWidth = width - margin;
			int scaleHeight = (int) (h * scale);
			point.x = scaleWidth;
			point.y = scaleHeight;
		} else {

			float scale = (float) (width - margin) / h;

			int scaleWidth = (int) (w * scale);

			point.x = scaleWidth;
			point.y = width - margin;
		}

		return point;
	}

}
