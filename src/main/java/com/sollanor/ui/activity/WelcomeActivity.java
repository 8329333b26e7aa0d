/*
 * Entry screen with two tappable areas: one starts login and one starts registration, each
 * followed by the shared enter animation. It does not finish itself, so it stays beneath either
 * screen.
 */
package com.sollanor.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sollanor.IHYBaseActivity;
import com.sollanor.R;

/**
 * 欢迎页: 未登录时的入口（ProtocolManager 在登录失效时也会回到这里），可去登录或注册。
 */
public class WelcomeActivity extends IHYBaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		findViewById(R.id.login_layout).setOnClickListener(this);
		findViewById(R.id.regist_layout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.login_layout:
				// 登录成功后 LoginActivity 会关掉之前的界面并打开主界面
				startActivity(new Intent(this, LoginActivity.class));
				activityEnterAnim();
				break;
			case R.id.regist_layout:
				// Same path as login, but into the first registration step.
				startActivity(new Intent(this, RegisterStepOneActivity.class));
				activityEnterAnim();
				break;
		}
	}
}
