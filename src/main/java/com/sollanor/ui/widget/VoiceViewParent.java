/*
 * Shows a chat voice message as a compound RelativeLayout. init runs from the constructor and is
 * overridden by subclasses to inflate their own layout; it finds the progress bar, duration text
 * and play icon. The other methods switch these views between uploading (spinner only), stopped
 * (icon and duration) and playing (animated icon). stopVoice also stops the shared
 * MediaPlayerManager player.
 */
package com.sollanor.ui.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollanor.R;
import com.sollanor.tools.NumberUtil;
import com.sollanor.ui.manager.MediaPlayerManager;

public class VoiceViewParent extends RelativeLayout {

	protected Context context;
	public TextView tvTime;
	protected ProgressBar progressBar;
	protected ImageView img_play;
	/**
	 * Raw duration text kept from setSoundTime; stopState parses it again each time.
	 */
	protected String soundTime;
	protected int time;

	/**
	 * Needs init to have run, since it writes tvTime. For example, "12" shows 12, and a value
	 * whose parse throws NumberFormatException shows 0.
	 */
	public void setSoundTime(String soundTime) {
		this.soundTime = soundTime;
		try {
			time = NumberUtil.strToInt(soundTime);
		} catch (NumberFormatException e) {
			time = 0;
		}
		tvTime.setText("" + time);
	}

	public VoiceViewParent(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// The overridable init runs during construction, so a subclass's version runs before that
		// subclass's constructor body.
		init();
	}

	public void init() {
		View view = LayoutInflater.from(context).inflate(R.layout.layout_voice, null);
		progressBar = (ProgressBar) view.findViewById(R.id.PB_Upload);
		progressBar.setVisibility(View.GONE);
		tvTime = (TextView) view.findViewById(R.id.tv_time);
		tvTime.setText(soundTime);
		img_play = (ImageView) view.findViewById(R.id.img_play);
		addView(view);
	}
	
	/**
	 * 停止播放
	 */
	public void stopVoice() {
		stopState();
		MediaPlayerManager.getInstance().stop();
	}

	/**
	 * stopState:停止状态.
	 */

	public void stopState() {
		// Replacing the background with the static icon also drops the frame animation started by
		// playState.
		if (null != tvTime && null != img_play) {
			progressBar.setVisibility(View.GONE);
			tvTime.setVisibility(View.VISIBLE);
			try {
				time = NumberUtil.strToInt(soundTime);
			} catch (NumberFormatException e) {
				time = 0;
			}
			tvTime.setText("" + time);
			img_play.setVisibility(View.VISIBLE);
			img_play.setBackgroundResource(R.drawable.chat_voice_play);
		}
	}

	/**
	 * upload:上传时候的显示.
	 */
	public void upload() {
		progressBar.setVisibility(View.VISIBLE);
		tvTime.setVisibility(View.GONE);
		img_play.setVisibility(View.GONE);
	}

	/**
	 * playState:播放状态.
	 */

	public void playState() {
		// 切换为播放动画并启动
		img_play.setBackgroundResource(R.anim.voice_arrow);
		// The cast assumes the animation resource inflates to an AnimationDrawable; its frames run
		// until stopState replaces the background.
		AnimationDrawable fameAnim = (AnimationDrawable) img_play.getBackground();
		fameAnim.start();
	}
	
}
