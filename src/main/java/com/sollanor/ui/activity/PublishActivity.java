/*
 * Lets the user build a question around one picture, with an optional description, category, time
 * choice, location and voice clip, and then upload it. PhoneTool is built with this activity's
 * handler, and TaskHandle handles image outcomes 1 to 3. The done button becomes active only after
 * outcome 1 stores the processed path in tempFileName. Voice uses two popups. The record popup's
 * press-and-hold button writes a file whose path goes into fullVoiceName; once that field is set,
 * the voice bar opens the play popup instead, which plays through PlayTask. submit reads every
 * field, posts them in one request, and clears the form on success.
 */
package com.sollanor.ui.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.belnoto.task.Task;
import com.belnoto.task.TaskManager;
import com.sollanor.IHYBaseActivity;
import com.sollanor.R;
import com.sollanor.config.ConfigManager;
import com.sollanor.datacache.CacheFileUtils;
import com.sollanor.datacache.DataManager;
import com.sollanor.protocol.ProtocolEnum;
import com.sollanor.protocol.ProtocolManager;
import com.sollanor.protocol.ProtocolManager.RequestListener;
import com.sollanor.tools.DataUtil;
import com.sollanor.tools.GenerateSequenceUtil;
import com.sollanor.tools.NumberUtil;
import com.sollanor.tools.PhoneTool;
import com.sollanor.tools.SettingUtil;
import com.sollanor.tools.Utils;
import com.sollanor.ui.entity.ResponseMessage;
import com.sollanor.ui.manager.LogManager;
import com.sollanor.ui.manager.LoginManager;
import com.sollanor.ui.manager.MediaPlayerManager;
import com.sollanor.ui.manager.RecorderManager;
import com.sollanor.ui.widget.ImageViewFrame;
import com.sollanor.ui.widget.PublishCustomTextView;
import com.sollanor.ui.widget.TimeRecordView;
import com.sollanor.ui.widget.TitleBar;
import com.sollanor.ui.widget.TopAlertView;
import com.sollanor.ui.widget.VoiceViewPic;
import com.lidroid.xutils.http.RequestParams;

import java.io.File;

/**
 * Description:发布提问
 */
@SuppressLint("HandlerLeak")
public class PublishActivity extends IHYBaseActivity implements OnClickListener {

	private TopAlertView topAlertView;
	/**
	 * Used as the extra key both when sending the current choice to the picker screen and when
	 * reading the picked value back in onActivityResult.
	 */
	public static final String CLASSIFY_INDEX = "classifyIndex";
	public static final String CREATETIME_INDEX = "createtimeIndex";
	/**
	 * Request codes matched in onActivityResult's else-if chain, so they must differ from
	 * PhoneTool's camera and album codes tested in the same chain.
	 */
	private static final int RETURN_CLASSIFY = 1003;
	private static final int RETURN_CREATETIME = 1004;
	private TitleBar titleBar;
	private EditText descEditText;
	private TextView descLenTextView;
	private ImageViewFrame imageView;
	private ImageView frameImageView;
	private PublishCustomTextView classifyTV, timeTV;
	private ToggleButton toggleButton; 
	private ImageView locIV;
	private TextView locInfoTV, locLabelTV;
	private RelativeLayout voiceLayout;
	private TextView voiceTV;
	private RelativeLayout baseLayout;
	/**
	 * Chooser popup for the image source, built once in showPopupWindow and reused after that.
	 */
	private PopupWindow popupWindow; 
	private int classifyIndex;
	/**
	 * Starts at 1 and is sent as both lastTime and drawing1.createTime unless the time picker
	 * returns another index.
	 */
	private int createtimeIndex = 1;
	/**
	 * This flag is static, so the publish guard is shared by every instance of this activity. It
	 * is lowered before a request and raised again on no network, success or failure.
	 */
	private static boolean canPublish = true;  
	/**
	 * Created with the activity, so it dispatches on the thread that constructed the activity;
	 * PhoneTool receives it and PlayTask posts to it.
	 */
	private TaskHandle handler = new TaskHandle();
	private VoiceViewPic voiceViewPic;
	private String tempFileName;
	private TimeRecordView timeRecordView;
	private PopupWindow recordPopupWindow;																		
	private PopupWindow playPopupWindow;
	/**
	 * A non-empty value means a kept recording exists. This decides whether the voice bar opens
	 * the record or the play popup, and whether a sound file is uploaded.
	 */
	private String fullVoiceName;  
	/**
	 * Length of the kept recording in seconds, read from the timer; it is shown as "N秒" and passed
	 * to PlayTask for the countdown.
	 */
	private int recordTIme;
	/**
	 * Set from playSound's result in PlayTask and cleared by stop taps; PlayTask checks it each
	 * second and quits early once it is false.
	 */
	public boolean shouldPlay;																						
	/**
	 * Set when a press is dragged away or is too short, so that release does not keep the take; a
	 * later cancelled release sets it back to false.
	 */
	public boolean cancelComment;  
	public boolean isTimeOut;
	public Button btnRecord;
	public PhoneTool phoneTool;
	/**
	 * Playback codes share the handler with image codes 1 to 3, so new codes must not reuse those
	 * values.
	 */
	private static final int MSG_FINISH = 4;
	private static final int MSG_CHANGE_TIME = 5;
	private static final int MSG_CHANGE_PRE = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_publish_photo);
		init();
	}
	
	public void init() {
		// Views are looked up first because initData uses them straight away.
		initView();
		initData();
	}
	
	public void initData() {
		// Starts with the disabled done look; TaskHandle swaps in the active selector once an
		// image is ready.
		titleBar.getRightButton().setBackgroundResource(R.drawable.topbar_done_cannot);
		imageView.setUseCircle(false);
		// Caps input at 140 characters, the same limit the counter beside the field shows.
		descEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(140) });
	}
	
	/**
	 * 开始录制 时生成语音路径
	 */ 
	private void start(){
		// A fresh path is made for every press, so a retake never writes over the previous file.
		fullVoiceName = CacheFileUtils.getVoicePath(GenerateSequenceUtil.generateSequenceNo());
		RecorderManager.getInstance().start(fullVoiceName);
	}
	
	/**
	 *  弹出语音播放PopupWindow
	 */
	private void showPlayPopupWindow() {
		// Built once; later calls only refresh the shown length and show the popup again.
		if (playPopupWindow == null) {
			View view = LayoutInflater.from(PublishActivity.this).inflate(R.layout.layout_popupwindow_play, null);
			playPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			playPopupWindow.setOutsideTouchable(true);
			playPopupWindow.setFocusable(true);
			// A background drawable is set so outside touches and the back key can dismiss the
			// popup.
			playPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			// Cancel stops playback but keeps the recording, so the next tap on the voice bar
			// comes back here.
			view.findViewById(R.id.Btn_Record_cancel).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissPlayPopupWindow();
					MediaPlayerManager.getInstance().stop();
					shouldPlay = false;
				}	
			});

			// Delete drops the path and length, which sends the next voice-bar tap to the record
			// popup and hides the length label.
			view.findViewById(R.id.Btn_Record_delete).setOnClickListener(new OnClickListener() { 
				@Override
				public void onClick(View v) {
					dismissPlayPopupWindow();
					MediaPlayerManager.getInstance().stop();
					shouldPlay = false;
					fullVoiceName = null;
					recordTIme = 0;
					voiceTV.setText("");
					voiceTV.setVisibility(View.GONE);
				}
			});
			voiceViewPic = (VoiceViewPic) view.findViewById(R.id.VoiceViewPic);
			voiceViewPic.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A tap while playing stops playback. Otherwise any earlier playback is
					// stopped before a new PlayTask starts from the full length.
					if (shouldPlay) {
						MediaPlayerManager.getInstance().stop();
						shouldPlay = false;
					} else {
						MediaPlayerManager.getInstance().stop();
						TaskManager.getInstance().submit(new PlayTask(Task.TASK_PRIORITY_LOW,fullVoiceName,recordTIme+""));
					}
				}
			});
		} 
		
		// Refreshed on every show, since a new take can change the length.
		voiceViewPic.setSoundTime(recordTIme+"");
		if (!playPopupWindow.isShowing()) {
			playPopupWindow.showAtLocation(baseLayout, Gravity.BOTTOM, 0, 0);
		}
	}
	
	/**
	 *  回收播放PopWindow
	 */
	private void dismissPlayPopupWindow() {
		if (playPopupWindow != null && playPopupWindow.isShowing()) {
			playPopupWindow.dismiss();
		}
	}
	
	/**
	 * 弹出录音PopupWindow
	 */
	private void showRecordPopupWindow() {
		// Built once like the play popup; the button's touch listener holds the whole record
		// gesture.
		if (recordPopupWindow == null) {
			View view = LayoutInflater.from(PublishActivity.this).inflate(R.layout.layout_popupwindow_record, null);
			recordPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			recordPopupWindow.setOutsideTouchable(true);
			recordPopupWindow.setFocusable(true);
			recordPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			view.findViewById(R.id.Btn_Record_cancel).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissRecordPopupWindow();
				}	
			});
			timeRecordView = (TimeRecordView) view.findViewById(R.id.TimeRecord);
			btnRecord = (Button) view.findViewById(R.id.Btn_Record);
			btnRecord.setBackgroundResource(R.drawable.chat_voice_record);
			btnRecord.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					float y = event.getY();
					// Runs on every touch event before the action switch. getY is relative to the
					// button, so y below -100 means the finger is more than 100 pixels above its
					// top edge. For example, y = -150 discards the take and shows the
					// release-to-cancel hint, while y = -40 hides the hint and clears the cancel
					// flag; a path that was already dropped stays null.
					if (!isTimeOut) {
						if (y < -100) {
							topAlertView.setVisibility(View.VISIBLE);
							timeRecordView.setTime(0);
							topAlertView.alert("松开后取消");
							recordTIme = 0;
							fullVoiceName = null;
							cancelComment = true;
						} else {
							topAlertView.setVisibility(View.INVISIBLE);
							cancelComment = false;
						}
					}
					btnRecord.setBackgroundResource(R.drawable.chat_voice_record_active);
					switch (action) {
						// A press starts the timer display and a new recording file through start.
						case MotionEvent.ACTION_DOWN: 
							timeRecordView.startAnimation();
							timeRecordView.setVisibility(View.VISIBLE); 
							timeRecordView.startTiming();
							start();
							break;  
						case MotionEvent.ACTION_UP:
							isTimeOut = true;
							isTimeOut =  false;
							// Release stops the recorder first, whatever the outcome.
							RecorderManager.getInstance().realse();
							btnRecord.setBackgroundResource(R.drawable.chat_voice_record);
							// Only when isNeedTiming reports true; otherwise the release just
							// stops the recorder and restores the button look.
							if (timeRecordView.isNeedTiming()) {
								// For example, a 1-second hold is rejected and its path forgotten,
								// while 2 or more seconds goes to dealVoice unless the take was
								// dragged away.
								if (timeRecordView.getTime() < 2) {
									topAlertView.showAlert("语音时间太短");
									timeRecordView.setVisibility(View.INVISIBLE); 
									cancelComment = true;
									recordTIme = 0;
									fullVoiceName = null;
									timeRecordView.stopTiming();  	
								} else {
									topAlertView.showAlaways("正在处理");
									if (!cancelComment) {
										dealVoice();
										cancelComment = true;  
							 		} else {
							 			cancelComment = false; 
							 		} 
									topAlertView.setVisibility(View.INVISIBLE);
									timeRecordView.stopTiming();  
									timeRecordView.setVisibility(View.INVISIBLE); 
								}
							}
							break;
						} 
					// Returning false lets the button's own touch handling run as well.
					return false;
				} 
			}); 
		} 
		// Any playback is stopped and the timer reset before the record popup opens.
		MediaPlayerManager.getInstance().stop();
		timeRecordView.stopTiming();
		if (!recordPopupWindow.isShowing()) { 
			recordPopupWindow.showAtLocation(baseLayout, Gravity.BOTTOM, 0, 0);
		}
	}

	private void dismissRecordPopupWindow() {
		if (recordPopupWindow != null && recordPopupWindow.isShowing()) {
			recordPopupWindow.dismiss();
		}
	}
	
	/**
	 *  弹框取消后 用来显示下方录音情况
	 */
	private  void dealVoice(){
		// The popup closes whatever the length; the voice bar text is set only for takes of at
		// least 2 seconds.
		dismissRecordPopupWindow();
		btnRecord.setBackgroundResource(R.drawable.chat_voice_record);
		if (timeRecordView.getTime() >= 2) {
		   // An empty path here means the take was dragged away, so the bar shows blank text;
		   // otherwise a 7-second take shows "7秒".
		   if (!TextUtils.isEmpty(fullVoiceName)) {
			   recordTIme = timeRecordView.getTime();
			   voiceTV.setVisibility(View.VISIBLE);
	           voiceTV.setText(recordTIme+"秒");
		   } else {
			   voiceTV.setVisibility(View.VISIBLE);
		       voiceTV.setText("");
		   }
		}
	  }
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-enables the category and time bars that their click handlers disabled before opening
		// a picker.
		setClickable(true);
	}
	
	/**
	 * Description: 初始化控件
	 */
	public void initView() {
		voiceTV = (TextView) findViewById(R.id.layout_publish_voice_right_info); //语音时长显示
		topAlertView = (TopAlertView) findViewById(R.id.TopAlert);
		titleBar = (TitleBar) findViewById(R.id.publish_titlebar);
		descEditText = (EditText) findViewById(R.id.publish_description_edittext);
		descLenTextView = (TextView) findViewById(R.id.publish_description_len_tv);
		imageView = (ImageViewFrame) findViewById(R.id.publish_imageview);
		frameImageView = (ImageView) findViewById(R.id.publish_freme_imageview);
		classifyTV = (PublishCustomTextView) findViewById(R.id.publish_classify_bar);
		timeTV = (PublishCustomTextView) findViewById(R.id.publish_time_bar);
		toggleButton = (ToggleButton) findViewById(R.id.publish_toggle);
		locIV = (ImageView) findViewById(R.id.publish_loc_IV);
		locInfoTV = (TextView) findViewById(R.id.publish_loc_info_tv);
		locLabelTV = (TextView) findViewById(R.id.publish_loc_label_tv);
		baseLayout = (RelativeLayout) findViewById(R.id.publish_base_layout);
		voiceLayout = (RelativeLayout) findViewById(R.id.layout_publish_voice);
		
		//点击弹出播放或录音 PopupWindow
		voiceLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ConfigManager.hideTheKeyboard(PublishActivity.this, descEditText);
				// Whether a recording path exists decides the popup: with none the bar opens
				// recording, with one it opens playback.
				if (TextUtils.isEmpty(fullVoiceName)) { //录音
					showRecordPopupWindow();
				} else { //播放
					showPlayPopupWindow();
				}
			}
		});
		imageView.setOnClickListener(this);
		descEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Counts characters after each change; for example, 12 typed characters show
				// "12/140".
				int len = s.length();
				descLenTextView.setText(len + "/140");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		classifyTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both bars are disabled before launching, so a quick second tap cannot stack
				// another picker; onResume enables them again.
				setClickable(false);
				Intent intent = new Intent(PublishActivity.this, ClassifyActivity.class);
				intent.putExtra(CLASSIFY_INDEX, classifyIndex);
				startActivityForResult(intent, RETURN_CLASSIFY);
			}
		});
		timeTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setClickable(false);
				Intent intent = new Intent(PublishActivity.this, CreateTimeActivity.class);
				intent.putExtra(CREATETIME_INDEX, createtimeIndex);
				startActivityForResult(intent, RETURN_CREATETIME);
			}
		});
		toggleButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// When checked, the saved LOCATION text is shown; submit sends that same value
				// while the toggle is checked.
				if (isChecked) {
					locLabelTV.setVisibility(View.GONE);
					locInfoTV.setVisibility(View.VISIBLE);
					locIV.setVisibility(View.VISIBLE);
					locInfoTV.setText(SettingUtil.getValueForKey("LOCATION"));
					
				} else {
					locIV.setVisibility(View.GONE);
					locInfoTV.setVisibility(View.GONE);
					locLabelTV.setVisibility(View.VISIBLE);
				}
			}
		});
		// Title bar clicks go to onClick, where the right button runs submit.
		titleBar.setWidgetClick(this);
	}
	
	private void setClickable(boolean clickable) {
		classifyTV.setClickable(clickable);
		timeTV.setClickable(clickable);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Description:　显示分类信息
	 */
	private void showClassify(int classifyIndex) {
		// DataUtil turns the index picked in ClassifyActivity into display text.
		classifyTV.getRightTV().setText(DataUtil.getDrawingById(classifyIndex));
	}

	/**
	 * Description: 显示时间信息
	 */
	private void showCreateTime(int createtimeIndex) {
		timeTV.getRightTV().setText(DataUtil.getDrawingTime(createtimeIndex));
	}

	/**
	 * Clears the image and description and disables the done button; category, time and voice are
	 * left as they are here.
	 */
	private void reset() {
		tempFileName = null;
		titleBar.getRightButton().setClickable(false);
		titleBar.getRightButton().setBackgroundResource(R.drawable.topbar_done_cannot);
		imageView.setImageResource(R.drawable.post_photo_submit);
		frameImageView.setVisibility(View.INVISIBLE);
		descEditText.setText("");
		toggleButton.setChecked(false);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogManager.d("zzy", "resultCode");
		// Created here too, because a result can arrive in an instance where no chooser tap has
		// built it yet.
		if (phoneTool == null) {
			phoneTool = new PhoneTool(handler);
		}
		// Results other than RESULT_OK, such as a cancelled picker, leave all state as it was.
		if (resultCode == RESULT_OK) {
			if (requestCode == RETURN_CLASSIFY) {
				classifyIndex = data.getExtras().getInt(CLASSIFY_INDEX);
				showClassify(classifyIndex);
			} else if (requestCode == RETURN_CREATETIME) {
				createtimeIndex = data.getExtras().getInt(CREATETIME_INDEX);
				showCreateTime(createtimeIndex);
			} else if (requestCode == PhoneTool.RETURN_IMAGE_FROM_CAMERA) { //拍照
				phoneTool.fileScan();
			} else if (requestCode == PhoneTool.RETURN_IMAGE_FROM_ALBUM) { //相册选图
				phoneTool.dealChoosedPic(data);
			} 
		}
	}
	
	/**
	 * 弹出PopupWindow
	 */
	private void showPopupWindow() {
		// Built once; a tap on the area around the options closes it.
		if (popupWindow == null) {
			View view = LayoutInflater.from(PublishActivity.this).inflate(R.layout.popupwindow_publich, null);
			popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissPopupWindow();
				}
			});

			// The three options go to onClick: camera, album and close.
			view.findViewById(R.id.pop_1).setOnClickListener(this);
			view.findViewById(R.id.pop_2).setOnClickListener(this);
			view.findViewById(R.id.pop_3).setOnClickListener(this);
		}
		if (!popupWindow.isShowing()) {
			popupWindow.setAnimationStyle(R.style.AnimationPreview); 
			popupWindow.showAtLocation(baseLayout, Gravity.BOTTOM, 0, 0);
		}
	} 
	
	/**
	 * 回收PopWindow
	 */
	private void dismissPopupWindow() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
	
	/**
	 * 发布
	 */
	private void submit() {
		// An image is required; a description is not.
		if(TextUtils.isEmpty(tempFileName)){
			Toast.makeText(this, "请提问~", Toast.LENGTH_SHORT).show();
		}else {
			ConfigManager.hideTheKeyboard(this, descEditText);
			// A tap while a request is in flight falls through without any message.
			if (canPublish) {
				canPublish = false;
				
				if (!Utils.isConnect(this)) {
					canPublish = true;
					Toast.makeText(this, "当前网络不给力~", Toast.LENGTH_SHORT).show();
				} else {
					// Trimmed, so a description of only spaces is sent as an empty string.
					String desc = descEditText.getText().toString().trim(); 
					RequestParams params = LoginManager.getInstance(PublishActivity.this).createUserParams();
					params.addBodyParameter("drawingGroup.userID", LoginManager.getInstance(PublishActivity.this).getUserId());
					params.addBodyParameter("drawingGroup.desc", desc);
					LogManager.d("zzy", "classifyIndex=" + classifyIndex);
					params.addBodyParameter("drawingGroup.type", ""+classifyIndex);
					params.addBodyParameter("drawingGroup.lastTime", ""+createtimeIndex);
					if (toggleButton.isChecked()) {
						params.addBodyParameter("drawingGroup.locationName",
								SettingUtil.getValueForKey("LOCATION"));
						// Expects "lat,lng". For example, "31.2,121.5" sends latitude 31.2 and
						// longitude 121.5, while a value that does not split into exactly two
						// parts sends no coordinates.
						String gps = SettingUtil.getValueForKey("GPS");
						if (!TextUtils.isEmpty(gps)) {
							String[] gpsll = gps.split(",");
							if (gpsll != null && gpsll.length == 2) {
								params.addBodyParameter("drawingGroup.latitude", gpsll[0]);
								params.addBodyParameter("drawingGroup.longgitude", gpsll[1]);
							}
						}
					}
					params.addBodyParameter("drawingGroup.drawing1.createTime", createtimeIndex+"");
					// The voice file is attached only when a recording was kept.
					if (!TextUtils.isEmpty( fullVoiceName)) {
						params.addBodyParameter("drawingGroup.drawing1.soundDetail", new File(fullVoiceName));
					}
					params.addBodyParameter("drawingGroup.drawing1.image", new File(tempFileName));
					// The back key closes the progress dialog. The request is not cancelled here, so
					// publishing is allowed again only once its callbacks run.
					showProgressDialog(null, "请稍候...", new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								if (dialog != null) {
									dialog.dismiss();
									titleBar.getRightButton().setClickable(true);
								}
							}
							return false;
						}
					});
					ProtocolManager.getInstance(PublishActivity.this).setRequest(ProtocolEnum.URL_PUBLISH, new RequestListener() {
						@Override
						public void onRequestSucess(ResponseMessage responseMessage) {
							// On success the form, the kept recording and the cached data are
							// cleared before the confirmation dialog appears.
							dismissProgressDialog();
							reset();
							canPublish = true;
							shouldPlay = false;
							fullVoiceName = null;
							recordTIme = 0;
							voiceTV.setText("");
							voiceTV.setVisibility(View.GONE);
							DataManager.getInstance(PublishActivity.this).clearCache();
							showDialog("恭喜您成功发布了提问！", "发布成功", "确定", null);
						}
	
						@Override
						public void onRequestFiled(String errorMsg) {
							// The form is kept on failure so the user can submit again.
							dismissProgressDialog();
							canPublish = true;
							showDialog("提问发失败！", "请重新发布", "确定", null);
						}
					}, params);
				}
			}
		}
	}
	
	/**
	 * Treats every message it receives as the 60-second limit being reached: it releases the
	 * recorder and processes the take unless it was cancelled. super.dispatchMessage runs first,
	 * so normal handling still happens before this.
	 */
	class UiHAndler extends Handler{
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			RecorderManager.getInstance().realse();  
			topAlertView.showAlert("语音最长60秒");
			// 录音未被取消时处理录音结果
			if (!cancelComment) {
				dealVoice();
				cancelComment = true;
			}
			timeRecordView.stopTiming();
			timeRecordView.setVisibility(View.INVISIBLE);
			btnRecord.setBackgroundResource(R.drawable.chat_voice_record);	
		}
	}
 
	/**
	 * Handles clicks for the image, the bars, the title bar and the chooser options.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.publish_imageview:
			showPopupWindow();
			break;
		case R.id.layout_publish_voice:
			ConfigManager.hideTheKeyboard(PublishActivity.this, descEditText);
			if (TextUtils.isEmpty(fullVoiceName)) { //录音
				showRecordPopupWindow();
			} else { //播放
				showPlayPopupWindow();
			}
			break;
		case R.id.publish_classify_bar:
			setClickable(false);
			Intent intent1 = new Intent(PublishActivity.this, ClassifyActivity.class);
			intent1.putExtra(CLASSIFY_INDEX, classifyIndex);
			startActivityForResult(intent1, RETURN_CLASSIFY);
			break;
		case R.id.publish_time_bar: 
			setClickable(false);
			Intent intent2 = new Intent(PublishActivity.this, CreateTimeActivity.class);
			intent2.putExtra(CREATETIME_INDEX, createtimeIndex);
			startActivityForResult(intent2, RETURN_CREATETIME);
			break;
		case R.id.titlebar_rightbutton:
			submit();
			break;
		case R.id.pop_1:
			if (phoneTool == null) {
				phoneTool = new PhoneTool(handler);
			}
			// The chooser closes after the camera is launched; the result returns to
			// onActivityResult with this request code.
			startActivityForResult(phoneTool.goTakePhoto(), PhoneTool.RETURN_IMAGE_FROM_CAMERA);
			dismissPopupWindow();
			break;
		case R.id.pop_2:
			if (phoneTool == null) {
				phoneTool = new PhoneTool(handler);
			}
			startActivityForResult(phoneTool.goChoosePics(), PhoneTool.RETURN_IMAGE_FROM_ALBUM);
			dismissPopupWindow();
			break;
		case R.id.pop_3:
			dismissPopupWindow();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Receives both image outcomes and PlayTask's playback progress, so the view updates run on
	 * the handler's thread.
	 */
	private class TaskHandle extends Handler {
		@Override 
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// obj holds the processed image path. The done button is enabled and location is
			// switched on by default. With no obj (the camera's path was lost because this screen
			// was made anew meanwhile) nothing changes.
			case 1: // 图片处理成功
				if (msg.obj == null) {
					break;
				}
				LogManager.d("zzy", "msg.obj.toString()" + msg.obj.toString());
				tempFileName = msg.obj.toString();
				titleBar.getRightButton().setClickable(true);
				titleBar.getRightButton().setBackgroundResource(R.drawable.btn_done_bg_selector);
				toggleButton.setChecked(true);
				frameImageView.setVisibility(View.VISIBLE);
				ProtocolManager.getInstance(PublishActivity.this).loadSdcardImage(imageView, tempFileName);
				break;
			case 2: // 图片宽度不足
				showDialog("图片宽度不能小于480像素", "提示", "确定", null);
				break;
			case 3: // 图片宽高比例不符
				showDialog("图片高与宽比例须在<=2且＞=0.5之间", "提示", "确定", null);
				break;
			case MSG_FINISH:
				// Playback ended normally, so the flag drops and the next tap on the picture
				// starts playing again.
				shouldPlay = false; 
				voiceViewPic.stopState();
				break;
			case MSG_CHANGE_PRE:
				voiceViewPic.stopState();
				break;
			case MSG_CHANGE_TIME:
				// arg1 is the seconds left, counting down from the full length; values below zero
				// are shown as 0.
				int time = msg.arg1;
				if(time < 0){
					time = 0;
				}
				voiceViewPic.tvTime.setText(""+time);
				voiceViewPic.playState();
				break;
			default:
				break;
			}
		}
		
	}
	
	/**
	 * Plays one recording and drives the play popup's countdown; it is run through TaskManager.
	 */
	public class PlayTask extends Task { 

		private String commentPath;  	
		private String soundTime;
		
		public PlayTask(int priority, String commentPath, String soundTime) {
			super(priority);
			this.commentPath = commentPath;
			this.soundTime = soundTime;
		}

		@Override
		protected void doTask() {
			// An empty path skips everything, including MSG_FINISH.
			if (!TextUtils.isEmpty(commentPath)) {
				int count = 0;
				try {
					// If playSound or the length parse throws, count can stay 0 and MSG_FINISH
					// follows at once.
					shouldPlay = MediaPlayerManager.getInstance().playSound(commentPath, PublishActivity.this);
					count = NumberUtil.strToInt(soundTime);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// For example, soundTime "5" posts 5, 4, 3, 2 and 1 a second apart, then
				// MSG_FINISH. If shouldPlay turns false partway, MSG_CHANGE_PRE is posted instead
				// and the task ends without MSG_FINISH.
				for (int i = 0; i < count; i++) {
					if(shouldPlay){
						try {
							Message msg = new Message();
							msg.what = MSG_CHANGE_TIME;
							msg.arg1 = count - i;
							handler.sendMessage(msg);
							// An interrupt only cuts short that second's wait; the loop carries
							// on.
							Thread.sleep(1000);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						Message msg = new Message();
						msg.what = MSG_CHANGE_PRE;
						handler.sendMessage(msg);
						return;
					}
				}
				Message msg = new Message();
				msg.what = MSG_FINISH;
				handler.sendMessage(msg);
			}
		}
	}
}
