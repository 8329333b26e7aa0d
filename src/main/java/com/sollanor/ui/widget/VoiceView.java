/*
 * Voice message view that inflates layout_voice in its overridden init, which the VoiceViewParent
 * constructor calls; everything else, including setSoundTime, defers to the parent.
 */
package com.sollanor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sollanor.R;

/**
 * Function: 聊天发语音时的显示效果.
 */
public class VoiceView extends VoiceViewParent {

	@Override
	public void setSoundTime(String soundTimes) {
		super.setSoundTime(soundTimes);
	}

	public VoiceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void init() {
		// Runs from the parent constructor, so soundTime is still null and the time text starts
		// empty.
		View view = LayoutInflater.from(context).inflate(R.layout.layout_voice, null);
		progressBar = (ProgressBar) view.findViewById(R.id.PB_Upload);
		progressBar.setVisibility(View.GONE);
		tvTime = (TextView) view.findViewById(R.id.tv_time);
		tvTime.setText(soundTime);
		img_play = (ImageView) view.findViewById(R.id.img_play);
		addView(view);
	}
	
}
