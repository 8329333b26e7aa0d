/*
 * Settings screen with three rows: change password opens EditPwdActivity, about shows the version
 * in a dialog, and logout asks for confirmation first. Logging out sends URL_LOGOUT. On either
 * answer it clears the local session and restarts at WelcomeActivity.
 */
package com.sollanor.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sollanor.IHYBaseActivity;
import com.sollanor.R;
import com.sollanor.config.ConfigManager;
import com.sollanor.protocol.ProtocolEnum;
import com.sollanor.protocol.ProtocolManager;
import com.sollanor.ui.entity.ResponseMessage;
import com.sollanor.ui.manager.LoginManager;
import com.sollanor.ui.widget.TitleBar;
import com.lidroid.xutils.http.RequestParams;

/**
 * 设置: 修改密码、关于、退出登录。
 */
public class SettingActivity extends IHYBaseActivity implements View.OnClickListener {
	private TitleBar titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initView();
	}

	private void initView() {
		titleBar = (TitleBar) findViewById(R.id.setting_titlebar);
		titleBar.setWidgetClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.titlebar_leftbutton) {
					SettingActivity.this.onBackPressed();
				}
			}
		});
		findViewById(R.id.setting_change_pwd_tv).setOnClickListener(this);
		findViewById(R.id.setting_about_tv).setOnClickListener(this);
		findViewById(R.id.setting_logout_ll).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.setting_change_pwd_tv:
				startActivity(new Intent(this, EditPwdActivity.class));
				break;
			case R.id.setting_about_tv:
				// The dialog text is "学友 " followed by the version name from ConfigManager.
				showDialog("学友 " + ConfigManager.getVersionName(this), "关于学友", "确定", null);
				break;
			case R.id.setting_logout_ll:
				// The listener given here runs logout; the other listener argument is null.
				showDialog("确定要退出当前账号吗？", "退出登录", "取消", "退出", null,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								logout();
							}
						});
				break;
		}
	}

	/**
	 * Tells the server, then drops the saved session whatever the answer and starts over at the
	 * welcome screen in a new task.
	 */
	private void logout() {
		// The loading dialog stays up until toWelcome dismisses it, whichever callback runs.
		showLoadingDialog();
		// Built before toWelcome clears the session, so the logout request still carries the
		// current user's params.
		RequestParams params = LoginManager.getInstance(this).createUserParams();
		ProtocolManager.getInstance(this).setRequest(ProtocolEnum.URL_LOGOUT,
				new ProtocolManager.RequestListener() {
					@Override
					public void onRequestSucess(ResponseMessage result) {
						toWelcome();
					}

					@Override
					public void onRequestFiled(String errMsg) {
						toWelcome();
					}
				}, params);
	}

	private void toWelcome() {
		disMissLoadingDialog();
		LoginManager.getInstance(this).logout();
		Intent intent = new Intent(this, WelcomeActivity.class);
		// NEW_TASK together with CLEAR_TASK removes every activity in the task, so Back from the
		// welcome screen cannot return to a logged-in screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}
}
