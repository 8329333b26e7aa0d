/*
 * Shows one drawing and its comments in a pull-to-refresh list and lets the user post a text
 * comment. A refresh first loads the drawing detail, then on success the first page of 10
 * comments; loading more asks for the next 10 after the id of the last comment shown. The reply
 * target commentVO starts from the intent, is toggled by tapping a comment, sets the input hint
 * through backState, and is cleared after a successful post. Pausing or leaving stops any playing
 * sound, and the static needRefersh flag makes onResume reload.
 */
package com.sollanor.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.sollanor.IHYBaseActivity;
import com.sollanor.R;
import com.sollanor.protocol.ProtocolEnum;
import com.sollanor.protocol.ProtocolManager;
import com.sollanor.protocol.ProtocolManager.RequestListener;
import com.sollanor.tools.NumberUtil;
import com.sollanor.ui.adapter.CommentAdapter;
import com.sollanor.ui.adapter.CommentAdapter.CommentListener;
import com.sollanor.ui.entity.CommentVO;
import com.sollanor.ui.entity.DrawingGroupVO;
import com.sollanor.ui.entity.ResponseMessage;
import com.sollanor.ui.manager.LoginManager;
import com.sollanor.ui.manager.MediaPlayerManager;
import com.sollanor.ui.widget.VPullListView;
import com.sollanor.ui.widget.VPullListView.OnRefreshLoadingMoreListener;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 作品详情: the drawing (URL_DRAW_DETAIL) as the head row of a CommentAdapter, followed by its
 * comments (URL_HOME_COMMENT), with a text box to comment or to reply to a comment.
 *
 * Extras: drawId (a long drawing group id) and, optionally, "comment", a CommentVO whose author
 * becomes the reply target.
 */
public class DrawActivity extends IHYBaseActivity {

	/** Extra key of the drawing group id (a long). */
	public static String drawId = "drawId";

	/** Set by other screens after the drawing changed; the next onResume reloads it. */
	public static boolean needRefersh = false;

	/**
	 * Read from the drawId extra, 0 when the extra is missing, and sent unchanged in every
	 * request.
	 */
	private long drawingGroupID;
	private VPullListView lvComment;
	private EditText etComment;
	private CommentAdapter commentAdapter;
	/** The comment being answered, or null. */
	private CommentVO commentVO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_draw_detail);
		Intent intent = getIntent();
		drawingGroupID = intent.getLongExtra(drawId, 0);
		// May be null. When set, the hint and the posted comment target this comment's author from
		// the start.
		commentVO = (CommentVO) intent.getSerializableExtra("comment");
		initViews();
	}

	private void initViews() {
		// Cleared here because the refresh at the end of initViews loads fresh data anyway.
		needRefersh = false;
		lvComment = (VPullListView) findViewById(R.id.Lv_Feed);
		etComment = (EditText) findViewById(R.id.Et_Coment);
		commentAdapter = new CommentAdapter(this, lvComment);
		// Turns on the drawing row above the comments before any data has arrived.
		commentAdapter.showHead();
		commentAdapter.setCommentListener(new CommentListener() {
			@Override
			public void onSelectComment(CommentVO selected) {
				// Tapping the comment already answered clears the target; another one replaces it.
				if (selected != null && commentVO != null
						&& selected.getCommentID() == commentVO.getCommentID()) {
					commentVO = null;
				} else {
					commentVO = selected;
				}
				// Updates the hint so it names the new target, or goes back to the default.
				backState();
			}
		});
		lvComment.setAdapter(commentAdapter);
		lvComment.setOnRefreshListener(new OnRefreshLoadingMoreListener() {
			@Override
			public void onRefresh() {
				loadDetail();
			}

			@Override
			public void onLoadMore() {
				loadNextPage();
			}
		});
		findViewById(R.id.titlebar_leftbutton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sound is stopped before going back; onPause calls stopSound again.
				stopSound();
				onBackPressed();
			}
		});
		findViewById(R.id.Btn_Comment).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				comment();
			}
		});
		// Sets the hint for a target passed in the intent before the first load.
		backState();
		// Starts the initial pull-to-refresh load.
		lvComment.refresh();
	}

	/**
	 * Shows who the next comment answers in the input hint.
	 */
	private void backState() {
		if (commentVO != null && !TextUtils.isEmpty(commentVO.getCommentUserName())) {
			etComment.setHint("回答：" + commentVO.getCommentUserName());
		} else {
			etComment.setHint("写点评语");
		}
	}

	/**
	 * Loads the drawing, then its first page of comments.
	 */
	private void loadDetail() {
		RequestParams params = LoginManager.getInstance(this).createUserParams();
		params.addBodyParameter("loginUserID", LoginManager.getInstance(this).getUserId());
		params.addBodyParameter("drawingGroupID", "" + drawingGroupID);
		ProtocolManager.getInstance(this).setRequest(ProtocolEnum.URL_DRAW_DETAIL, new RequestListener() {
			@Override
			public void onRequestSucess(ResponseMessage responseMessage) {
				DrawingGroupVO detail = null;
				// A missing result map or detail counts as no drawing. The refresh ends, and the
				// toast appears only if no drawing was shown before, so a failed reload keeps the
				// old drawing without a message.
				if (responseMessage.getResultMap() != null) {
					detail = responseMessage.getResultMap().getDrawingDetail();
				}
				if (detail == null) {
					lvComment.onRefreshComplete();
					if (commentAdapter.getDrawingGroupVO() == null) {
						showToast("作品不存在或已被删除");
					}
					return;
				}
				commentAdapter.setDrawingGroupVO(detail);
				// Comments load only after the detail has arrived; loadComments, not this
				// callback, ends the refresh.
				loadComments();
			}

			@Override
			public void onRequestFiled(String errorMsg) {
				// A failed request just ends the refresh and keeps what is already shown.
				lvComment.onRefreshComplete();
			}
		}, params);
	}

	/**
	 * First page of comments; replaces the list, keeping the head row at position 0.
	 */
	private void loadComments() {
		RequestParams params = LoginManager.getInstance(this).createUserParams();
		// requestNum is the page size, 10. minID "0" marks the first page; loadNextPage passes the
		// last shown id instead.
		params.addBodyParameter("pageInfo.requestNum", "" + 10);
		params.addBodyParameter("drawingGroupID", "" + drawingGroupID);
		params.addBodyParameter("pageInfo.minID", "0");
		ProtocolManager.getInstance(this).setRequest(ProtocolEnum.URL_HOME_COMMENT, new RequestListener() {
			@Override
			public void onRequestSucess(ResponseMessage responseMessage) {
				List<CommentVO> comList = null;
				if (responseMessage.getResultMap() != null) {
					comList = responseMessage.getResultMap().getComments();
				}
				showComments(comList);
			}

			@Override
			public void onRequestFiled(String errorMsg) {
				// A failed request empties the comment list instead of keeping the old comments.
				showComments(null);
			}
		}, params);
	}

	private void showComments(List<CommentVO> comList) {
		// Null becomes an empty list, so the adapter never holds null after a load.
		commentAdapter.setInfoComment(comList != null ? comList : new ArrayList<CommentVO>());
		commentAdapter.notifyDataSetChanged();
		lvComment.onRefreshComplete();
	}

	private void loadNextPage() {
		// getLastCommentID gives the id of the last comment shown, "" while there is none.
		String minID = commentAdapter.getComments() == null ? "" : commentAdapter.getLastCommentID();
		// With no comments shown there is nothing to page after, so loading more ends at once with
		// true, the same value used when a page comes back empty or fails.
		if (TextUtils.isEmpty(minID)) {
			lvComment.onLoadMoreComplete(true);
			return;
		}
		RequestParams params = LoginManager.getInstance(this).createUserParams();
		params.addBodyParameter("pageInfo.requestNum", "" + 10);
		params.addBodyParameter("drawingGroupID", "" + drawingGroupID);
		params.addBodyParameter("pageInfo.minID", minID);
		ProtocolManager.getInstance(this).setRequest(ProtocolEnum.URL_HOME_COMMENT, new RequestListener() {
			@Override
			public void onRequestSucess(ResponseMessage responseMessage) {
				// A page counts only if it has at least one comment. An empty or missing list ends
				// paging with true, and so does a failure.
				if (responseMessage.getResultMap() != null
						&& responseMessage.getResultMap().getComments() != null
						&& !responseMessage.getResultMap().getComments().isEmpty()) {
					commentAdapter.addInfoComment(responseMessage.getResultMap().getComments());
					commentAdapter.notifyDataSetChanged();
					lvComment.onLoadMoreComplete(false);
				} else {
					lvComment.onLoadMoreComplete(true);
				}
			}

			@Override
			public void onRequestFiled(String errorMsg) {
				lvComment.onLoadMoreComplete(true);
			}
		}, params);
	}

	/**
	 * 文字评论: sends the text as a comment on the drawing, to the selected comment's author when
	 * there is one. An empty box sends nothing.
	 */
	private void comment() {
		// The raw text is kept, spaces included, so it can be put back if the post fails.
		final String content = etComment.getText().toString();
		// Whitespace-only input such as "  " counts as empty.
		if (TextUtils.isEmpty(content.trim())) {
			return;
		}
		// Cleared before the request, so a second tap finds the box empty and sends nothing. Both
		// failure paths put the text back.
		etComment.setText("");
		String userID = LoginManager.getInstance(this).getUserId();
		RequestParams params = LoginManager.getInstance(this).createUserParams();
		params.addBodyParameter("loginUserID", userID);
		params.addBodyParameter("comment.commentUserId", userID);
		params.addBodyParameter("comment.drawingGroupId", "" + drawingGroupID);
		if (commentVO != null) {
			// Without a target no toUserid is sent, which makes it a plain comment on the drawing.
			params.addBodyParameter("comment.toUserid", "" + commentVO.getCommentUserID());
		}
		params.addBodyParameter("comment.commentBody", content);
		ProtocolManager.getInstance(this).setRequest(ProtocolEnum.URL_USER_COMMENT, new RequestListener() {
			@Override
			public void onRequestSucess(ResponseMessage responseMessage) {
				// A successful response that carries a non-null error code is handled like a
				// failed request.
				if (responseMessage.getErrorCode() != null) {
					etComment.setText(content);
					showToast("评论失败");
					return;
				}
				// Clears the target after posting, so the next comment is again on the drawing
				// itself.
				commentVO = null;
				backState();
				// Marks both list screens stale so they reload the changed comment count when
				// shown again.
				CircleActivity.needUpdate = true;
				DrawTimeLineActivity.needUpdate = true;
				DrawingGroupVO feed = commentAdapter.getDrawingGroupVO();
				if (feed != null && feed.getCommentCount() != null) {
					// commentCount is a string: "5" becomes "6" through NumberUtil.strToInt.
					feed.setCommentCount("" + (NumberUtil.strToInt(feed.getCommentCount()) + 1));
				}
				// Reloads the first page so the new comment appears; this replaces any later pages
				// loaded before.
				loadComments();
			}

			@Override
			public void onRequestFiled(String errorMsg) {
				etComment.setText(content);
				showToast("评论失败");
			}
		}, params);
	}

	private void stopSound() {
		// shouldPlay is turned off and the list redrawn so the rows are rebound with it off; then
		// the shared player is stopped.
		commentAdapter.shouldPlay = false;
		commentAdapter.notifyDataSetChanged();
		MediaPlayerManager.getInstance().stop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops sound whenever the screen leaves the foreground.
		stopSound();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (needRefersh) {
			// Reset before loading, so one flag set by another screen causes exactly one reload.
			needRefersh = false;
			loadDetail();
		}
	}
}
