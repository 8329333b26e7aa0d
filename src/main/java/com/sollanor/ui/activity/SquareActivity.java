/*
 * Shows three entries that each start another screen. The messages entry first clears the stored
 * unread flag, hides the dot and asks the hosting MainActivity to recheck its alert. The dot's
 * visibility is read again on every resume, so a flag changed while another screen was on top
 * shows up on return.
 */
package com.sollanor.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sollanor.IHYBaseActivity;
import com.sollanor.MainActivity;
import com.sollanor.R;
import com.sollanor.tools.SettingUtil;

/**
 * 广场: 第四个页卡，消息、可能认识的人和邀请通讯录好友的入口。消息入口上的红点跟随
 * SettingUtil.hasMsg()。
 */
public class SquareActivity extends IHYBaseActivity implements View.OnClickListener {

	/**
	 * Dot over the messages entry. It is assigned in initView, so showRedPoint must not run before
	 * onCreate.
	 */
	private View redPoint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_square);
		initView();
	}

	private void initView() {
		redPoint = findViewById(R.id.IV_Red_Point);
		findViewById(R.id.Btn_News).setOnClickListener(this);
		findViewById(R.id.Btn_Friend).setOnClickListener(this);
		findViewById(R.id.Btn_Contact).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		showRedPoint();
	}

	private void showRedPoint() {
		redPoint.setVisibility(SettingUtil.hasMsg() ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.Btn_News:
				// The messages are read once the list opens, so the badge goes here and on the tab.
				SettingUtil.saveHasMsg(false);
				showRedPoint();
				// getParent is non-null only when this screen is embedded in a host activity.
				// instanceof is false for null, so standalone use skips the tab update.
				Activity parent = getParent();
				if (parent instanceof MainActivity) {
					((MainActivity) parent).checkAlert();
				}
				startActivity(new Intent(this, MessageActivity.class));
				break;
			case R.id.Btn_Friend:
				startActivity(new Intent(this, SameFriendAcivity.class));
				break;
			case R.id.Btn_Contact:
				startActivity(new Intent(this, CustomeIndexActivity.class));
				break;
		}
	}
}
