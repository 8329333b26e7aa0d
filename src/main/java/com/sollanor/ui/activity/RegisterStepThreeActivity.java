/*
 * Third registration step: it collects a password twice and, when both entries match, forwards it
 * with the token and code ID from the previous step to RegisterStepFourActivity. The Intent extras
 * are read after the views are set up, and the fields are used only when the title-bar confirm
 * button is tapped.
 */
package com.sollanor.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;

import com.sollanor.IHYBaseActivity;
import com.sollanor.R;
import com.sollanor.ui.widget.CustomEditText;
import com.sollanor.ui.widget.TitleBar;

public class RegisterStepThreeActivity extends IHYBaseActivity{
	private TitleBar titleBar;
	private CustomEditText passwordEditText;
	private CustomEditText confirmPasswordEditText;
	
	/**
	 * Token and code ID are not used on this screen, only copied into the next step's Bundle; they
	 * stay null if the launch Intent had no extras.
	 */
	private String token;
	private String codeID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_step_three);
		init();
	}
	public void init(){
		initView();
		initData();
		parseIntentBundle();
	}
	
	private void parseIntentBundle() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle b = intent.getExtras();
			if (b != null) {
				token = b.getString("token");
				codeID = b.getString("codeID");
			}
		}
	}
	
	public void initData(){
		passwordEditText.getEditText().setHint("添加密码");
		passwordEditText.setLeftImage(R.drawable.password_lock);
		passwordEditText.setBorder(true, false, true, false);
		// Both fields mask their text as passwords; the two border calls differ only in the first
		// flag, so only the upper field gets that edge.
		passwordEditText.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		
		confirmPasswordEditText.getEditText().setHint("确定密码");
		confirmPasswordEditText.setLeftImage(R.drawable.password_lock);
		confirmPasswordEditText.setBorder(false, false, true, false);
		confirmPasswordEditText.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}
	
	public void initView(){
		titleBar = (TitleBar) findViewById(R.id.register_step_three_titlebar);
		passwordEditText = (CustomEditText) findViewById(R.id.register_step_three_pwd_edittext);
		confirmPasswordEditText = (CustomEditText) findViewById(R.id.register_step_three_confirm_pwd_edittext);
		titleBar.setWidgetClick(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch(v.getId()){
				case R.id.titlebar_leftbutton:
					onBackPressed();
					break;
				case R.id.titlebar_rightbutton:
					// The passwords are compared exactly as typed, with no trimming, so "abc " and
					// "abc" count as different.
					String password = passwordEditText.getEditText().getText().toString();
					String confirmPassword = confirmPasswordEditText.getEditText().getText().toString();
					if(password.length() == 0){
						showDialog("密码不能为空", "提示", "确定", null);
						return;
					}
					// Only an empty password is rejected, so any matching non-empty pair is
					// accepted, even a single character.
					if(!password.equals(confirmPassword)){
						showDialog("你输入的两次密码不一致，请重试", "提示", "确定", null);
						return;
					}
					//通过才可以转到下一页
					Bundle bundle = new Bundle();
					bundle.putString("token", token);
					bundle.putString("codeID", codeID);
					// The password is stored under "pwd", the key that step four reads in
					// initData.
					bundle.putString("pwd", password);
					turnToNextActivity(RegisterStepFourActivity.class, bundle);
					break;
				}
			}
		});
	}
	
}
