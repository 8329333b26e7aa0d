/*
 * Hosts the circle tab, where two top buttons switch R.id.Lv_Fragment between a follow list and a
 * discover list. Each fragment is created once per activity and reused. switchMode styles the
 * buttons for currentMode and replaces the container only when the wanted fragment is not already
 * there. The static currentFragment lets goTop reach the shown list from outside, and onDestroy
 * clears it so the fragment of a destroyed activity is not used.
 */
package com.sollanor.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.sollanor.IHYBaseActivity;
import com.sollanor.R;
import com.sollanor.ui.fragment.DisCoveryDrawFragment;
import com.sollanor.ui.fragment.FollowDrawFragment;

/**
 * 圈子: 第一个页卡，在关注(FollowDrawFragment)和发现(DisCoveryDrawFragment)之间切换。
 */
public class CircleActivity extends IHYBaseActivity implements View.OnClickListener {

	/** 关注 */
	private static final int FOCUS = 0;
	/** 发现 */
	private static final int DISCOVER = 1;

	/**
	 * Set by other screens after a like or a comment changed; the shown fragment clears it in its
	 * onResume and redraws its list.
	 */
	public static boolean needUpdate = false;

	/** The fragment now in R.id.Lv_Fragment of the latest CircleActivity, for goTop. */
	private static Fragment currentFragment;

	private Button btnFocus, btnDiscover;
	private FollowDrawFragment followFragment;
	private DisCoveryDrawFragment discoverFragment;
	/**
	 * Starts on 关注, so onCreate shows the follow list first.
	 */
	private int currentMode = FOCUS;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle);
		initView();
		switchMode();
	}

	private void initView() {
		btnFocus = (Button) findViewById(R.id.Btn_Focus);
		btnDiscover = (Button) findViewById(R.id.Btn_Discover);
		btnFocus.setOnClickListener(this);
		btnDiscover.setOnClickListener(this);
	}

	private void switchMode() {
		Fragment fragment;
		String tag;
		if (currentMode == DISCOVER) {
			btnFocus.setBackgroundResource(R.drawable.top_btn_normal);
			btnDiscover.setBackgroundResource(R.drawable.top_btn_pressed);
			if (discoverFragment == null) {
				discoverFragment = DisCoveryDrawFragment.newInstance(null);
			}
			fragment = discoverFragment;
			tag = DisCoveryDrawFragment.TAG;
		} else {
			btnFocus.setBackgroundResource(R.drawable.top_btn_pressed);
			btnDiscover.setBackgroundResource(R.drawable.top_btn_normal);
			if (followFragment == null) {
				followFragment = FollowDrawFragment.newInstance(null);
			}
			fragment = followFragment;
			tag = FollowDrawFragment.TAG;
		}
		// Skips the transaction when the tapped button's list is already attached, so repeated
		// taps on the same button do nothing.
		if (fragment == currentFragment && fragment.isAdded()) {
			return;
		}
		// The fragments keep their inflated root, so switching back shows the loaded list again.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.Lv_Fragment, fragment, tag);
		// commitAllowingStateLoss lets the switch happen even after the state is saved.
		// executePendingTransactions then applies it at once, so currentFragment matches the
		// fragment actually attached.
		ft.commitAllowingStateLoss();
		getSupportFragmentManager().executePendingTransactions();
		currentFragment = fragment;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.Btn_Focus:
				currentMode = FOCUS;
				switchMode();
				break;
			case R.id.Btn_Discover:
				currentMode = DISCOVER;
				switchMode();
				break;
		}
	}

	/**
	 * 返回顶部: scrolls the shown list back to its first item. Does nothing before a fragment's view
	 * exists.
	 */
	public static void goTop() {
		Fragment fragment = currentFragment;
		if (fragment == null || fragment.getView() == null) {
			return;
		}
		// Any other fragment type is ignored.
		if (fragment instanceof FollowDrawFragment) {
			((FollowDrawFragment) fragment).goTop();
		} else if (fragment instanceof DisCoveryDrawFragment) {
			((DisCoveryDrawFragment) fragment).goTop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static only if it still points to one of this activity's fragments, so
		// destroying an old CircleActivity keeps a newer one's choice.
		if (currentFragment == followFragment || currentFragment == discoverFragment) {
			currentFragment = null;
		}
	}
}
