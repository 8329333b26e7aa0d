/*
 * Shows the signed-in user's telephone number from LoginManager in a read-only field, under a
 * title bar whose left button goes back. init looks up the views and wires the back button, then
 * fills the field.
 */
package com.sollanor.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.sollanor.IHYBaseActivity;
import com.sollanor.R;
import com.sollanor.ui.manager.LoginManager;
import com.sollanor.ui.widget.CustomEditText;
import com.sollanor.ui.widget.TitleBar;

public class PhoneActivity extends IHYBaseActivity {
	private CustomEditText phoneET;
	private TitleBar titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone);
		init();
	}

	/***
	 * 初始化
	 */
	public void init() {
		initView();
		initData();
	}

	/***
	 * 初始化数据
	 */
	public void initData() {
		phoneET.getEditText().setText(
				LoginManager.getInstance(this).getUserTelephone());
		// Disabling blocks editing, the black text keeps the number from looking greyed out, and
		// the clear button is hidden because there is nothing the user may clear.
		phoneET.getEditText().setEnabled(false);
		phoneET.getEditText().setTextColor(Color.BLACK);
		phoneET.setCloseButtonVisible(View.INVISIBLE);
	}

	/***
	 * 初始化VIEW
	 */
	public void initView() {
		titleBar = (TitleBar) findViewById(R.id.phone_titlebar);
		phoneET = (CustomEditText) findViewById(R.id.phone_phone_et);
		titleBar.setWidgetClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.titlebar_leftbutton:
					PhoneActivity.this.onBackPressed();
					break;

				default:
					break;
				}
			}
		});
	}
}
