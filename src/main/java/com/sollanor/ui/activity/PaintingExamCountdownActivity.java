/*
 * Edits one exam countdown: a target date, a name of up to 12 characters and an on/off status.
 * initData first shows the values saved locally through SettingUtil, or today's date if none is
 * saved. getCountDown then fetches the server copy, overwrites the fields and saves it locally.
 * Every later change, whether a name keystroke, a toggle flip or a chosen date, goes through
 * addUpdateCountDown, which saves locally and posts the whole record to URL_ADD_UPDATE_COUNTDOWN.
 * The canUpdate flag holds those posts back until the fetch has answered, so filling the fields
 * programmatically never posts them back.
 */
package com.sollanor.ui.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.sollanor.IHYBaseActivity;
import com.sollanor.R;
import com.sollanor.protocol.ProtocolEnum;
import com.sollanor.protocol.ProtocolManager;
import com.sollanor.tools.SettingUtil;
import com.sollanor.ui.entity.CountDownVO;
import com.sollanor.ui.entity.ResponseMessage;
import com.sollanor.ui.manager.LoginManager;
import com.sollanor.ui.widget.GoodEditText;
import com.sollanor.ui.widget.PublishCustomTextView;
import com.sollanor.ui.widget.TitleBar;
import com.lidroid.xutils.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class PaintingExamCountdownActivity extends IHYBaseActivity {
	private TitleBar titleBar;
	private PublishCustomTextView dateTV;
	private GoodEditText nameET;
	private ToggleButton toggleButton;

	private DatePickerDialog dialog;
	/**
	 * One formatter is shared by display, parsing and the date dialog, so dates are kept, stored
	 * and sent only in the yyyy-MM-dd form.
	 */
	private SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * The currently chosen date text; it is what addUpdateCountDown sends as endDate and saves
	 * locally.
	 */
	private String dateStr;
	/**
	 * False until getCountDown has answered. While false, the text and toggle listeners, which
	 * also fire on programmatic changes, do nothing.
	 */
	private boolean canUpdate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_painting_exam_countdown);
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
		// Pins the left label to the vertical centre at the left edge, with the dimension
		// textview_margin_right as its left margin.
		int padding = (int) getResources().getDimension(
				R.dimen.textview_margin_right);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.setMargins(padding, 0, 0, 0);
		dateTV.getLeftTV().setLayoutParams(params);
		// A locally saved date is preferred; with none saved, today's date is formatted and shown.
		if (TextUtils.isEmpty(SettingUtil.getCountdown())) {
			dateStr = dateFormater.format(new Date());
			dateTV.getRightTV().setText(dateStr);
		} else {
			dateStr = SettingUtil.getCountdown();
			dateTV.getRightTV().setText(SettingUtil.getCountdown());
		}

		// Caps the name at 12 characters; longer input is cut by the filter before the text
		// watcher sees it.
		nameET.getEditText().setFilters(
				new InputFilter[] { new InputFilter.LengthFilter(12) });

		if (!TextUtils.isEmpty(SettingUtil.getCountdownName())) {
			nameET.getEditText().setText(SettingUtil.getCountdownName());
		}

		// Set before the request starts, so nothing is posted until the server's values are in
		// place.
		canUpdate = false;
		getCountDown();
	}

	/***
	 * 初始化VIEW
	 */
	public void initView() {
		titleBar = (TitleBar) findViewById(R.id.painting_exam_countdown_titlebar);
		dateTV = (PublishCustomTextView) findViewById(R.id.painting_exam_countdown_date_rl);
		nameET = (GoodEditText) findViewById(R.id.painting_exam_countdown_name_et);
		toggleButton = (ToggleButton) findViewById(R.id.painting_exam_countdown_toggle);
		titleBar.setWidgetClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.titlebar_leftbutton:
					PaintingExamCountdownActivity.this.onBackPressed();
					break;

				default:
					break;
				}
			}
		});
		dateTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is rebuilt on every tap, so it opens on the date currently shown
				// rather than the one from the first tap.
				createDateDialog();
				dialog.show();
			}
		});
		nameET.getEditText().addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Once canUpdate is true, every keystroke saves locally and sends a full update
				// request.
				addUpdateCountDown();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		toggleButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						addUpdateCountDown();
					}
				});
	}

	/***
	 * 查询考试倒计时
	 */
	private void getCountDown() {
		RequestParams params = LoginManager.getInstance(
				PaintingExamCountdownActivity.this).createUserParams();
		params.addBodyParameter("loginUserID", LoginManager.getInstance(
				PaintingExamCountdownActivity.this).getUserId());

		ProtocolManager.getInstance(this).setRequest(
				ProtocolEnum.URL_GET_COUNTDOWN,
				new ProtocolManager.RequestListener() {
					@Override
					public void onRequestSucess(ResponseMessage msg) {
						// Server values are applied only when there is no error code. An error
						// code, a null result map or a failed request still end with canUpdate
						// true, so editing is never blocked for good.
						String errorCode = msg.getErrorCode();
						if (errorCode == null) {
							if (null == msg.getResultMap()) {
								canUpdate = true;
								return;
							}
							CountDownVO countDownVO = msg.getResultMap()
									.getCountdown();
							if (null != countDownVO) {
								nameET.getEditText().setText(
										countDownVO.getCountDownName());
								if (TextUtils.isEmpty(countDownVO
										.getEndTime())) {
									dateStr = dateFormater
											.format(new Date());
								} else if (!TextUtils
										.isEmpty(countDownVO.getEndTime())) {
									// An end time that carries a time part is cut at the first
									// space, leaving only the date text that the formatter and the
									// dialog expect.
									dateStr = countDownVO.getEndTime()
											.split(" ")[0];
								}
								dateTV.getRightTV().setText(dateStr);
								SettingUtil.saveCountdownName(countDownVO
										.getCountDownName());
								SettingUtil.saveCountdown(dateStr);
								// Status 1 checks the toggle and any other value unchecks it. The
								// change listener fires, but canUpdate is still false, so nothing
								// is posted back.
								if (countDownVO.getStatus() == 1) {
									toggleButton.setChecked(true);
								} else {
									toggleButton.setChecked(false);
								}
							}
						}
						canUpdate = true;
					}

					@Override
					public void onRequestFiled(String errorMsg) {
						canUpdate = true;
					}
				}, params);
	}

	/***
	 * 增加或者修改考试倒计时
	 */
	private void addUpdateCountDown() {
		if (canUpdate) {
			// Local values are saved before the request, so they persist even when the post fails.
			SettingUtil.saveCountdown(dateStr);
			SettingUtil.saveCountdownName(nameET.getEditText().getText()
					.toString());
			RequestParams params = LoginManager.getInstance(this)
					.createUserParams();
			params.addBodyParameter("loginUserID",
					LoginManager.getInstance(this).getUserId() + "");
			params.addBodyParameter("endDate", dateStr);
			params.addBodyParameter("countDownName", nameET.getEditText()
					.getText().toString());
			// Sends "1" for checked and "0" otherwise, the same mapping getCountDown reads back.
			params.addBodyParameter("status", toggleButton.isChecked() ? "1"
					: "0");
			ProtocolManager.getInstance(this).setRequest(
					ProtocolEnum.URL_ADD_UPDATE_COUNTDOWN,
					new ProtocolManager.RequestListener() {

						@Override
						public void onRequestSucess(
								ResponseMessage responseMessage) {
							String errorCode = responseMessage.getErrorCode();
							// The toast appears only when no error code comes back; errors and
							// failed requests pass silently.
							if (null == errorCode) {
								showToast("更新成功");
							}
						}

						@Override
						public void onRequestFiled(String errorMsg) {

						}
					}, params);
		}
	}

	/***
	 * 创建日期控件dialog
	 */
	private void createDateDialog() {
		DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker datePicker, int year,
					int monthOfYear, int dayOfMonth) {
				Calendar cal = Calendar.getInstance();
				// monthOfYear is zero-based like Calendar's months, so it goes in unchanged. The
				// time of day taken from now is dropped by the date-only format.
				cal.set(year, monthOfYear, dayOfMonth);
				Date date = cal.getTime();
				dateStr = dateFormater.format(date);
				dateTV.getRightTV().setText(dateStr);
				addUpdateCountDown();
			}
		};

		Date date;
		try {
			// Parses the date shown on screen; text that does not match yyyy-MM-dd falls back to
			// today.
			date = dateFormater.parse(dateTV.getRightTV().getText().toString()
					.trim());
		} catch (ParseException e) {
			e.printStackTrace();
			date = new Date();
		}

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Calendar.MONTH is zero-based, which is the month form DatePickerDialog expects.
		dialog = new DatePickerDialog(this, dateListener, // 绑定监听器
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),// 显示日期
				calendar.get(Calendar.DAY_OF_MONTH));
	}
}
