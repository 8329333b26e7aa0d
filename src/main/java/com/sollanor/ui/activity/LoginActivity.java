/*
 * Logs a user in by telephone and password and, on success, stores the session and moves to
 * MainActivity. The title bar's right button validates the fields, builds the request with stored
 * GPS and push IDs, shows a cancellable progress dialog and posts to the login endpoint. The reply
 * is sorted by error code. Known failures show a dialog, while an unfinished registration or a
 * reply with no error code saves the user and enters the app. Each input field is paired with a
 * clear button that shows only while the field holds text, and the phone field is prefilled with
 * the last username.
 */
package com.sollanor.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sollanor.IHYBaseActivity;
import com.sollanor.MainActivity;
import com.sollanor.R;
import com.sollanor.protocol.ProtocolEnum;
import com.sollanor.protocol.ProtocolManager;
import com.sollanor.tools.PhoneUtil;
import com.sollanor.tools.PushUtils;
import com.sollanor.tools.SettingUtil;
import com.sollanor.ui.entity.ErrorCode;
import com.sollanor.ui.entity.ResponseMessage;
import com.sollanor.ui.entity.UserDO;
import com.sollanor.ui.manager.LogManager;
import com.sollanor.ui.manager.LoginManager;
import com.sollanor.ui.widget.TitleBar;
import com.lidroid.xutils.http.RequestParams;

public class LoginActivity extends IHYBaseActivity {

	private TitleBar titleBar;
	private EditText phoneCustomEditText;
	private ImageButton phoneClearButton;
	private EditText passwordCustomEditText;
	private ImageButton passwordClearButton;
	private TextView forgetTV;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);
		init();
	}
	private void init(){
		initView();
		initData();
	}

	private void initView() {
		forgetTV = (TextView) findViewById(R.id.edit_pwd_forget_tv);
		titleBar = (TitleBar) findViewById(R.id.login_titlebar);
		phoneCustomEditText = (EditText) findViewById(R.id.layout_username_edittext);
		phoneClearButton = (ImageButton) findViewById(R.id.layout_custom_text_right_image);
		initListener(phoneCustomEditText,phoneClearButton);
		passwordClearButton = (ImageButton) findViewById(R.id.layout_custom_text_right_image1);
		passwordCustomEditText = (EditText) findViewById(R.id.layout_pwd_edittext);
		initListener(passwordCustomEditText,passwordClearButton);

		titleBar.setWidgetClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.titlebar_leftbutton:
					finish();
					activityExitAnim();
					break;
				case R.id.titlebar_rightbutton:
					final String telephone = phoneCustomEditText.getText().toString();
					String password = passwordCustomEditText.getText().toString();
					// Checks run in order: empty phone, phone format, then empty password. The
					// first failure shows a dialog and stops before any request is built.
					if (telephone.length() == 0) {
						showDialog("用户名不允许为空", "提示", "确定", null);
						
						return;
					}
					if(!PhoneUtil.isMobileNO(telephone)){
						showDialog("输入正确手机号码", "提示", "确定", null);
						return;
					}
					if (password.length() == 0) {
						showDialog("密码不允许为空", "提示", "确定", null);
						return;
					}
					RequestParams params = new RequestParams();
					// The stored GPS value is split on a comma; "30.5,114.3" gives latitude 30.5
					// and longitude 114.3, while a value that does not split into exactly two
					// parts sends no location.
					String gps = SettingUtil.getValueForKey("GPS");
					if(!TextUtils.isEmpty(gps)){
						String[] gpsll = gps.split(",");
						if(gpsll != null && gpsll.length == 2){
							params.addBodyParameter("user.latitude", gpsll[0]);
							params.addBodyParameter("user.longitude", gpsll[1]);
						}
					}

					params.addBodyParameter("user.telephone", telephone);
					params.addBodyParameter("user.password", password);
					params.addBodyParameter("platform", "1");
					// The push channel ID and push user ID are joined with "|".
					String appleToken = PushUtils.getPushChannelId(LoginActivity.this)+"|"+PushUtils.getPushUserId(LoginActivity.this);
					params.addBodyParameter("user.appleToken", appleToken);
					
					// Back dismisses the dialog; returning false leaves the key event unconsumed.
					showProgressDialog(null, "请稍候...", new DialogInterface.OnKeyListener() {


						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								if (dialog != null) {
									dialog.dismiss();
								}
							}
							return false;
						}
					});
					ProtocolManager.getInstance(LoginActivity.this).setRequest(ProtocolEnum.URL_LOGIN,
							new ProtocolManager.RequestListener() {

								@Override
								public void onRequestSucess(ResponseMessage responseMessage) {
									// The progress dialog is closed first on both callbacks,
									// before any outcome dialog is shown.
									dismissProgressDialog();
									String errorCode = responseMessage.getErrorCode();
									LogManager.d("zzy", "errorCode====" + errorCode);
									// An error code that matches none of the four constants only
									// closes the progress dialog.
									if (errorCode != null) {
										if (ErrorCode.THE_USER_IS_NOT_EXISTED.equals(errorCode)) {
											showDialog("用户不存在", "操作失败", "确定", null);
										} else if (ErrorCode.PASSWORD_NOT_CORRECT.equals(errorCode)) {
											showDialog("密码错误", "操作失败", "确定", null);
										} else if (ErrorCode.INTERNAL_ERROR.equals(errorCode)) {
											showDialog(responseMessage.getMessage(),"稍微重试", "确定", null);
										} else if (ErrorCode.USER_DID_NOT_FINISH_REGISTER.equals(errorCode)) {
											// Without a result map this branch shows nothing and
											// the screen stays open.
											if (responseMessage.getResultMap() != null) {
												UserDO userDO = responseMessage.getResultMap().getUser();
												LoginManager.getInstance(LoginActivity.this).saveUserInfo(
														responseMessage.getResultMap().getUser());
												// Only this path writes user_id and pass_id
												// directly, alongside saveUserInfo.
												SettingUtil.setValueForKey("user_id", ""+userDO.getUserId());
												SettingUtil.setValueForKey("pass_id", userDO.getDefaultSessionKey());
												SettingUtil.setValueForKey("logined_username",telephone);

												exit(true);
												Intent intent = new Intent(LoginActivity.this, MainActivity.class);
												// CLEAR_TOP drops activities above an existing
												// MainActivity in the task, and finish() ends this
												// screen as well.
												intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												startActivity(intent);
												finish();
												activityEnterAnim();
											}
										}
									} else {
										// A reply without an error code is expected to carry a
										// result map; if it holds no user, nothing happens and the
										// screen stays open.
										if (responseMessage.getResultMap().getUser() != null) {
											LoginManager.getInstance(LoginActivity.this).saveUserInfo(
													responseMessage.getResultMap().getUser());
											SettingUtil.setValueForKey("logined_username",telephone);

											exit(true);

											Intent intent = new Intent(LoginActivity.this, MainActivity.class);
											intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(intent);
											finish();
											activityEnterAnim();
										}
									}

								}

								@Override
								public void onRequestFiled(String errorMsg) {
									dismissProgressDialog();
								}
							}, params);

					break;

				default:
					break;
				}
			}
		});
		forgetTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(LoginActivity.this,FindPwdStepOneActivity.class);
				startActivity(intent);
			}
		});
	}

	private void initListener(final EditText editText,final ImageButton deteleButton) {
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Uses the field's current text; after typing one digit the length is 1 and the
				// clear button appears, and emptying the field hides it again.
				int len = editText.getText().toString().length();
				if (len > 0) {
					deteleButton.setVisibility(View.VISIBLE);

				} else {
					deteleButton.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		deteleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires onTextChanged above, which hides this button.
				editText.setText("");
			}
		});
	}

	private void initData() {

		phoneCustomEditText.setHint("手机号码");
        passwordCustomEditText.setHint("输入密码");
		// Combining the text class with the password variation masks the typed characters.
		passwordCustomEditText.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);

        String username = LoginManager.getInstance(this).getUsername();
        // Prefilling goes through the watcher, so the phone clear button is already visible when a
        // saved username exists.
        if(username!=null){
            phoneCustomEditText.setText(username);
        }

	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the exit animation, then the default key handling still runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			activityExitAnim();
		}
		return super.onKeyDown(keyCode, event);
	}

}
