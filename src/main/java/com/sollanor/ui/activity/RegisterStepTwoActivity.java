/*
 * Second registration step: on creation it asks the server to send a verification code for the
 * phone and device ID passed in the intent, and keeps the returned ReturnResult. The user then
 * types the code, and the title bar's right button sends it together with that result's codeID.
 * The codeID links the two requests, so submission is refused until getToken's response has set
 * returnResult. A successful check passes the password token and codeID to
 * RegisterStepThreeActivity. Tapping the info text requests a code again, and MyHandler shows the
 * SMS gateway notice only while the screen is in the foreground.
 */
package com.sollanor.ui.activity;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import com.sollanor.IHYBaseActivity;
import com.sollanor.R;
import com.sollanor.config.ConfigManager;
import com.sollanor.protocol.ProtocolEnum;
import com.sollanor.protocol.ProtocolManager;
import com.sollanor.ui.entity.ErrorCode;
import com.sollanor.ui.entity.ResponseMessage;
import com.sollanor.ui.entity.ReturnResult;
import com.sollanor.ui.widget.CustomEditText;
import com.sollanor.ui.widget.TitleBar;
import com.lidroid.xutils.http.RequestParams;

@SuppressLint("HandlerLeak")
public class RegisterStepTwoActivity extends IHYBaseActivity {

	/**
	 * Phone number from the intent extra "phone"; getToken sends it as "telephone".
	 */
	private String phone;

	private TitleBar titleBar;
	private CustomEditText codeEditText;
	private TextView info3TextView;
	private View.OnClickListener info3OnclickListener;
	private Handler handler;
	/**
	 * Value of the "action" bundle entry that MyHandler acts on; DelayRunnable sends it.
	 */
	private static final int CODE_SHOW_SMS_ERROR_DIALOG = 0;
	private boolean inForeground;
	/**
	 * Set only by a successful response in getToken. While it is null, submission is blocked.
	 * MyHandler reads its notice text.
	 */
	private ReturnResult returnResult;
	private String deviceID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_step_two);
		
		// init must run first, because it finds the views and creates info3OnclickListener and the
		// handler. parseIntentBundle must run before getToken, which sends phone and deviceID.
		init(); 
		parseIntentBundle();
		startCountDownTask();
		getToken();
	}
	
	private void parseIntentBundle() {
		// getExtras() returns null for an intent without extras, so this screen needs the "phone"
		// and "deviceID" entries to be passed in.
		Bundle bundle = this.getIntent().getExtras();
		this.phone = bundle.getString("phone");
		this.deviceID = bundle.getString("deviceID");
	}

	public void init() {
		initView();
		initData();

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// inForeground is true only between onResume and onPause, so MyHandler shows its dialog
		// only while this screen is in the foreground.
		this.inForeground = true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		this.inForeground = false;
	}

	public void initData() {
		codeEditText.getEditText().setHint("填写验证码");
		codeEditText.setBorder(true, false, true, false);
		codeEditText.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
		// Together with the numeric input type, this limits the field to at most four digits.
		codeEditText.getEditText().setFilters(
				new InputFilter[] { new InputFilter.LengthFilter(4) });
		info3TextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// Created during onCreate, so the handler is bound to the main thread and its messages are
		// handled on the UI thread.
		this.handler = new MyHandler();
	}

	public void initView() {

		titleBar = (TitleBar) this.findViewById(R.id.register_step_two_titlebar);
		codeEditText = (CustomEditText) this.findViewById(R.id.register_step_two_code_edittext);
		info3TextView = (TextView) this.findViewById(R.id.register_step_two_info_3);
		
		titleBar.setWidgetClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.titlebar_leftbutton:
					onBackPressed();
					break;
				case R.id.titlebar_rightbutton:
					String code = codeEditText.getEditText().getText().toString();
					// The null check comes first, so if no code has been issued, the "get code
					// first" dialog is shown even when the field is empty.
					if (returnResult == null) {
						showDialog("请选获取验证码", "操作失败", "确定", null);
					} else if (code.length() == 0) {
						showDialog("验证码不能为空", "操作失败", "确定", null);
					} else {
						RequestParams params = new RequestParams();
						params.addBodyParameter("codeID",
								returnResult.getCodeID());
						params.addBodyParameter("inputCode", code);
						
						ProtocolManager.getInstance(RegisterStepTwoActivity.this).setRequest(ProtocolEnum.URL_VERIFY_CODE, 
								new ProtocolManager.RequestListener() {
									
									@Override
									public void onRequestSucess(ResponseMessage responseMessage) {
										String errorCode = responseMessage.getErrorCode();
										// A non-null errorCode takes precedence over the result
										// map. Only the three codes listed show a dialog; any
										// other code shows nothing.
										if (errorCode != null) {
											if (ErrorCode.VERIFICATION_CODE_WRONG.equals(errorCode)) {
												showDialog("验证码错误", "操作失败", "确定", null);
										    } else if (ErrorCode.VERIFICATION_CODE_EXPIRY.equals(errorCode)) {
										    	showDialog("验证码已超时", "操作失败", "确定", null);
										    } else if (ErrorCode.CODE_ALREADY_VERIFIED.equals(errorCode)) {
										    	showDialog("此验证码已经被验证", "操作失败", "确定", null);
										    }
											
										} else if (responseMessage.getResultMap() != null){
											String token = responseMessage.getResultMap().getPasswordToken();
											// Only a non-null password token moves on; a result
											// map without one leaves the user here with no
											// message.
											if (token != null) {
												// continue to the next registration step
												Bundle bundle = new Bundle();
												bundle.putString("token", token);
												bundle.putString("codeID", returnResult.getCodeID());
												
												turnToNextActivity(RegisterStepThreeActivity.class, bundle);
											}
										}
									}
									
									@Override
									public void onRequestFiled(String errorMsg) {
									}
								} , params);
					}
					break;
				}
			}
		});
		
		// Kept in a field so that startCountDownTask and CountdownAsyncTask can reattach this same
		// instance.
		this.info3OnclickListener = new Info3OnclickListenr();
		this.info3TextView.setOnClickListener(info3OnclickListener);

	}

	private void startCountDownTask() {
		this.info3TextView.setOnClickListener(info3OnclickListener);
	}

	private void getToken() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("telephone", phone);
		params.addBodyParameter("deviceID", this.deviceID);
		// Besides the intent's phone and deviceID, ConfigManager's device ID is sent as
		// mobileToken.
		params.addBodyParameter("mobileToken", ConfigManager.getDeviceId(this));
		
		ProtocolManager.getInstance(this).setRequest(ProtocolEnum.URL_CHECK_PHONE, 
				new ProtocolManager.RequestListener() {
					
					@Override
					public void onRequestSucess(ResponseMessage msg) {
						String errorCode = msg.getErrorCode();
						// Each of the three error codes has its own dialog; other codes show
						// nothing and leave returnResult unchanged.
						if (errorCode != null) {
							if (ErrorCode.PHONE_NUM_IS_INVALID.equals(errorCode)) {
								showDialog("请输入正确的手机号码", "操作失败", "确定", null);
							} else if (ErrorCode.SENT_CODE_EXCEED_LIMIT.equals(errorCode)) {
								showDialog("今天发送验证码次数超限", "操作失败", "确定", null);
							} else if (ErrorCode.PHONE_NUMBER_EXISTED.equals(errorCode)){
								showDialog("此电话已被注册", "操作失败", "确定", null);
							}
						} else if (msg.getResultMap() != null) {
							if (msg.getResultMap().getReturnReuslt() != null) {
								// Each successful request replaces the stored result, so a later
								// submission uses the newest codeID.
								returnResult = msg.getResultMap().getReturnReuslt();
								
								showDialog(returnResult.getSmsGatewayNotice(),
										"106900000000", "确定", null);
							}
						}
					}
					
					@Override
					public void onRequestFiled(String errorMsg) {
					}
				}, params);
	}
	
	
	public class Info3OnclickListenr implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			getToken();
		}
	}

	/**
	 * Counts down from params[0] on a background thread and publishes the seconds left once per
	 * second. When it finishes, it restores the resend text and listener on the UI thread.
	 */
	public class CountdownAsyncTask extends AsyncTask<Integer, Integer, Void> {

		@Override
		protected Void doInBackground(Integer... params) {
			int len = params[0];
			// Post-decrement: for params[0] = 3 it publishes 2, 1, 0, sleeping about one second
			// after each value.
			while (len-- > 0) {
				this.publishProgress(len);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			info3TextView.setText("重发验证码");
			info3TextView
					.setOnClickListener(RegisterStepTwoActivity.this.info3OnclickListener);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			info3TextView.setText("请等待  " + values[0].toString() + "秒");

		}
	}

	public class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// getInt returns 0 when "action" is absent, which equals CODE_SHOW_SMS_ERROR_DIALOG.
			int action = msg.getData().getInt("action");
			switch (action) {
			case CODE_SHOW_SMS_ERROR_DIALOG:
				// A message that arrives while the screen is paused is dropped, not postponed.
				if (RegisterStepTwoActivity.this.inForeground) {
					RegisterStepTwoActivity.this.showDialog(
							RegisterStepTwoActivity.this.returnResult.getSmsGatewayNotice(),
							"106900000000", "确定", null);
				}

				break;
			}
		}

	}

	public class DelayRunnable implements Runnable {

		@Override
		public void run() {
			// obtainMessage takes a pooled Message already targeted at this handler, and the
			// action travels in its data bundle.
			Message msg = handler.obtainMessage();

			Bundle b = new Bundle();
			b.putInt("action", CODE_SHOW_SMS_ERROR_DIALOG);
			msg.setData(b);
			handler.sendMessage(msg);
		}

	}
	
}
