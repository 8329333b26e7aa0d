/*
 * A layout that inflates a record button and a time label, plays the button's frame animation, and
 * counts seconds with a Handler that reschedules itself. Each tick sends a what 1 message to
 * uiHandler, which writes the count into the label. When the count passes TOTAL_TIME, the timeout
 * listener runs and the timer stops. The canStart flag stops startTiming from launching a second
 * timer while one is running, and stopAutoFlowTimer sets it back.
 */
package com.sollanor.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollanor.R;

@SuppressLint("HandlerLeak")
public class TimeRecordView extends RelativeLayout {

	/**
	 * Reads time when the message is dispatched rather than when it is sent, so the label shows
	 * the count after that tick's increment.
	 */
	private UiHandler uiHandler;

	/**
	 * 定时器时间间隔
	 */
	private long TIMESPAN = 1000;

	/**
	 * The timeout fires on the tick that takes time above this value, so with TIMESPAN 1000 it is
	 * the 61st tick, about 61 s after start.
	 */
	private static final int TOTAL_TIME = 60;
	
	/**
	 * Null whenever the timer is stopped; the tick code checks it after a possible stop to decide
	 * whether to schedule the next tick.
	 */
	private Handler handler;
	
	/**
	 * 已计时时间
	 */
	private int time;
	
	/**
	 * 是否需要定时
	 */
	private boolean needTiming;
	
	private Button imgRecorde;
	private TextView tvRecordTime;
	private onRecordTimeOut timeOut;
	
	/**
	 * 能否开始计时
	 */
	private boolean canStart;
	
	public TimeRecordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflated without a parent, then added with match-parent params so it fills this layout.
		View v = LayoutInflater.from(context).inflate(R.layout.layout_time_record, null);
		LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		addView(v,params);
		imgRecorde = (Button)v.findViewById(R.id.Img_Record_Voive);
		tvRecordTime = (TextView)v.findViewById(R.id.Tv_Recore_Time);
		needTiming = true;
		uiHandler = new UiHandler();
		canStart = true;
	}
	
	/**
	 * The button background must be an AnimationDrawable, otherwise the cast throws
	 * ClassCastException.
	 */
	public void startAnimation(){
		//获取动画背景  
		AnimationDrawable ad = (AnimationDrawable)imgRecorde.getBackground();
		ad.start();//开始播放动画！  
	}
	
	/**
	 * Resets the count even when a timer is already running, in which case that timer simply keeps
	 * ticking from 0.
	 */
	public void startTiming(){
		needTiming = true;
		time = 0;
		if(canStart){
			startAutoFlowTimer();
		}
	}
	
	public void startAutoFlowTimer(){
		//先移除原来的
		stopAutoFlowTimer();

		// The stop call above has just set handler to null, so this branch always runs and only
		// one tick chain exists at a time.
		if (handler == null){
			handler = new Handler() {
				public void handleMessage(Message msg) {
					Message message = new Message();
					message.what = 1;
					uiHandler.sendMessage(message);
					time++;
					// On the timeout tick the listener runs first. stopAutoFlowTimer then nulls
					// handler, so the else branch below also calls stopTiming, which sets time to
					// 0 and needTiming to false.
					if(time > TOTAL_TIME){
						if(timeOut != null){
							timeOut.onTimeOut();
						}
						stopAutoFlowTimer();
					}
					if (handler != null){
						//handler自带方法实现定时器
						Message msgnew = handler.obtainMessage(0);
						sendMessageDelayed(msgnew, TIMESPAN);
					}
					else{
						stopAutoFlowTimer();
						stopTiming();
					}
				}
			};
			// Blocks startTiming from restarting the timer until stopAutoFlowTimer sets canStart
			// back to true.
			canStart = false;
			//延时发送第一条消息
			Message msg = handler.obtainMessage(0);
			// The first tick comes TIMESPAN after start, not immediately.
			handler.sendMessageDelayed(msg, TIMESPAN);
		}
	}
	
	public void stopAutoFlowTimer(){
		if (handler != null)
			handler.removeMessages(0);
		canStart = true;
		handler = null;
	}

	public onRecordTimeOut getTimeOut() {
		return timeOut;
	}

	public void setTimeOut(onRecordTimeOut timeOut) {
		this.timeOut = timeOut;
	}

	/**
	 * Unlike stopAutoFlowTimer, this also zeroes the count and clears needTiming.
	 */
	public void stopTiming(){
		time = 0;
		needTiming = false;
		stopAutoFlowTimer();
	}
	
	public interface onRecordTimeOut{
		void onTimeOut();
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public boolean isNeedTiming() {
		return needTiming;
	}

	public void setNeedTiming(boolean needTiming) {
		this.needTiming = needTiming;
	}
	
	public boolean isCanStart() {
		return canStart;
	}

	public void setCanStart(boolean canStart) {
		this.canStart = canStart;
	}

	/**
	 * Overrides dispatchMessage, so every message it gets goes through this switch, and only what
	 * 1 has an effect.
	 */
	class UiHandler extends Handler {
		@Override
		public void dispatchMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case 1:
				if (tvRecordTime != null) {
					tvRecordTime.setText("" + time);
				}
				break;
			}
		}
	}
}
