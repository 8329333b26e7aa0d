/*
 * Shows a paged, pull-to-refresh list of notifications from the message endpoint, ten per request.
 * initData loads the first page and replaces the rows; loadNexyDay asks for the page keyed by the
 * adapter's last ID and appends it. A reload happens on pull-down, on a new intent whose action is
 * "NEW", and on resume when the static needRefersh flag is set, which onResume resets. Leaving by
 * the title back button or the back key opens MainActivity and finishes this screen, and pausing
 * stops any sound playback.
 */
package com.sollanor.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.sollanor.IHYBaseActivity;
import com.sollanor.MainActivity;
import com.sollanor.R;
import com.sollanor.protocol.ProtocolEnum;
import com.sollanor.protocol.ProtocolManager;
import com.sollanor.ui.adapter.MessageAdapter;
import com.sollanor.ui.entity.NotificationVO;
import com.sollanor.ui.entity.ResponseMessage;
import com.sollanor.ui.manager.LoginManager;
import com.sollanor.ui.manager.MediaPlayerManager;
import com.sollanor.ui.widget.VPullListView;
import com.lidroid.xutils.http.RequestParams;

import java.util.List;

public class MessageActivity extends IHYBaseActivity {

	private VPullListView lvFavorite;
	private MessageAdapter adapter;
	/**
	 * Static, so other code can request a reload that takes effect on the next onResume; initViews
	 * resets it on creation.
	 */
	public static boolean needRefersh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		initViews();
	}

	private void initViews() {
		needRefersh = false;
		findViewById(R.id.titlebar_leftbutton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MessageActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
		lvFavorite = (VPullListView) findViewById(R.id.Lv_Comment);
		adapter = new MessageAdapter(this);
		lvFavorite.setAdapter(adapter);
		// The first load starts before the refresh listener is attached.
		initData();
		lvFavorite.setOnRefreshListener(new VPullListView.OnRefreshLoadingMoreListener() {

			@Override
			public void onRefresh() {
				initData();
			}

			@Override
			public void onLoadMore() {
				loadNexyDay();
			}
		});
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String action = intent.getAction();
		if (action != null && action.equals("NEW")) {
			// Clearing the rows first means the old list disappears even if the reload fails.
			adapter.setComments(null);
			adapter.notifyDataSetChanged();
			initData();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		if(needRefersh){
			needRefersh = false;
			initData();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopSound();
	}

	private void stopSound() {
		// Clears the adapter's shouldPlay flag and redraws the rows, then stops the shared media
		// player.
		adapter.shouldPlay = false;
		adapter.notifyDataSetChanged();
		MediaPlayerManager.getInstance().stop();
	}

	public void loadNexyDay() {
		RequestParams params = LoginManager.getInstance(this).createUserParams();
		params.addBodyParameter("pageInfo.requestNum", "10");
		// An empty list sends minID 0; otherwise the adapter's last ID is sent, so a last ID of
		// "120" gives minID 120 with requestNum 10.
		params.addBodyParameter("pageInfo.minID", TextUtils.isEmpty(adapter.getLast())?"0":adapter.getLast());

		ProtocolManager.getInstance(this).setRequest(ProtocolEnum.URL_MESSAGE, new ProtocolManager.RequestListener() {

			@Override
			public void onRequestSucess(ResponseMessage responseMessage) {
				if (responseMessage.getResultMap() == null) {
					lvFavorite.onLoadMoreComplete(true);
				} else {
					List<NotificationVO> notifys = responseMessage.getResultMap().getNotifications();
					// Only a non-empty page is appended and completes load-more with false; a
					// missing map, an empty page or a failure completes it with true.
					if (notifys != null && !notifys.isEmpty()) {
						adapter.add(notifys);
						adapter.notifyDataSetChanged();
						lvFavorite.onLoadMoreComplete(false);
					} else {
						lvFavorite.onLoadMoreComplete(true);
					}
				}
			}

			@Override
			public void onRequestFiled(String errorMsg) {
				lvFavorite.onLoadMoreComplete(true);
			}
		}, params);

	}

	public void initData() {
		RequestParams params = LoginManager.getInstance(this).createUserParams();
		params.addBodyParameter("pageInfo.requestNum", "10");

		ProtocolManager.getInstance(this).setRequest(ProtocolEnum.URL_MESSAGE, new ProtocolManager.RequestListener() {

			@Override
			public void onRequestSucess(ResponseMessage responseMessage) {
				if (responseMessage.getResultMap() == null) {
					lvFavorite.onRefreshComplete();
				} else {
					List<NotificationVO> notifys = responseMessage.getResultMap().getNotifications();
					// A null list keeps the current rows, but the refresh spinner still ends.
					if (notifys != null) {
						adapter.setComments(notifys);
						adapter.notifyDataSetChanged();
					}
					lvFavorite.onRefreshComplete();
				}
			}

			@Override
			public void onRequestFiled(String errorMsg) {
				lvFavorite.onRefreshComplete();
			}
		}, params);
	}
}
