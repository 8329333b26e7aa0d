/*
 * Lists, page by page, the comments a user has written, fetched from URL_MINE_COMMENTS and shown
 * through MyCommentAdapter in a pull-to-refresh list. The target user arrives as a long extra
 * under VIEW_USER_ID. initData requests the first ten items and replaces the adapter contents,
 * while loadNexyDay sends the adapter's last id as a cursor and appends what comes back.
 * getNotifies turns each server MyComment into a NotificationVO, the type the adapter renders. The
 * static needRefersh flag lets other code request a reload on the next onResume, and onPause stops
 * any comment audio that is playing.
 */
package com.sollanor.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sollanor.IHYBaseActivity;
import com.sollanor.R;
import com.sollanor.protocol.ProtocolEnum;
import com.sollanor.protocol.ProtocolManager;
import com.sollanor.tools.DateFormatTool;
import com.sollanor.tools.NumberUtil;
import com.sollanor.ui.adapter.MyCommentAdapter;
import com.sollanor.ui.entity.MyComment;
import com.sollanor.ui.entity.NotificationVO;
import com.sollanor.ui.entity.ResponseMessage;
import com.sollanor.ui.manager.LoginManager;
import com.sollanor.ui.manager.MediaPlayerManager;
import com.sollanor.ui.widget.VPullListView;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class MyCommentsActivity extends IHYBaseActivity {
	public static final String VIEW_USER_ID = "view_user_id";
	private VPullListView lvFavorite;
	MyCommentAdapter adapter;
	private long viewUserID;
	/**
	 * Static, so other screens can set it without a reference to this instance. initViews clears
	 * it and onResume consumes it.
	 */
	public static boolean needRefersh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		initViews();
	}

	private void initViews() {
		// Cleared on each creation, so a flag left over from an earlier instance does not trigger
		// an extra reload right after the first load.
		needRefersh = false;
		findViewById(R.id.titlebar_leftbutton).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MyCommentsActivity.this.onBackPressed();
					}
				});
		Intent intent = this.getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// Bundle.getLong yields 0 when the key is absent, so the requests then send
				// viewUserID "0".
				viewUserID = bundle.getLong(VIEW_USER_ID);
			}
		}
		lvFavorite = (VPullListView) findViewById(R.id.Lv_Comment);
		adapter = new MyCommentAdapter(this);
		lvFavorite.setAdapter(adapter);
		initData();
		lvFavorite
				.setOnRefreshListener(new VPullListView.OnRefreshLoadingMoreListener() {

					@Override
					public void onRefresh() {
						initData();
					}

					@Override
					public void onLoadMore() {
						loadNexyDay();
					}
				});
		TextView titleText = (TextView) findViewById(R.id.titlebar_title);
		titleText.setText("回答了");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String action = intent.getAction();
		// Only the action "NEW" triggers a reload. The rows are cleared first so old entries are
		// not shown while the fresh first page loads, and viewUserID is kept as it was.
		if (action != null && action.equals("NEW")) {
			adapter.setComments(null);
			adapter.notifyDataSetChanged();
			initData();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopSound();
	}

	private void stopSound() {
		// Clearing shouldPlay and redrawing resets the rows' playback state before the shared
		// player stops, so no audio keeps running after the screen is left.
		adapter.shouldPlay = false;
		adapter.notifyDataSetChanged();
		MediaPlayerManager.getInstance().stop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is reset before reloading, so one request from another screen yields exactly
		// one reload.
		if (needRefersh) {
			needRefersh = false;
			initData();
		}
	}

	/***
	 * 加载更多
	 */
	public void loadNexyDay() {
		RequestParams params = LoginManager.getInstance(this)
				.createUserParams();
		params.addBodyParameter("pageInfo.requestNum", "10");
		// The adapter's last id is the paging cursor, or "0" while the list is empty. For example,
		// if the last row's id is "5321", the request carries pageInfo.minID=5321.
		params.addBodyParameter("pageInfo.minID",
				TextUtils.isEmpty(adapter.getLast()) ? "0" : adapter.getLast());
		params.addBodyParameter("viewUserID", viewUserID + "");
		ProtocolManager.getInstance(this).setRequest(
				ProtocolEnum.URL_MINE_COMMENTS,
				new ProtocolManager.RequestListener() {
					@Override
					public void onRequestSucess(
							ResponseMessage responseMessage) {
						// onLoadMoreComplete gets true for a null result map, a null or empty
						// list, and a failed request. It gets false only after new rows were
						// appended.
						if (responseMessage.getResultMap() == null) {
							lvFavorite.onLoadMoreComplete(true);
						} else {
							List<MyComment> comementList = responseMessage
									.getResultMap().getCommentsList();
							if (comementList == null || comementList.isEmpty()) {
								lvFavorite.onLoadMoreComplete(true);
								return;
							}
							List<NotificationVO> notifies = getNotifies(comementList);
							adapter.add(notifies);
							adapter.notifyDataSetChanged();
							lvFavorite.onLoadMoreComplete(false);
						}
					}

					@Override
					public void onRequestFiled(String errorMsg) {
						lvFavorite.onLoadMoreComplete(true);
					}
				}, params);
	}

	/**
	 * Same request as loadNexyDay without pageInfo.minID, so the server answers with the first
	 * page.
	 */
	public void initData() {
		RequestParams params = LoginManager.getInstance(this)
				.createUserParams();
		params.addBodyParameter("pageInfo.requestNum", "10");
		params.addBodyParameter("viewUserID", viewUserID + "");
		ProtocolManager.getInstance(this).setRequest(
				ProtocolEnum.URL_MINE_COMMENTS,
				new ProtocolManager.RequestListener() {
					@Override
					public void onRequestSucess(
							ResponseMessage responseMessage) {
						if (responseMessage.getResultMap() == null) {
							lvFavorite.onRefreshComplete();
						} else {
							List<MyComment> comementList = responseMessage
									.getResultMap().getCommentsList();
							// A null list keeps the current rows, while an empty list replaces
							// them with nothing.
							if (comementList != null) {
								List<NotificationVO> notifies = getNotifies(comementList);
								adapter.setComments(notifies);
								adapter.notifyDataSetChanged();
							}
							// The refresh indicator is ended on every path, including a null
							// result map and a failed request.
							lvFavorite.onRefreshComplete();
						}
					}

					@Override
					public void onRequestFiled(String errorMsg) {
						lvFavorite.onRefreshComplete();
					}
				}, params);
	}

	/**
	 * Builds a new list in the server's order. Optional fields are copied only when non-null, so
	 * the NotificationVO defaults stay otherwise. The interval text prefers the server-supplied
	 * string and falls back to the formatted comment time. Numeric ids are turned into strings by
	 * appending "" and then parsed with NumberUtil.strToLong.
	 */
	public List<NotificationVO> getNotifies(List<MyComment> comementList) {
		List<NotificationVO> ns = new ArrayList<NotificationVO>();
		for (int i = 0; i < comementList.size(); i++) {
			MyComment comment = comementList.get(i);
			NotificationVO n = new NotificationVO();
			// Every row built here gets type 401.
			n.setType(401);
			if (comment.getIntervalStr() != null) {
				n.setIntervalTime(comment.getIntervalStr());
			} else if (comment.getCommentedTime() != null) {
				n.setIntervalTime(DateFormatTool.dateTime2SimpleDate(comment
						.getCommentedTime()));
			}
			n.setIsReplay(comment.getIsReplay());
			if (comment.getCommentedTime() != null)
				n.setCreateTime(comment.getCommentedTime());
			if (comment.getDrawingURL() != null)
				n.setToDrawingUrl(comment.getDrawingURL());
			if (comment.getToDrawingOriginal() != null)
				n.setToDrawingOriginal(comment.getToDrawingOriginal());
			n.setToDrawingID(NumberUtil
					.strToLong(comment.getDrawingGroupID() + ""));
			n.setUserID(NumberUtil.strToLong(comment.getToUserID() + ""));
			if (comment.getToUserName() != null)
				n.setUserName(comment.getToUserName());
			if (comment.getContent() != null)
				n.setCommentBody(comment.getContent());
			n.setNotificationID(NumberUtil.strToLong(comment.getCommentID()
					+ ""));
			if (comment.getCommentedSoundPath() != null)
				n.setCommentSoundPath(comment.getCommentedSoundPath());
			if (comment.getCommentedSoundTime() != null)
				n.setCommentSoundTime(comment.getCommentedSoundTime());
			// The picture path and size are copied unconditionally, unlike the optional fields
			// above.
			n.setCommentPicPath(comment.getCommentPicPath());
			n.setCommentPicWidth(comment.getCommentPicWidth());
			n.setCommentPicHeight(comment.getCommentPicHeight());
			ns.add(n);
		}
		return ns;
	}

}
