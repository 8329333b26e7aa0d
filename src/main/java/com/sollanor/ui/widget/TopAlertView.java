/*
 * A banner that shows a message in a colored bar and hides it again. alert and showAlaways leave
 * the bar up. The three timed variants queue a hide 1000 ms later through the shared UiHandler.
 * All five clear that handler's queue first, so only the latest hide stays pending. The hide path
 * makes the bar INVISIBLE and resets its text and color to the cancel prompt.
 */
package com.sollanor.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollanor.R;

@SuppressLint("HandlerLeak")
public class TopAlertView extends RelativeLayout {

	private TextView tvAlert;
	View view ;
	/**
	 * Created along with the view, on the constructing thread's looper; every delayed hide goes
	 * through it.
	 */
	UiHandler handler=new UiHandler();
	public TopAlertView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflated without a parent and added with match-parent params; the color is set on view,
		// not on this layout.
		view = LayoutInflater.from(context).inflate(R.layout.layout_top_alert, null);
		tvAlert = (TextView)view.findViewById(R.id.Tv_Alert);
		LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		view.setBackgroundColor(Color.parseColor("#ccd9002d"));
		addView(view,params);
	}

	public TextView getTvAlert() {
		return tvAlert;
	}

	public void setTvAlert(TextView tvAlert) {
		this.tvAlert = tvAlert;
	}
	
	public void alert(String s){
		// Drops any queued hide, so the alert stays up until hide or a later timed show.
		handler.removeCallbacksAndMessages(null);
		setVisibility(View.VISIBLE);
		view.setBackgroundColor(Color.parseColor("#ccd9002d"));
		this.tvAlert.setText(s);
	}

	/**
	 * Unlike show, this schedules no hide and drops a queued one, so the bar stays until hide.
	 */
	public void showAlaways(String s){
		handler.removeCallbacksAndMessages(null);
		setVisibility(View.VISIBLE);
		view.setBackgroundColor(Color.parseColor("#ccffff59"));
		this.tvAlert.setText(s);
	}
	
	public void show(String s){
		setVisibility(View.VISIBLE);
		view.setBackgroundColor(Color.parseColor("#ccffff59"));
		this.tvAlert.setText(s);
		// Each call replaces the queued hide with its own after 1000 ms.
		handler.removeCallbacksAndMessages(null);
		// UiHandler dispatches this Runnable itself and hides the bar at that point. The empty
		// Message the Runnable sends then hides it a second time.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				handler.sendMessage(new Message());
			}
		}, 1000);
	}
	
	
	public void show(String s,String color){
		setVisibility(View.VISIBLE);
		// Color.parseColor throws IllegalArgumentException for a string it cannot parse, after the
		// bar is already visible but before the text is set or a hide is queued.
		view.setBackgroundColor(Color.parseColor(color));
		this.tvAlert.setText(s);
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				handler.sendMessage(new Message());
			}
		}, 1000);
	}
	
	/**
	 * Same as show(String) but with the alert color.
	 */
	public void showAlert(String s){
		setVisibility(View.VISIBLE);
		view.setBackgroundColor(Color.parseColor("#ccd9002d"));
		this.tvAlert.setText(s);
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				handler.sendMessage(new Message());
			}
		}, 1000);
	}
	
	/**
	 * 消失
	 */
	public void hide(){
		// INVISIBLE keeps the bar's layout space.
		setVisibility(View.INVISIBLE);
	}
	 /**
	  * Shows the fixed cancel prompt without touching the handler, so a hide queued by an earlier
	  * show still fires.
	  */
	 public void cancle() {
		 setVisibility(View.VISIBLE);
		 view.setVisibility(View.VISIBLE);
		 tvAlert.setText("松开后取消");
		 view.setBackgroundColor(Color.parseColor("#ccd9002d"));
	 }

	class UiHandler extends Handler{
		@Override
		public void dispatchMessage(Message msg) {
			// For a posted Runnable, super runs it; for a plain Message it adds nothing. In both
			// cases the lines below hide and reset the bar.
			super.dispatchMessage(msg);
			Log.e("debug", "handler");
			setVisibility(View.INVISIBLE);
			tvAlert.setText("松开后取消");
			view.setBackgroundColor(Color.parseColor("#ccd9002d"));
		}
	}
}
