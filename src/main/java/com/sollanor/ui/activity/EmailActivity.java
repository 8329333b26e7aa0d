/*
 * Edits an email address, pre-filled from the extra under ProfileActivity.EMAIL_INFO. On the right
 * title button it checks the format with PhoneUtil.checkEmail and, when valid, returns the address
 * under the same key with RESULT_OK.
 */
package com.sollanor.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sollanor.IHYBaseActivity;
import com.sollanor.R;
import com.sollanor.tools.PhoneUtil;
import com.sollanor.ui.widget.CustomEditText;
import com.sollanor.ui.widget.TitleBar;

public class EmailActivity extends IHYBaseActivity{
	private CustomEditText emailET;
	private TitleBar titleBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_email);
		init();
	}
	/**
	 * initView must run first, since parseIntentBundle writes into emailET.
	 */
	public void init(){
		this.initView();
		//初始化接受的值
		this.parseIntentBundle();
	}
	
	private void parseIntentBundle() {
		//获取邮箱
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		emailET.getEditText().setText(bundle.getString(ProfileActivity.EMAIL_INFO));
	}
	public void initView(){
		emailET = (CustomEditText)this.findViewById(R.id.email_et);
		titleBar = (TitleBar)this.findViewById(R.id.email_titlebar);
		titleBar.setWidgetClick(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch(v.getId()){
				case R.id.titlebar_leftbutton:
					EmailActivity.this.onBackPressed();
					break;
				case R.id.titlebar_rightbutton:
					String email = emailET.getEditText().getText().toString();
					//检查邮箱格式
					if(!PhoneUtil.checkEmail(email)){
						EmailActivity.this.showDialog("邮箱格式不对", "提示", "确定", null);
						return;
					}
					// The launching intent is reused as the result, so its other extras go back
					// too, with EMAIL_INFO overwritten.
					Intent intent = EmailActivity.this.getIntent();
					intent.putExtra(ProfileActivity.EMAIL_INFO, email);
					// setResult comes before onBackPressed so the result is set when the screen
					// closes.
					EmailActivity.this.setResult(RESULT_OK,intent);
					EmailActivity.this.onBackPressed();
					break;
				}
			}
		});
	}

}
