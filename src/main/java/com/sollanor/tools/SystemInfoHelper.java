/*
 * Controls the music-stream volume through AudioManager and reads or sets the screen brightness of
 * the hosting window. The brightness methods cast the context to Activity, so they need an
 * Activity context. The maximum volume is cached in a static field shared by all instances, and
 * setVolume checks requests against it.
 */
package com.sollanor.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.view.WindowManager;

import com.sollanor.ui.manager.LogManager;

/**
 * @Description: 系统服务管理
 * 
 */
public class SystemInfoHelper {
	private static String TAG = "SystemInfoHelper";
	private Context mContext;

	private IntentFilter mFilter;

	private AudioManager mAudioManager;
	/**
	 * 0 means the value has not been read yet; it is filled on the first call to getMaxVolume.
	 */
	private static int max_volume = 0;
	public SystemInfoHelper(Context context) {
		mContext = context;
		mFilter = new IntentFilter();
		mFilter.addAction(Intent.ACTION_BATTERY_CHANGED);

		mAudioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);

	}
	
	/**
	 * 获取当前最大音量
	 */
	public int getMaxVolume(){
		if(max_volume == 0){
			max_volume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		}
		return max_volume;
	}
	
	/**
	 * 获取当前音量
	 */
	public int getCurrentVolume(){
		return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}
	
	/**
	 *调节音量
	 *0（静音）到最大音量
	 * */
	public void setVolume(int volume) {
		LogManager.e(TAG, "setVolume volume = " +volume);
		// Values outside the range are ignored without any error. With a maximum of 15, a request
		// of 20 leaves the volume unchanged. Flags 0 means no volume UI is shown.
		if(volume <= getMaxVolume() && volume >= 0){
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		}
	}
	/**
	 * 设置亮度,限制在0.1～1.0
	 */
	public float setBrightness(float brightness) {
		WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
		lp.screenBrightness = brightness;
		// Clamped and returned: 1.5 gives 1.0 and 0.05 gives 0.1.
		if (lp.screenBrightness > 1.0f) {
			lp.screenBrightness = 1.0f;
		} else if (lp.screenBrightness < 0.1) {
			lp.screenBrightness = 0.1f;
		}
		LogManager.e(TAG, "lp.screenBrightness= "+lp.screenBrightness);
		((Activity) mContext).getWindow().setAttributes(lp);
		return lp.screenBrightness;
	}

	/**
	 * 获取亮度
	 */
	public float getBrightness() {
		WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
		// Returns the window's own value, which is -1 (no override) until setBrightness has been
		// called.
		return lp.screenBrightness;
	}
}
