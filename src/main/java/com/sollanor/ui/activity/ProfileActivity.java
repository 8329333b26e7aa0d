/*
 * Shows one user's profile, chosen by the viewUserID extra, and lets the logged-in user edit their
 * own fields, change their portrait, and follow or unfollow other users. onCreate inflates the
 * layout, then init wires the views, reads the intent extras and calls initData. initData fills
 * userDO from LoginManager or with a blank object, then replaces it with the server's copy when
 * the info request succeeds; updateView redraws every field from userDO. Most editing screens are
 * started for a result, and onActivityResult applies the returned value, sends it, and rolls back
 * to a cloned snapshot if the server rejects it. Portrait images are processed on TaskManager
 * tasks that report back through TaskHandler, which uploads the file.
 */
package com.sollanor.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belnoto.task.Task;
import com.belnoto.task.TaskManager;
import com.sollanor.IHYBaseActivity;
import com.sollanor.R;
import com.sollanor.datacache.CacheFileUtils;
import com.sollanor.datacache.DataManager;
import com.sollanor.protocol.ProtocolEnum;
import com.sollanor.protocol.ProtocolManager;
import com.sollanor.protocol.ProtocolManager.RequestListener;
import com.sollanor.tools.BitmapUtil;
import com.sollanor.tools.DataUtil;
import com.sollanor.tools.NumberUtil;
import com.sollanor.ui.entity.HomePageUnitVO;
import com.sollanor.ui.entity.ResponseMessage;
import com.sollanor.ui.entity.UserDO;
import com.sollanor.ui.manager.LogManager;
import com.sollanor.ui.manager.LoginManager;
import com.sollanor.ui.widget.PublishCustomTextView;
import com.sollanor.ui.widget.TitleBar;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.http.RequestParams;

import java.io.File;
import java.util.List;

/**
 * Silences the lint warning for the inner TaskHandler, a non-static Handler subclass that keeps an
 * implicit reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class ProfileActivity extends IHYBaseActivity {
	/**
	 * Profile being shown. For the own profile it starts from LoginManager.getUserDO(); for
	 * another user it starts as a blank UserDO. In both cases it is replaced by the server's copy
	 * when the info request succeeds.
	 */
	private UserDO userDO;
	/**
	 * Built with the no-argument Handler constructor while the activity object is created on the
	 * main thread, so handleMessage runs on the main thread even when background tasks send the
	 * messages.
	 */
	private TaskHandler handler = new TaskHandler();
	private ImageView headIV;
	/**
	 * Two drawing thumbnails and the drawing count label, filled by loadData and updateView.
	 */
	private ImageView drawline1;
	private ImageView drawline2;
	private TextView drawlineNumTV;
	private TitleBar titleBar;
	/**
	 * Row that opens the user's drawing timeline, or goes back when this screen was opened from
	 * that timeline.
	 */
	private RelativeLayout firstRightTV;
	private TextView nameTV;
	private TextView likeCountTV;
	private TextView commentCountTV;
	private TextView fansCountTV;
	private TextView followCountTV;
	private PublishCustomTextView identityTV;
	private PublishCustomTextView studioTV;
	private PublishCustomTextView schoolTV;
	private PublishCustomTextView phoneTV;
	private PublishCustomTextView emailTV;
	private PublishCustomTextView provinceTV;
	private PublishCustomTextView genderTV;
	/**
	 * Extra keys shared with the editing screens: the current value is sent under the key, and
	 * onActivityResult reads the new value back as a String under the same key.
	 */
	public static final String SIGNATURE_INFO = "signatureInfo";// 签名信息的名字
	public static final String SCHOOL_INFO = "schoolInfo";
	public static final String STUDIO_INFO = "studioInfo";
	public static final String EMAIL_INFO = "emailInfo";
	public static final String IDENTITY_INDEX = "identityIndex";// 身份取得index
	public static final String GENDER_INDEX = "genderIndex";
	public static final String PROVINCE_INDEX = "provinceIndex";
	private PublishCustomTextView descriptionTV;
	private RelativeLayout followRL;
	private TextView followTV;
	/**
	 * Extras read by parseIntentBundle; the firstRightTV click handler also sends
	 * FROM_WHICH_ACTIVITY when it opens the timeline.
	 */
	public static final String FROM_WHICH_ACTIVITY = "from_which_activity";
	public static final String VIEW_USER_ID = "viewUserID";
	private RelativeLayout likeRL, fansRL, followsRL;

	/**
	 * Path the camera is told to write to; set in goTakePhoto and read later by fileScan.
	 */
	private String fileName;
	/**
	 * Path of the processed image, written by background tasks and read by TaskHandler on the main
	 * thread. A result of "-1" is routed to message 2 instead of being uploaded.
	 */
	private String tempFileName;

	/**
	 * goTakePhoto uses RETURN_IMAGE_FROM_CAMERA and goChoosePics uses RETURN_IMAGE_FROM_ALBUM, and
	 * onActivityResult handles each code to match that pairing. Change both sides together or the
	 * result goes to the wrong handler.
	 */
	private static final int RETURN_IMAGE_FROM_CAMERA = 1001;
	private static final int RETURN_IMAGE_FROM_ALBUM = 1002;
	/**
	 * Request codes for the editing screens. Each code matches one branch in onActivityResult and
	 * one extra key above.
	 */
	private static final int RETURN_IDENTITY = 1005;
	private static final int RETURN_GENDER = 1006;
	private static final int RETURN_PROVINCE = 1007;
	private static final int RETURN_SIGNATURE = 1008;

	private static final int RETURN_EMAIL = 1009;
	private static final int RETURN_SCHOOL = 1010;
	private static final int RETURN_STUDIO = 1011;
	/**
	 * 0 when the extra is absent, because Bundle.getInt returns 0 for a missing key.
	 */
	private int viewUserID;
	private String fromActivityName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If inflating the layout fails, including on OutOfMemoryError, the activity finishes
		// before init, so findViewById is never run against a missing layout.
		try {
			setContentView(R.layout.activity_profile);
		} catch (Exception | OutOfMemoryError e) {
			finish();
			return;
		}
		init();
	}

	/**
	 * The order matters: initView must bind the views before initData touches them, and
	 * parseIntentBundle must set viewUserID before initData compares it with the login id.
	 */
	public void init() {
		initView();
		parseIntentBundle();
		initData();
	}

	private void parseIntentBundle() {
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		viewUserID = bundle.getInt(VIEW_USER_ID);
		fromActivityName = bundle.getString(FROM_WHICH_ACTIVITY);
	}

	public void initData() {
		// Stays 0 if the stored login id cannot be parsed, so the own-profile branch is then taken
		// only when viewUserID is also 0.
		int userId = 0;
		try {
			userId = NumberUtil.strToInt(LoginManager.getInstance(this).getUserId());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// Own profile: hide the follow button and the report menu, draw the local data at once,
		// and show the edit arrows. Another user: hide phone and email, show the report menu, and
		// wait for the server before drawing.
		if (viewUserID == userId) {
			followRL.setVisibility(View.GONE);
			userDO = LoginManager.getInstance(this).getUserDO();
			titleBar.getRightButton().setVisibility(View.INVISIBLE);

			updateView();
			showRightImage(View.VISIBLE);
		} else {
			phoneTV.setVisibility(View.GONE);
			emailTV.setVisibility(View.GONE);
			titleBar.getRightButton().setVisibility(View.VISIBLE);
			userDO = new UserDO();
			showRightImage(View.INVISIBLE);
		}
		// The count shows "0" until updateView writes the real drawing count.
		firstRightTV.setBackgroundResource(R.drawable.custom_textview_no_coner_bg_selector);
		drawlineNumTV.setText("0" + "个提问");
		RequestParams params = LoginManager.getInstance(this).createUserParams();
		params.addBodyParameter("loginUserID", LoginManager.getInstance(this).getUserId());
		params.addBodyParameter("viewUserID", viewUserID + "");
		// Fetches the viewed user's profile on behalf of the logged-in user; a failed request
		// leaves the screen as it is.
		ProtocolManager.getInstance(this).setRequest(ProtocolEnum.URL_GET_URSER_INFO, new RequestListener() {

			@Override
			public void onRequestSucess(ResponseMessage msg) {
				String errorCode = msg.getErrorCode();
				// The response is used only when it has no error code and has a result map.
				if (errorCode == null && msg.getResultMap() != null) {
					userDO = msg.getResultMap().getUser();
					// Any negative identity is clamped to -1, for example -3 becomes -1, so
					// updateView and IdentityActivity see one value for "unset".
					if (userDO.getIdentity() < 0L)
						userDO.setIdentity(-1L);
					// 本人登录，获取其他信息
					if (LoginManager.getInstance(ProfileActivity.this).getUserDO()
							.getUserId() == userDO.getUserID()) {
						LoginManager.getInstance(ProfileActivity.this).getUserDO().setIdentity(userDO.getIdentity());
						LoginManager.getInstance(ProfileActivity.this).getUserDO().setGender(userDO.getGender());
						LoginManager.getInstance(ProfileActivity.this).getUserDO().setFacePath(userDO.getFacePath());
						LoginManager.getInstance(ProfileActivity.this).getUserDO()
								.setFacePathLarge(userDO.getFacePathLarge());
						LoginManager.getInstance(ProfileActivity.this).getUserDO().setLogname(userDO.getLogname());
						LoginManager.getInstance(ProfileActivity.this).update();
					}
					// Thumbnails are requested only when the user has at least one drawing.
					if (userDO.getDrawingCount() > 0) {
						loadData();// 取首页
					}
					updateView();
				}
			}

			@Override
			public void onRequestFiled(String errorMsg) {

			}
		}, params);
	}

	/**
	 * Requests the first page of this user's drawings, two units starting from minID 0, and fills
	 * the thumbnails.
	 */
	private void loadData() {

		RequestParams params = LoginManager.getInstance(this).createUserParams();
		params.addBodyParameter("pageInfo.requestNum", "2");
		params.addBodyParameter("pageInfo.minID", "0");
		params.addBodyParameter("toViewUserID", viewUserID + "");
		ProtocolManager.getInstance(this).setRequest(ProtocolEnum.URL_DRAWING_LINE, new RequestListener() {

			@Override
			public void onRequestSucess(ResponseMessage responseMessage) {

				if (responseMessage.getResultMap() != null) {
					List<HomePageUnitVO> datas = responseMessage.getResultMap().getUnits();
					// Also makes the datas.get(0) calls below safe.
					if (datas == null || datas.isEmpty()) return;
					// One unit goes into drawline2 only. Two units put the first into drawline1
					// and the second into drawline2.
					if (datas.size() <= 1)
						ProtocolManager.getInstance(ProfileActivity.this).loadImage(drawline2, datas.get(0).getDrawing1());
					if (datas.size() >= 2) {
						ProtocolManager.getInstance(ProfileActivity.this).loadImage(drawline1, datas.get(0).getDrawing1());
						ProtocolManager.getInstance(ProfileActivity.this).loadImage(drawline2, datas.get(1).getDrawing1());
					}

				}
			}

			@Override
			public void onRequestFiled(String errorMsg) {

			}
		}, params);
	}

	/**
	 * Uses the same default head drawable while loading and when loading fails.
	 */
	private BitmapDisplayConfig initBitmapDisplayConfig() {
		BitmapDisplayConfig bitmapDisplayConfig = new BitmapDisplayConfig();
		Drawable drawable = getResources().getDrawable(R.drawable.userhead_none);
		bitmapDisplayConfig.setLoadFailedDrawable(drawable);
		bitmapDisplayConfig.setLoadingDrawable(drawable);
		return bitmapDisplayConfig;
	}

	/**
	 * Redraws every field from userDO. Callers rely on it both after server data arrives and after
	 * rolling userDO back to a snapshot.
	 */
	private void updateView() {
		ProtocolManager.getInstance(this).loadImage(headIV, userDO.getFacePathLarge(), initBitmapDisplayConfig());
		titleBar.getTitleText().setText(userDO.getLogname());
		drawlineNumTV.setText(userDO.getDrawingCount() + "个提问");
		nameTV.setText(userDO.getLogname());
		likeCountTV.setText(userDO.getLikeCount() + "");
		commentCountTV.setText(userDO.getCommentCount() + "");
		fansCountTV.setText(userDO.getFansCount() + "");
		followCountTV.setText(userDO.getFollowCount() + "");
		identityTV.getLeftTV2().setText(
				DataUtil.getIdentyById((int) (userDO.getIdentity() != 0L ? userDO.getIdentity() : 0L)));
		// The studio is shown blank when "0" ends with its trimmed value, i.e. when it is "" or
		// "0"; "10" is shown as is.
		studioTV.getLeftTV2().setText("0".endsWith(userDO.getStudio().trim()) ? "" : userDO.getStudio());
		schoolTV.getLeftTV2().setText(userDO.getSchool());
		phoneTV.getLeftTV2().setText(userDO.getTelephone());
		emailTV.getLeftTV2().setText(userDO.getEmail());
		// The province is stored as a numeric string; it is trimmed, parsed, and mapped to a name
		// by DataUtil.getProvince.
		provinceTV.getLeftTV2().setText(DataUtil.getProvince(NumberUtil.strToInt(userDO.getProvince().trim())));
		genderTV.getLeftTV2().setText(DataUtil.getGender(userDO.getGender()));
		descriptionTV.getLeftTV2().setText(userDO.getDescription());
		// The follow button is styled only for another user's profile; an isFollow value of "1"
		// means already following, and anything else shows the follow state.
		if (LoginManager.getInstance(this).getUserDO() != null) {
			if (viewUserID != LoginManager.getInstance(this).getUserDO().getUserId()) {
				if (NumberUtil.strToInt(this.userDO.getIsFollow().trim()) == 1) {
					followRL.setBackgroundResource(R.drawable.follow_ing_big);
					followTV.setText("已关注");
				} else {
					followRL.setBackgroundResource(R.drawable.follow_not_big);
					followTV.setText("关注");
				}
			}
		}

	}

	/**
	 * Shows or hides the right-hand area of all eight field rows; initData passes VISIBLE only for
	 * the own profile.
	 */
	private void showRightImage(int visiblity) {
		identityTV.getRightRL().setVisibility(visiblity);
		studioTV.getRightRL().setVisibility(visiblity);
		schoolTV.getRightRL().setVisibility(visiblity);
		phoneTV.getRightRL().setVisibility(visiblity);
		emailTV.getRightRL().setVisibility(visiblity);
		provinceTV.getRightRL().setVisibility(visiblity);
		genderTV.getRightRL().setVisibility(visiblity);
		descriptionTV.getRightRL().setVisibility(visiblity);
	}

	public void initView() {
		drawline1 = (ImageView) findViewById(R.id.drawling_1);
		drawline2 = (ImageView) findViewById(R.id.drawling_2);
		drawlineNumTV = (TextView) findViewById(R.id.drawline_num);
		titleBar = (TitleBar) findViewById(R.id.profile_titlebar);
		firstRightTV = (RelativeLayout) findViewById(R.id.profile_first_right_top_tv);
		headIV = (ImageView) findViewById(R.id.profile_head_iv);
		nameTV = (TextView) findViewById(R.id.profile_name_tv);
		likeCountTV = (TextView) findViewById(R.id.profile_like_count_tv);
		commentCountTV = (TextView) findViewById(R.id.profile_comment_count_tv);
		fansCountTV = (TextView) findViewById(R.id.profile_fans_count_tv);
		followCountTV = (TextView) findViewById(R.id.profile_follow_count_tv);
		identityTV = (PublishCustomTextView) findViewById(R.id.profile_four_tv);
		studioTV = (PublishCustomTextView) findViewById(R.id.profile_five_tv);
		schoolTV = (PublishCustomTextView) findViewById(R.id.profile_six_tv);
		phoneTV = (PublishCustomTextView) findViewById(R.id.profile_seven_tv);
		emailTV = (PublishCustomTextView) findViewById(R.id.profile_nine_tv);
		provinceTV = (PublishCustomTextView) findViewById(R.id.profile_ten_tv);
		genderTV = (PublishCustomTextView) findViewById(R.id.profile_eleven_tv);
		descriptionTV = (PublishCustomTextView) findViewById(R.id.profile_twelve_tv);
		followRL = (RelativeLayout) findViewById(R.id.profile_follow_rl);
		followTV = (TextView) findViewById(R.id.profile_follow_tv);
		likeRL = (RelativeLayout) findViewById(R.id.profile_like_rl);
		fansRL = (RelativeLayout) findViewById(R.id.profile_fans_rl);
		followsRL = (RelativeLayout) findViewById(R.id.profile_follows_rl);
		// Opens the comments list for the displayed user.
		findViewById(R.id.Layout_Comemnt).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProfileActivity.this, MyCommentsActivity.class);
				intent.putExtra(MyCommentsActivity.VIEW_USER_ID, userDO.getUserID());
				startActivity(intent);
			}
		});

		// The left button goes back. The right button opens a two-item menu where index 0 opens
		// ReportUserActivity and the other item only closes the dialog.
		titleBar.setWidgetClick(new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.titlebar_leftbutton:
					onBackPressed();
					break;
				case R.id.titlebar_rightbutton:
					new AlertDialog.Builder(ProfileActivity.this).setItems(new String[] { "举报", "取消" },
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							switch (which) {
							case 0:
								Intent intent = new Intent(ProfileActivity.this, ReportUserActivity.class);
								intent.putExtra(ReportUserActivity.VIEW_USER_ID, userDO.getUserID());
								ProfileActivity.this.startActivity(intent);
								break;
							}
						}
					}).show();

					break;
				}
			}
		});
		// On the own profile, tapping the head offers camera, album or cancel. On another profile
		// it opens PhotoViewActivity with the face path wrapped in a HomePageUnitVO, but only when
		// that path is non-empty.
		headIV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (viewUserID == LoginManager.getInstance(ProfileActivity.this).getUserDO().getUserId()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this);
					builder.setItems(new String[] { "拍照", "相册", "取消" }, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								goTakePhoto();
								break;
							case 1:
								goChoosePics();
								break;
							default:
								break;
							}
						}
					});
					builder.show();
				} else {
					if (!TextUtils.isEmpty(userDO.getFacePath())) {
						Intent intent = new Intent(ProfileActivity.this, PhotoViewActivity.class);
						Bundle bundle = new Bundle();
						HomePageUnitVO feed = new HomePageUnitVO();
						feed.setDrawing1(userDO.getFacePath());

						bundle.putSerializable("img", feed);
						bundle.putBoolean("is_hide", true);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}

			}
		});

		// When this screen came from DrawTimeLineActivity, it goes back instead of stacking
		// another timeline. Otherwise it opens the timeline and tags the intent with this class
		// name so that screen can do the same.
		firstRightTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setClickable(false);
				if ((fromActivityName != null) && fromActivityName.equals(DrawTimeLineActivity.class.getSimpleName())) {
					// 返回
					ProfileActivity.this.onBackPressed();
				} else {
					Intent intent = new Intent(ProfileActivity.this, DrawTimeLineActivity.class);
					intent.putExtra(DrawTimeLineActivity.viewId, userDO.getUserID() + "");
					intent.putExtra(FROM_WHICH_ACTIVITY, ProfileActivity.class.getSimpleName());
					startActivity(intent);
				}

			}
		});
		// Each field editor below opens only on the own profile. It passes the current value and
		// waits for a result under its own request code.
		identityTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (viewUserID == LoginManager.getInstance(ProfileActivity.this).getUserDO().getUserId()) {
					setClickable(false);
					Intent intent = new Intent(ProfileActivity.this, IdentityActivity.class);
					intent.putExtra(IDENTITY_INDEX, (int) userDO.getIdentity());
					startActivityForResult(intent, RETURN_IDENTITY);
				}
			}
		});

		genderTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (viewUserID == LoginManager.getInstance(ProfileActivity.this).getUserDO().getUserId()) {
					setClickable(false);
					Intent intent = new Intent(ProfileActivity.this, GenderActivity.class);
					intent.putExtra(GENDER_INDEX, userDO.getGender());
					startActivityForResult(intent, RETURN_GENDER);
				}
			}
		});

		provinceTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (viewUserID == LoginManager.getInstance(ProfileActivity.this).getUserDO().getUserId()) {
					setClickable(false);
					Intent intent = new Intent(ProfileActivity.this, ProvinceActivity.class);
					intent.putExtra(PROVINCE_INDEX, NumberUtil.strToInt(userDO.getProvince().trim()));
					startActivityForResult(intent, RETURN_PROVINCE);
				}
			}
		});

		descriptionTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (viewUserID == LoginManager.getInstance(ProfileActivity.this).getUserDO().getUserId()) {
					setClickable(false);
					Intent intent = new Intent(ProfileActivity.this, SignatureActivity.class);
					intent.putExtra(SIGNATURE_INFO, userDO.getDescription());
					startActivityForResult(intent, RETURN_SIGNATURE);
				}
			}
		});

		emailTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (viewUserID == LoginManager.getInstance(ProfileActivity.this).getUserDO().getUserId()) {
					setClickable(false);
					Intent intent = new Intent(ProfileActivity.this, EmailActivity.class);
					intent.putExtra(EMAIL_INFO, userDO.getEmail());
					startActivityForResult(intent, RETURN_EMAIL);
				}
			}
		});

		// The phone editor is started without a request code, so onActivityResult never receives a
		// phone change.
		phoneTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (viewUserID == LoginManager.getInstance(ProfileActivity.this).getUserDO().getUserId()) {
					setClickable(false);
					Intent intent = new Intent(ProfileActivity.this, PhoneActivity.class);
					startActivity(intent);
				}
			}
		});

		schoolTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (viewUserID == LoginManager.getInstance(ProfileActivity.this).getUserDO().getUserId()) {
					setClickable(false);
					Intent intent = new Intent(ProfileActivity.this, SchoolActivity.class);
					intent.putExtra(SCHOOL_INFO, userDO.getSchool());
					startActivityForResult(intent, RETURN_SCHOOL);
				}
			}
		});

		studioTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (viewUserID == LoginManager.getInstance(ProfileActivity.this).getUserDO().getUserId()) {
					setClickable(false);
					Intent intent = new Intent(ProfileActivity.this, StudioActiviy.class);
					intent.putExtra(STUDIO_INFO, userDO.getStudio());
					startActivityForResult(intent, RETURN_STUDIO);
				}
			}
		});
		// Follows or unfollows the viewed user, updating the local state before the server
		// answers.
		followRL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button stays disabled until the request finishes. The old label and follow
				// state are kept so they can be restored on failure.
				followRL.setClickable(false);
				// Saves the old label and follow state so onRequestFiled can restore them.
				final String tempStr = (String) followTV.getText();
				final String tempFollow = userDO.getIsFollow();
				followTV.setText("请等候。。");
				try {
					ProtocolEnum url;
					// isFollow "0" leads to a follow request and the local value becomes "1". Any
					// other value leads to an unfollow request and "0".
					if (NumberUtil.strToInt(userDO.getIsFollow()) == 0) {
						userDO.setIsFollow("1");
						url = ProtocolEnum.URL_FOLLOW;
					} else {
						userDO.setIsFollow("0");
						url = ProtocolEnum.URL_UNFOLLOW;
					}

					RequestParams params = LoginManager.getInstance(ProfileActivity.this).createUserParams();
					params.addBodyParameter("loginUserID", LoginManager.getInstance(ProfileActivity.this).getUserId());
					params.addBodyParameter("toUserID", userDO.getUserID() + "");
					ProtocolManager.getInstance(ProfileActivity.this).setRequest(url, new RequestListener() {

						@Override
						public void onRequestSucess(ResponseMessage responseMessage) {
							// On success, updateView draws the label from the already toggled
							// isFollow and the button is enabled again.
							if (responseMessage != null) {
								updateView();
								followRL.setClickable(true);
							}
						}

						@Override
						public void onRequestFiled(String errorMsg) {
							followRL.setClickable(true);
							showToast("提交失败，请稍后再试。。");
							userDO.setIsFollow(tempFollow);
							followTV.setText(tempStr);
						}
					}, params);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});
		likeRL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setClickable(false);
				Intent intent = new Intent(ProfileActivity.this, LikeActivity.class);
				intent.putExtra(LikeActivity.VIEW_USER_ID, userDO.getUserID());
				ProfileActivity.this.startActivity(intent);
			}
		});
		fansRL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setClickable(false);
				Intent intent = new Intent(ProfileActivity.this, FansListActivity.class);
				intent.putExtra(FansListActivity.VIEW_USER_ID, userDO.getUserID());
				ProfileActivity.this.startActivity(intent);
			}
		});
		followsRL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setClickable(false);
				Intent intent = new Intent(ProfileActivity.this, FollowsListActivity.class);
				intent.putExtra(FollowsListActivity.VIEW_USER_ID, userDO.getUserID());
				ProfileActivity.this.startActivity(intent);
			}
		});
	}

	// 拍照
	private void goTakePhoto() {
		// The camera writes the full image to fileName, so fileScan reads that file rather than
		// the returned intent.
		Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		fileName = CacheFileUtils.getUpLoadPhotosPath();
		Uri uri = Uri.fromFile(new File(fileName));
		cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(cameraintent, RETURN_IMAGE_FROM_CAMERA);
	}

	// 相册
	private void goChoosePics() {
		// Picks an image from external MediaStore images; dealChoosedPic resolves the returned
		// content Uri to a file path.
		Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(galleryIntent, RETURN_IMAGE_FROM_ALBUM);
	}

	/**
	 * Locks or unlocks every navigating row, but not followRL, which its own request handlers
	 * manage. Rows are locked before each screen starts so a second tap cannot start another, and
	 * onResume unlocks them.
	 */
	private void setClickable(boolean flag) {
		followsRL.setClickable(flag);
		fansRL.setClickable(flag);
		likeRL.setClickable(flag);
		studioTV.setClickable(flag);
		schoolTV.setClickable(flag);
		phoneTV.setClickable(flag);
		emailTV.setClickable(flag);
		descriptionTV.setClickable(flag);
		provinceTV.setClickable(flag);
		genderTV.setClickable(flag);
		identityTV.setClickable(flag);
		firstRightTV.setClickable(flag);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从哪一个界面跳过来的，使得相应按钮可点击
		setClickable(true);
	}

	/**
	 * Resolves the picked Uri to a file path on a TaskManager task, processes it with BitmapUtil,
	 * and tells TaskHandler the outcome.
	 */
	private void dealChoosedPic(final Intent data) {
		final Uri selectedImage = data.getData();

		TaskManager.getInstance().submit(new Task(Task.TASK_PRIORITY_NORMAL) {

			@Override
			protected void doTask() {
				// ORIENTATION is requested, but only the DATA column is read.
				String[] filePathColumns = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION };
				Cursor c = getContentResolver().query(selectedImage, filePathColumns, null, null, null);
				if (c != null) {
					c.moveToFirst();
					int columnIndex = c.getColumnIndex(filePathColumns[0]);
					String picturePath = c.getString(columnIndex);
					c.close();

					tempFileName = BitmapUtil.genarateFileToPhotos(picturePath, false, true);
					// 上传头像到服务器
					if (!TextUtils.isEmpty(tempFileName)) {
						if (tempFileName != null && tempFileName.equals("-1")) {
							handler.sendEmptyMessage(2);
						} else {
							handler.sendEmptyMessage(1);
						}
					}
				}
			}
		});
	}

	// 文件扫描
	private void fileScan() {
		// With no camera path, tempFileName is cleared and message 1 is sent; TaskHandler then
		// finds it empty and shows the reselect dialog.
		if (TextUtils.isEmpty(fileName)) {
			tempFileName = null;
			handler.sendEmptyMessage(1);
			return;
		}
		// If the camera file does not exist, nothing happens and the portrait stays the same.
		if (CacheFileUtils.isExists(fileName)) {
			TaskManager.getInstance().submit(new Task(Task.TASK_PRIORITY_NORMAL) {

				@Override
				protected void doTask() {
					tempFileName = BitmapUtil.genarateFileToPhotos(fileName, true, true);
					if (tempFileName != null && tempFileName.equals("-1")) {
						handler.sendEmptyMessage(2);
					} else {
						handler.sendEmptyMessage(1);
					}
				}
			});
		}
	}

	/**
	 * Results other than RESULT_OK are ignored. The image codes start background work first, then
	 * pass through the field-update block.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogManager.d("profile", "resultCode=" + resultCode);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == RETURN_IMAGE_FROM_CAMERA) {// 拍照的
				fileScan();
			} else if (requestCode == RETURN_IMAGE_FROM_ALBUM) {// 从相册选择
				dealChoosedPic(data);
			}

			// For the camera, album and phone cases no branch below matches, so returnData and
			// tempData both stay "" and the equality check skips the request.
			try {
				String returnData = "";
				String tempData = "";
				ProtocolEnum url = ProtocolEnum.URL_UPDATE_USER_INFO;
				// tempUserDO is the pre-edit snapshot used for rollback. newUserDO is a copy of
				// LoginManager's user that receives the same edit and is stored on success.
				final UserDO tempUserDO = (UserDO) userDO.clone();
				final UserDO newUserDO = (UserDO) LoginManager.getInstance(this).getUserDO().clone();
				RequestParams params = LoginManager.getInstance(this).createUserParams();
				params.addBodyParameter("user.userId", LoginManager.getInstance(this).getUserId());
				params.addBodyParameter("loginUserID", LoginManager.getInstance(this).getUserId());
				if (requestCode == RETURN_IDENTITY) {
					returnData = data.getExtras().getString(IDENTITY_INDEX);
					tempData = tempUserDO.getIdentity() + "";
					params.addBodyParameter("user.identity", returnData);
					userDO.setIdentity(NumberUtil.strToLong(returnData.trim()));
					newUserDO.setIdentity(NumberUtil.strToLong(returnData.trim()));
				} else if (requestCode == RETURN_GENDER) {
					returnData = data.getExtras().getString(GENDER_INDEX);
					tempData = tempUserDO.getGender() + "";
					params.addBodyParameter("user.gender", returnData);
					userDO.setGender(NumberUtil.strToInt(returnData.trim()));
					newUserDO.setGender(NumberUtil.strToInt(returnData.trim()));
				} else if (requestCode == RETURN_PROVINCE) {
					returnData = data.getExtras().getString(PROVINCE_INDEX);
					tempData = tempUserDO.getProvince();
					params.addBodyParameter("user.province", returnData);
					userDO.setProvince(returnData);
					newUserDO.setProvince(returnData);
				} else if (requestCode == RETURN_SIGNATURE) {
					returnData = data.getExtras().getString(SIGNATURE_INFO);
					tempData = tempUserDO.getDescription();
					params.addBodyParameter("user.description", returnData);
					userDO.setDescription(returnData);
					newUserDO.setDescription(returnData);
				} else if (requestCode == RETURN_EMAIL) {
					returnData = data.getExtras().getString(EMAIL_INFO);
					tempData = tempUserDO.getEmail();
					params.addBodyParameter("user.email", returnData);
					userDO.setEmail(returnData);
					newUserDO.setEmail(returnData);
				} else if (requestCode == RETURN_SCHOOL) {
					returnData = data.getExtras().getString(SCHOOL_INFO);
					tempData = tempUserDO.getSchool();
					params.addBodyParameter("user.school", returnData);
					userDO.setSchool(returnData);
					newUserDO.setSchool(returnData);
				} else if (requestCode == RETURN_STUDIO) {
					// The studio goes to its own endpoint with a studioName parameter instead of a
					// user.* field.
					url = ProtocolEnum.URL_UPDATE_STUDIO;
					returnData = data.getExtras().getString(STUDIO_INFO);
					tempData = tempUserDO.getStudio();
					params.addBodyParameter("studioName", returnData);
					userDO.setStudio(returnData);
					newUserDO.setStudio(returnData);
				}
				// A request is sent only when the value changed; for example, gender 1 with a
				// returned "1" gives "1".equals("1") and sends nothing. A null old value counts as
				// changed.
				if (tempData == null || !tempData.equals(returnData)) {
					updateView();

					ProtocolManager.getInstance(this).setRequest(url, new RequestListener() {

						@Override
						public void onRequestSucess(ResponseMessage msg) {
							String errorCode = msg.getErrorCode();
							// An error code or a failed request puts the pre-edit snapshot back on the
							// screen and in LoginManager. Success stores the edited copy.
							if (errorCode != null) {// 表示请求异常
								userDO = tempUserDO;
								LoginManager.getInstance(ProfileActivity.this).setUserDO(tempUserDO);
								updateView();
							} else {
								LoginManager.getInstance(ProfileActivity.this).setUserDO(newUserDO);
							}
						}

						@Override
						public void onRequestFiled(String errorMsg) {
							userDO = tempUserDO;
							LoginManager.getInstance(ProfileActivity.this).setUserDO(tempUserDO);
							updateView();
						}
					}, params);
				}
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs on the main thread. Message 1 uploads tempFileName as the portrait, message 2 shows the
	 * size dialog, and message 3 shows the aspect-ratio dialog.
	 */
	private class TaskHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				// Reached when there is no camera path or when processing gave no file; the user
				// is asked to choose again.
				if (TextUtils.isEmpty(tempFileName)) {
					showDialog("重新选择上传头像", "提示", "确定", null);
					return;
				}
				// Shows the local file at once, before the upload finishes.
				ProtocolManager.getInstance(ProfileActivity.this).loadSdcardImage(headIV, tempFileName,
						initBitmapDisplayConfig());// 加载sd卡上已生成的图片
				RequestParams params = LoginManager.getInstance(ProfileActivity.this).createUserParams();
				params.addBodyParameter("user.userId", LoginManager.getInstance(ProfileActivity.this).getUserId());
				params.addBodyParameter("userPortrait", new File(tempFileName));
				ProtocolManager.getInstance(ProfileActivity.this).setRequest(ProtocolEnum.URL_UPDATE_USER_PORTRAINT,
						new RequestListener() {

					@Override
					public void onRequestSucess(ResponseMessage msg) {
						String errorCode = msg.getErrorCode();
						if (errorCode != null) {// 表示请求异常
							Toast.makeText(ProfileActivity.this, "上传头像失败~", Toast.LENGTH_SHORT).show();
						} else {
							// After a successful upload the data cache is cleared, the new large
							// and original paths are stored in LoginManager's user and saved, and
							// the same paths are set on userDO.
							if (msg.getResultMap() != null) {
								Toast.makeText(ProfileActivity.this, "上传头像成功~", Toast.LENGTH_SHORT).show();
								// 清空缓存
								DataManager.getInstance(ProfileActivity.this).clearCache();
								LoginManager.getInstance(ProfileActivity.this).getUserDO()
								.setFacePathLarge(msg.getResultMap().getUserPortrait().getLargePath());
								LoginManager.getInstance(ProfileActivity.this).getUserDO()
								.setFacePath(msg.getResultMap().getUserPortrait().getOriginalPath());
								LoginManager.getInstance(ProfileActivity.this).update();
								userDO.setFacePathLarge(msg.getResultMap().getUserPortrait().getLargePath());
								userDO.setFacePath(msg.getResultMap().getUserPortrait().getOriginalPath());
							}
						}
					}

					@Override
					public void onRequestFiled(String errorMsg) {
					}
				}, params);
			} else if (msg.what == 2) {
				showDialog("图片长宽不能小于480像素", "提示", "确定", null);
			} else if (msg.what == 3) {
				showDialog("图片高与宽比例须在<=2且＞=0.5之间", "提示", "确定", null);
			}
		}
	}
}
