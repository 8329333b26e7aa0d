/*
 * Builds the five-tab main screen, with each tab hosting its own activity, and handles navigation
 * around it. initViews creates the tab indicators and takes over their clicks, so that tapping the
 * first tab while it is already shown calls CircleActivity.goTop. Labels are recolored on every
 * tab change. Static fields expose the tab host and a mask overlay so other code can switch tabs
 * or show the mask; these fields stay null until onCreate has run. The square tab's alert badge
 * follows SettingUtil.hasMsg on resume and on each tab change, and onStop sets needSplash and
 * needReLocation.
 */
package com.sollanor;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.sollanor.tools.SettingUtil;
import com.sollanor.ui.activity.CircleActivity;
import com.sollanor.ui.activity.FriendAcivity;
import com.sollanor.ui.activity.MineActivity;
import com.sollanor.ui.activity.PublishActivity;
import com.sollanor.ui.activity.SquareActivity;

/**
 * 
 * @ClassName: MainActivity
 * @Description: APP主界面
 * 
 */
public class MainActivity extends TabActivity implements TabHost.OnTabChangeListener {

	private static TabHost tabHost;
	private int current = 0;
	private static View squareView;
	public static boolean needSplash = false;
	/**
	 * This is a boxed Boolean, so it is null until initViews sets it to false.
	 */
	public static Boolean needReLocation;
	private static RelativeLayout maskBar;
	/**
	 * The single listener that runs after a mask tap hides the mask. Calling setMaskClick again
	 * replaces it.
	 */
	private static MaskClickListenner mskclick;

	public interface MaskClickListenner {
		public void onclick();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tabs);
		initViews();

	}

	@SuppressWarnings("deprecation")
	private void initViews() {
		tabHost = getTabHost();
		TabWidget tabWidget = getTabWidget();
		tabWidget.setDividerDrawable(null);
		needReLocation = false;
		// 圈子
		TabHost.TabSpec circleSpec = tabHost.newTabSpec(getString(R.string.tab_menu_index));
		circleSpec.setContent(new Intent(this, CircleActivity.class));
		View view = getTabView(R.drawable.tab_circle_bg,getString(R.string.tab_menu_index));
		circleSpec.setIndicator(view);
		tabHost.addTab(circleSpec);

		// 关注
		TabHost.TabSpec friendSpec = tabHost.newTabSpec(getString(R.string.tab_menu_loction));
		friendSpec.setContent(new Intent(this, FriendAcivity.class));
		friendSpec.setIndicator(getTabView(R.drawable.tab_friend_bg, getString(R.string.tab_menu_loction)));
		tabHost.addTab(friendSpec);

		// 发布
		TabHost.TabSpec publishSpec = tabHost.newTabSpec(getString(R.string.tab_menu_search));
		publishSpec.setContent(new Intent(this, PublishActivity.class));
		publishSpec.setIndicator(getTabViewCenter(R.drawable.tab_pub, getString(R.string.tab_menu_search)));
		tabHost.addTab(publishSpec);

		// 广场
		TabHost.TabSpec squareSpec = tabHost.newTabSpec(getString(R.string.tab_menu_mine));
		squareSpec.setContent(new Intent(this, SquareActivity.class));
		// Kept in a static field so checkAlert can reach the alert image inside this indicator.
		squareView = getTabView(R.drawable.tab_square, getString(R.string.tab_menu_setup));
		squareSpec.setIndicator(squareView);
		tabHost.addTab(squareSpec);

		// 我
		TabHost.TabSpec mineSpec = tabHost.newTabSpec(getString(R.string.tab_menu_setup));
		mineSpec.setContent(new Intent(this, MineActivity.class));
		mineSpec.setIndicator(getTabView(R.drawable.tab_mine,getString(R.string.tab_menu_mine)));
		tabHost.addTab(mineSpec);

		tabHost.setOnTabChangedListener(this);

		// Colors the labels for the initial tab. The listener was attached after the tabs were
		// added, so nothing has styled them yet.
		updateTab(tabHost);

		maskBar = (RelativeLayout) findViewById(R.id.tabs_mask_panel);

		// --- 圈子 ---
		final View v = tabWidget.getChildAt(0);
		// Replacing an indicator's click listener bypasses TabHost's own switching, so each
		// handler calls setCurrentTab itself.
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The current tab is read before switching. If tab 0 is already shown, the tap
				// calls goTop; from any other tab it only switches.
				current = tabHost.getCurrentTab();
				if (current == 0) {
					CircleActivity.goTop();
				}
				tabHost.setCurrentTab(0);
			}
		});

		int count = tabWidget.getChildCount();
		// The loop starts at 1 because tab 0 already has its handler. Each of these tabs sets
		// current to 1, not to its own index.
		for (int i = 1; i < count; i++) {
			final View vv = tabWidget.getChildAt(i);
			final int index = i;
			vv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					current = 1;
					tabHost.setCurrentTab(index);
				}
			});
		}
	}

	protected void goBackGround() {
		// Starts the home screen in a new task, which leaves this activity in the background
		// rather than finishing it.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back on key down sends the app to the home screen; the event is consumed so the activity
		// stays.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			goBackGround();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		checkAlert();
	}

	/**
	 * Does nothing before initViews has set squareView. INVISIBLE keeps the badge's layout space.
	 */
	public void checkAlert() {
		if (squareView != null) {
			if (SettingUtil.hasMsg()) {
				squareView.findViewById(R.id.Img_Alert).setVisibility(
						View.VISIBLE);
			} else {
				squareView.findViewById(R.id.Img_Alert).setVisibility(
						View.INVISIBLE);
			}
		}
	}

	/**
	 * Needs maskBar, which initViews sets. Each call installs a fresh click listener: a tap hides
	 * the mask with GONE, then runs the setMaskClick listener if there is one.
	 */
	public static void setMask(boolean flag) {
		maskBar.setVisibility(flag ? View.VISIBLE : View.GONE);
		maskBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				maskBar.setVisibility(View.GONE);
				if (mskclick != null) {
					mskclick.onclick();
				}
			}
		});
	}

	public static void setMaskClick(MaskClickListenner mc) {
		mskclick = mc;
	}

	/**
	 * 
	 * @Description: 生产显示页卡标签
	 * @return View
	 */
	private View getTabView(int res, String text) {
		// Inflated with no parent, because the caller passes it to setIndicator.
		View view = View.inflate(this, R.layout.tab_main_nav, null);
		ImageView iconImageView = (ImageView) view.findViewById(R.id.tab_menu_icon);
		TextView labelTextView = (TextView) view.findViewById(R.id.tab_menu_label);
		iconImageView.setImageResource(res);
		labelTextView.setText(text);
		view.setBackgroundResource(R.drawable.tab_single_bg);
		return view;
	}

	/**
	 * 
	 * @Description: 获取页卡标签
	 * @return View
	 */
	private View getTabViewCenter(int res, String text) {
		// Same as getTabView but uses the tab_main_nav_center layout; only the publish tab uses
		// it.
		View view = View.inflate(this, R.layout.tab_main_nav_center, null);
		ImageView iconImageView = (ImageView) view.findViewById(R.id.tab_menu_icon);
		TextView labelTextView = (TextView) view.findViewById(R.id.tab_menu_label);
		iconImageView.setImageResource(res);
		labelTextView.setText(text);
		view.setBackgroundResource(R.drawable.tab_single_bg);
		return view;
	}

	private void updateTab(TabHost tabHost) {
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			// Both indicator layouts provide a tab_menu_label TextView, which this cast relies on.
			TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i)
					.findViewById(R.id.tab_menu_label);
			tv.setTypeface(Typeface.SERIF, Typeface.ITALIC);
			if (tabHost.getCurrentTab() == i) {// 选中
				tv.setTextColor(this.getResources().getColor(
						R.color.tab_menu_label_on));
			} else {// 不选中
				tv.setTextColor(this.getResources().getColor(
						R.color.tab_menu_label_off));
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onTabChanged(String tabId) {
		checkAlert();
		updateTab(tabHost);
	}

	/**
	 * Indexes follow addTab order: 0 circle, 1 friend, 2 publish, 3 square, 4 mine.
	 */
	public static void setCurrenttab(int i) {
		tabHost.setCurrentTab(i);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Set whenever the activity leaves the screen, including after goBackGround.
		needSplash = true;
		needReLocation = true;
	}

	/**
	 * Unlike setMask, this attaches no click listener.
	 */
	public static void showMask() {
		maskBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Uses INVISIBLE, whereas a mask tap hides it with GONE.
	 */
	public static void hideMask() {
		maskBar.setVisibility(View.INVISIBLE);
	}

}
