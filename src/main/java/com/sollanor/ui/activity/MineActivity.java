/*
 * Shows the signed-in user's avatar, name and identity line, plus a menu of entries that open
 * other screens. onCreate calls initView, which looks up the views and wires each entry's click
 * handler, and then initData, which fills the header from the user record held by LoginManager.
 * Each click handler disables all five entries through setClickable(false) before starting the
 * next activity. onResume turns them back on and reloads the header, so a quick second tap cannot
 * open a screen twice and changes made elsewhere show on return.
 */
package com.sollanor.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollanor.IHYBaseActivity;
import com.sollanor.R;
import com.sollanor.protocol.ProtocolManager;
import com.sollanor.tools.DataUtil;
import com.sollanor.tools.NumberUtil;
import com.sollanor.ui.manager.LogManager;
import com.sollanor.ui.manager.LoginManager;
import com.sollanor.ui.widget.MineCustomTextView;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

public class MineActivity extends IHYBaseActivity {
	private ImageView headIV;
	private TextView userNameTV;
	private TextView userTypeTV;
	/**
	 * The three rows open, in order, the user's profile, the drawing timeline and the exam
	 * countdown screen.
	 */
	private RelativeLayout firstRL, secondeRL, thirdRL;
	private MineCustomTextView feedbackTV, settingTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine);
		init();
	}

	/***
	 * 初始化
	 */
	public void init() {
		// initView must run first, because initData writes into the views that initView looks up.
		initView();
		initData();
	}
	
	/***
	 * 设置头像加载中及加载失败时显示的默认图片
	 */
	private BitmapDisplayConfig initBitmapDisplayConfig() {
		// One placeholder drawable serves as both the loading and the failed image, so the avatar
		// slot is filled while the network image is pending and after it fails.
		BitmapDisplayConfig bdc = new BitmapDisplayConfig();
		Drawable drawable = getResources().getDrawable(
				R.drawable.userhead_none);
		bdc.setLoadFailedDrawable(drawable);
		bdc.setLoadingDrawable(drawable);
		return bdc;
	}

	/***
	 * 初始化数据
	 */
	public void initData() {
		LogManager.d("zzy", LoginManager.getInstance(this).getUserDO()
				.getFacePathLarge());
		ProtocolManager.getInstance(this).loadImage(headIV,
				LoginManager.getInstance(this).getUserDO().getFacePathLarge(),initBitmapDisplayConfig());
		userNameTV.setText(LoginManager.getInstance(this).getUserDO()
				.getLogname());
		// The line is the identity label, with the gender label appended in parentheses unless
		// gender equals 2. For example, gender 1 gives "label(genderLabel)", while gender 2 gives
		// the bare label.
		userTypeTV
				.setText(DataUtil.getIdentyById((int) LoginManager.getInstance(
						this).getUserDO().getIdentity())
						+ (LoginManager.getInstance(this).getUserDO()
								.getGender() == 2 ? ""
								: ("("
										+ DataUtil.getGender(LoginManager
												.getInstance(this).getUserDO()
												.getGender()) + ")")));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Turns the entries back on, since every click handler turned them off before leaving,
		// then reloads so edits made on other screens appear.
		setClickable(true);
		initData();
	}

	/***
	 * 初始化VIEW
	 */
	public void initView() {
		headIV = (ImageView) findViewById(R.id.mine_imageview);
		userNameTV = (TextView) findViewById(R.id.mine_name_tv);
		userTypeTV = (TextView) findViewById(R.id.mine_user_type_tv);
		feedbackTV = (MineCustomTextView) findViewById(R.id.mine_four_bar);
		settingTV = (MineCustomTextView) findViewById(R.id.mine_five_bar);
		firstRL = (RelativeLayout) findViewById(R.id.mine_first_ll);
		secondeRL = (RelativeLayout) findViewById(R.id.mine_second_bar);
		thirdRL = (RelativeLayout) findViewById(R.id.mine_third_bar);
		feedbackTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The entries stay disabled until onResume runs again, which keeps a second tap
				// from stacking a duplicate screen.
				setClickable(false);
				Intent intent = new Intent(MineActivity.this,
						FeedbackActivity.class);
				startActivity(intent);
			}
		});
		settingTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setClickable(false);
				Intent intent = new Intent(MineActivity.this,
						SettingActivity.class);
				startActivity(intent);
			}
		});
		firstRL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setClickable(false);
				// The profile screen takes the user id as an int. If the conversion throws
				// NumberFormatException, nothing opens, and the entries stay disabled until the
				// next onResume.
				try {
					// viewUserID表示userID
					int id = NumberUtil.strToInt(LoginManager.getInstance(
							MineActivity.this).getUserId());
					Intent intent = new Intent(MineActivity.this,
							ProfileActivity.class);
					intent.putExtra(ProfileActivity.VIEW_USER_ID, id);
					startActivity(intent);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});
		secondeRL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setClickable(false);
				Intent intent = new Intent(MineActivity.this,
						DrawTimeLineActivity.class);
				// Unlike the profile row, this passes the user id as the string LoginManager
				// returns, without conversion.
				intent.putExtra(
						DrawTimeLineActivity.viewId,
						LoginManager.getInstance(MineActivity.this)
								.getUserId());
				startActivity(intent);
			}
		});
		thirdRL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setClickable(false);
				Intent intent = new Intent(MineActivity.this,
						PaintingExamCountdownActivity.class);
				startActivity(intent);
			}
		});
	}

	/***
	 * 设置控件是否可点击
	 */
	private void setClickable(boolean isClickable) {
		// Covers exactly the five entries wired in initView; a new entry must be added here to
		// share the double-tap guard.
		feedbackTV.setClickable(isClickable);
		settingTV.setClickable(isClickable);
		firstRL.setClickable(isClickable);
		secondeRL.setClickable(isClickable);
		thirdRL.setClickable(isClickable);
	}
}
