/*
 * First registration step: it checks that the entry is an 11-digit mobile number, asks the user to
 * confirm it in a two-button dialog, and then opens RegisterStepTwoActivity with the number and a
 * device ID in a Bundle. The title-bar back button and the hardware back key both finish the
 * screen with the exit animation.
 */
package com.sollanor.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;

import com.sollanor.IHYBaseActivity;
import com.sollanor.R;
import com.sollanor.tools.PhoneUtil;
import com.sollanor.ui.widget.CustomEditText;
import com.sollanor.ui.widget.TitleBar;

public class RegisterStepOneActivity extends IHYBaseActivity {
	private TitleBar titleBar;
	private CustomEditText customEditText;
	private String phone;
	/**
	 * This value is fixed at "1" and passed unchanged to the next step.
	 */
	private String deviceID = "1";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_step_one);
		init();
	}
	
	private void init(){
		initView();
		initData();
	}
	
	private void initView(){
		customEditText = (CustomEditText) findViewById(R.id.register_phone_edittext);
		titleBar = (TitleBar) findViewById(R.id.register_titlebar);
		titleBar.setWidgetClick(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch(v.getId()){
				case R.id.titlebar_leftbutton:
					finish();
					activityExitAnim();
					break;
				case R.id.titlebar_rightbutton:
					phone = customEditText.getEditText().getText().toString();
					// The length checks run before PhoneUtil: "1380013" gets the 11-digit prompt,
					// and the LengthFilter set in initData stops typed input at 11 characters.
					int len = phone.length();
					if(len == 0){
						showDialog("手机号码不能为空", "提示", "确定", null);
						return;
					}
					if(len != 11){
						showDialog("请输入11位手机号码", "提示", "确定", null);
						return;
					}
					if(!PhoneUtil.isMobileNO(phone)){
						showDialog("请输入正确手机号码", "提示", "确定", null);
						return;
					}
					// The supplied listener bundles the confirmed number and deviceID under
					// "phone" and "deviceID" and opens step two.
					showDialog("我们将发送验证码短信到这个号码：" + phone, "确认手机号码", "重填号码", "确定继续", null, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Bundle b = new Bundle();
							b.putString("phone", phone);
							b.putString("deviceID", deviceID);
							turnToNextActivity(RegisterStepTwoActivity.class, b);
						}
					});
					
					break;
				}
			}
		});
	}
	
	private void initData(){
		customEditText.getEditText().setHint("本人手机号码");
		customEditText.setBorder(true, false, true, false);
		customEditText.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
		customEditText.getEditText().setFilters(new InputFilter[] { new InputFilter.LengthFilter(11)});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the screen here, and the event is still passed on to super.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			activityExitAnim();
		}
		return super.onKeyDown(keyCode, event);
	}
}
