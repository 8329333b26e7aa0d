/*
 * Forwards a runnable to View.postOnAnimation, an API level 16 call, through one static method.
 */
package com.belnoto.photoview;

import android.annotation.TargetApi;
import android.view.View;

/**
 * @ClassName: SDK16
 * @Description: AndroidSDK 16以后的方法补丁包装类
 * 
 */
@TargetApi(16)
public class SDK16 {
	public static void postOnAnimation(View view, Runnable runnable) {
		view.postOnAnimation(runnable);
	}
}
