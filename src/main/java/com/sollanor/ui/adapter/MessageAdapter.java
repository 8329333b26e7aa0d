/*
 * Shows a list of NotificationVO items as rows of layout_message and plays a row's voice comment
 * with a countdown that drops one each second. getView inflates or reuses a row, and
 * ViewHolder.reset fills it according to the notification type (100, 400, 401 or 700) and attaches
 * click listeners that open ProfileActivity, DrawActivity or a photo viewer. A click on a voice
 * view selects that row's CommentVO as voiceComemnt, and play downloads the sound and submits a
 * PlayTask. The task posts countdown messages that UiHandler applies to currentVoiceView. The
 * click handler, the task and the handler share voiceComemnt, shouldPlay and currentVoiceView.
 */
package com.sollanor.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnoto.task.Task;
import com.belnoto.task.TaskManager;
import com.sollanor.R;
import com.sollanor.datacache.DataManager;
import com.sollanor.datacache.DataManager.DownLoadVoiceListener;
import com.sollanor.protocol.ProtocolManager;
import com.sollanor.tools.DataUtil;
import com.sollanor.tools.DateFormatTool;
import com.sollanor.tools.DisplayUtil;
import com.sollanor.tools.NumberUtil;
import com.sollanor.ui.activity.CircleActivity;
import com.sollanor.ui.activity.DrawActivity;
import com.sollanor.ui.activity.PhotoViewActivity;
import com.sollanor.ui.activity.PhotoViewSimpleActivity;
import com.sollanor.ui.activity.ProfileActivity;
import com.sollanor.ui.entity.CommentVO;
import com.sollanor.ui.entity.HomePageUnitVO;
import com.sollanor.ui.entity.NotificationVO;
import com.sollanor.ui.manager.LogManager;
import com.sollanor.ui.manager.MediaPlayerManager;
import com.sollanor.ui.widget.VoiceView;

import java.util.List;

/**
 * The lint suppression covers UiHandler, an inner Handler subclass that keeps a reference to this
 * adapter.
 */
@SuppressLint("HandlerLeak")
public class MessageAdapter extends BaseAdapter {

	private Context context;
	private List<NotificationVO> comments;
	/**
	 * PlayTask sets this from the result of playSound, and voice clicks clear it; the countdown
	 * goes on only while it stays true.
	 */
	public boolean shouldPlay;
	/**
	 * The comment selected for playback. PlayTask and UiHandler compare it by identity to drop
	 * stale messages, and reset matches its ID so a row keeps its play state when it is rebound.
	 */
	private CommentVO voiceComemnt;
	/**
	 * Rows are recycled, so this is reassigned on each click and in reset whenever a rebound row
	 * carries the ID of voiceComemnt.
	 */
	private VoiceView currentVoiceView;
	private UiHandler uiHandler;

	public CommentVO commentVO;
	public EditText etComment;

	/**
	 * Message codes that PlayTask sends to UiHandler. MSG_FINISH ends playback and MSG_CHANGE_TIME
	 * carries the remaining seconds in arg1.
	 */
	private static final int MSG_FINISH = 1;
	private static final int MSG_CHANGE_TIME = 2;

	public MessageAdapter(Context context) {
		this.context = context;
		// Handler() binds to the Looper of the calling thread, so the adapter must be built on the
		// main thread for the countdown to update views.
		uiHandler = new UiHandler();
	}

	@Override
	public int getCount() {
		// A null list and an empty list both give 0 rows.
		return comments != null && !comments.isEmpty() ? comments.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * The user ID is turned into a string and back through NumberUtil.strToInt to make the int
	 * extra. A null notify opens nothing.
	 */
	public void toUserIndex(NotificationVO notify) {
		if (notify != null) {
			Intent intent = new Intent(context, ProfileActivity.class);
			int id = NumberUtil.strToInt(notify.getUserID() + "");
			intent.putExtra("viewUserID", id);
			intent.putExtra("from_which_activity", CircleActivity.class
					.getSimpleName());
			context.startActivity(intent);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// The row is inflated without a parent, and its ViewHolder is kept in the view's tag
			// so a recycled view skips the findViewById lookups.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_message, null);

			holder.tvCommenter = (TextView) convertView
					.findViewById(R.id.Tv_UserName);
			holder.tvCommenterPosition = (TextView) convertView
					.findViewById(R.id.Tv_UserPosition);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.Tv_Photo_Name);
			holder.tvDay = (TextView) convertView.findViewById(R.id.Tv_DayBefore);
			holder.imgAvater = (ImageView) convertView
					.findViewById(R.id.Img_Commenter);
			holder.imgDraw = (ImageView) convertView
					.findViewById(R.id.Img_Drawing);
			holder.tvAction = (TextView) convertView
					.findViewById(R.id.Tv_Action);
			holder.voiceView = (VoiceView) convertView
					.findViewById(R.id.VoiceView);
			holder.picView = (ImageView) convertView.findViewById(R.id.PicView);
			holder.convertView = convertView;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each call rebinds every field of the row, because a recycled view still holds the state
		// of whatever position it showed before.
		holder.reset(position);

		return convertView;
	}

	class ViewHolder {

		public ImageView imgAvater;
		public TextView tvCommenter;
		public TextView tvCommenterPosition;
		public TextView tvContent;
		public TextView tvDay;
		public ImageView imgDraw;
		public TextView tvAction;
		public VoiceView voiceView;
		public View convertView;
		public ImageView picView;

		public void reset(int position) {
			// A new CommentVO is built on every bind, except for the row of voiceComemnt, which
			// keeps that object and so its play state.
			final NotificationVO notify = comments.get(position);
			final CommentVO comment = voiceComemnt != null
					&& voiceComemnt.getCommentID() == notify.getNotificationID() ? voiceComemnt
					: new CommentVO();
			comment.setCommentSoundPath(notify.getCommentSoundPath());
			comment.setCommentSoundTime(notify.getCommentSoundTime());
			// The notification ID serves as the comment ID, and the voice view's tag and the
			// matching against voiceComemnt both rely on it.
			comment.setCommentID(notify.getNotificationID());
			if (notify.getUserName() != null)
				tvCommenter.setText(notify.getUserName());

			if (notify.getUserIdentity() != null) {

				// The identity string is parsed to an int, mapped through DataUtil.getIdentyById
				// and shown in parentheses.
				int id = NumberUtil.strToInt(notify.getUserIdentity());
				String identity = DataUtil.getIdentyById(id);
				tvCommenterPosition.setText("(" + identity + ")");
			}
			// Type 100 shows fixed text with no drawing, and a click anywhere on the row opens the
			// sender's profile.
			if (notify.getType() == 100) {
				tvContent.setText("关注了你");
				imgDraw.setVisibility(View.INVISIBLE);
				convertView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						toUserIndex(notify);
					}
				});
			}

			imgAvater.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					toUserIndex(notify);
				}
			});
			tvCommenter.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					toUserIndex(notify);
				}
			});

			// For drawing types the row opens DrawActivity. It passes the drawing ID, plus a
			// CommentVO under "comment" that holds the drawing ID and the sender's name and ID.
			if (notify.getType() == 401 || notify.getType() == 400
					|| notify.getType() == 700) {
				convertView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.e("debug", "click");
						Intent intent = new Intent(context, DrawActivity.class);
						intent.putExtra(DrawActivity.drawId,
								notify.getToDrawingID());
						// This local CommentVO is a separate object from the public commentVO
						// field.
						CommentVO commentVO = new CommentVO();
						commentVO.setCommentDrawingID(notify.getToDrawingID());
						commentVO.setCommentUserName(notify.getUserName());
						commentVO.setCommentUserID(notify.getUserID());
						intent.putExtra("comment", commentVO);
						context.startActivity(intent);
					}
				});
				// The drawing thumbnail opens PhotoViewActivity with action "novoice". It passes a
				// HomePageUnitVO that carries the original drawing and its group ID.
				imgDraw.setOnClickListener(new OnClickListener() {
					// 大图
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								PhotoViewActivity.class);
						Bundle bundle = new Bundle();
						HomePageUnitVO feed = new HomePageUnitVO();
						intent.setAction("novoice");
						Log.e("notify", "" + notify.getToDrawingUrl());
						feed.setDrawing1(notify.getToDrawingOriginal());
						feed.setDrawingGroupID(notify.getToDrawingID());
						bundle.putSerializable("img", feed);
						intent.putExtras(bundle);
						context.startActivity(intent);

					}
				});

			}

			if (notify.getType() == 401 || notify.getType() == 400) {
				
				tvContent.setText(notify.getCommentBody());
				imgDraw.setVisibility(View.VISIBLE);
				ProtocolManager.getInstance(context).loadImage(imgDraw,
						notify.getToDrawingOriginal());
			}
			if (notify.getType() == 700) {
				tvContent.setText("赞了你的提问");
				imgDraw.setVisibility(View.VISIBLE);
				ProtocolManager.getInstance(context).loadImage(imgDraw,
						notify.getToDrawingOriginal());
			}
			ProtocolManager.getInstance(context).disPlayAvatar(imgAvater,
					notify.getUserFacePath());
			// The day text depends on the type when an interval time exists; otherwise it falls
			// back to the formatted create time. For type 401, the text set here is replaced later
			// in reset by the bare interval time.
			if (notify.getIntervalTime() != null) {

				if (notify.getType() == 100)
					tvDay.setText(notify.getIntervalTime());

				if (notify.getType() == 700) {
					tvContent.setText("赞了你的提问");
					tvDay.setText(notify.getIntervalTime());
				}

				if (notify.getType() == 400) {
					// An isReplay of 0 marks an answer to a question, and any other value marks a
					// reply.
					if (notify.getIsReplay() == 0) {
						tvDay.setText(notify.getIntervalTime() + " 回答了提问"); // 回答问题
					} else {
						tvDay.setText(notify.getIntervalTime() + " 回复了我");
					}
				}
				if (notify.getType() == 401
						&& !notify.getIntervalTime().equals("")) {
					tvDay.setText(notify.getIntervalTime() + " 回复了我"); // 回复时间
					imgAvater.setVisibility(View.GONE);
				}

			} else {
				if (notify.getCreateTime() != null)
					tvDay.setText(""
							+ DateFormatTool.dateTime2SimpleDate(notify
									.getCreateTime()));

			}

			// 语音留言
			if (notify.getCommentSoundPath() != null
					&& !notify.getCommentSoundPath().equals("")) {

				// While this row is the selected one, its sound time is read from voiceComemnt
				// rather than from the notification.
				if (MessageAdapter.this.voiceComemnt != null
						&& comment.getCommentID() == MessageAdapter.this.voiceComemnt
								.getCommentID()) {
					voiceView.setSoundTime(MessageAdapter.this.voiceComemnt
							.getCommentSoundTime());
				} else {

					voiceView.setSoundTime(notify.getCommentSoundTime());
				}

				voiceView.setVisibility(View.VISIBLE);
				tvContent.setVisibility(View.INVISIBLE);
				picView.setVisibility(View.GONE);
			}

			// 文字留言

			if (TextUtils.isEmpty(notify.getCommentSoundPath())) {
				voiceView.setVisibility(View.GONE);
				tvContent.setVisibility(View.VISIBLE);
				picView.setVisibility(View.GONE);
			}

			// 图片评论
			LogManager.e("zzy",
					"notify.getCommentPicPath()="
							+ notify.getCommentPicPath());
			// A picture comment takes precedence over voice and text: it hides both and shows the
			// picture at a size that DisplayUtil derives from the picture's width and height with
			// the value 100.
			if (!TextUtils.isEmpty(notify.getCommentPicPath())) {
				voiceView.setVisibility(View.GONE);
				tvContent.setVisibility(View.GONE);
				picView.setVisibility(View.VISIBLE);
				Point picSize = DisplayUtil.getPicWidthAndHeightMessage(
						100, notify.getCommentPicWidth(),
						notify.getCommentPicHeight());
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						picSize.x, picSize.y);
				picView.setAdjustViewBounds(true); // 保存图片原来的大小比例
				picView.setScaleType(ScaleType.CENTER_CROP);
				picView.setLayoutParams(lp);
				ProtocolManager.getInstance(context).loadImage(
						picView, notify.getCommentPicPath());
				picView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!TextUtils.isEmpty(notify.getCommentPicPath())) {
							Intent intent = new Intent(context,
									PhotoViewSimpleActivity.class);
							intent.putExtra("picUrl", notify.getCommentPicPath());
							context.startActivity(intent);
						}
					}
				});
			}

			// The tag holds the comment ID as a Long. It is read back below and in UiHandler to
			// tell which comment a recycled voice view now shows.
			voiceView.setTag(comment.getCommentID());
			// Suppose row A is playing and row B is clicked. Then voiceComemnt is A and B is not
			// playing, so the else branch runs. A is marked stopped, shouldPlay is cleared, and B
			// becomes voiceComemnt and starts playing. A's task then sees that playing is no
			// longer voiceComemnt and sends MSG_FINISH, which UiHandler ignores because that
			// message belongs to A.
			voiceView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (voiceComemnt != null && comment.isPlay()) {
						shouldPlay = false;
						voiceComemnt.setPlay(false);
						MediaPlayerManager.getInstance().stop();
					} else {
						if (voiceComemnt == null) {
							voiceComemnt = comment;
						} else if (comment.getCommentID() == voiceComemnt
								.getCommentID()) {
							shouldPlay = false;
							voiceComemnt.setPlay(false);
							MediaPlayerManager.getInstance().stop();
						}
						if (MessageAdapter.this.voiceComemnt != null) {
							shouldPlay = false;
							MessageAdapter.this.voiceComemnt.setPlay(false);
						}
						comment.setPlay(true);
						voiceComemnt = comment;
						currentVoiceView = voiceView;
						play(comment.getCommentSoundPath(),
								comment.getCommentSoundTime());
					}
					// Rebinds all rows, so each voice view shows the play or stop state that
					// matches its comment's isPlay flag.
					notifyDataSetChanged();

				}
			});
			if (comment.isPlay()) {
				voiceView.playState();
			} else {
				voiceView.stopState();
			}
			// Type 401 hides the avatar and shows the action text. The else branch restores the
			// avatar and hides the action text, because a recycled view may still carry the type
			// 401 layout.
			if (notify.getType() == 401) {
				tvDay.setText(notify.getIntervalTime());
				convertView.findViewById(R.id.Img_Commenter).setVisibility(
						View.GONE);
				tvAction.setVisibility(View.VISIBLE);
				if (notify.getIsReplay() == 0) {
					tvAction.setText("回答了提问 ");
					tvCommenterPosition.setText("的提问");
				} else {
					tvAction.setText("回复了 ");
					tvCommenterPosition.setText("");
				}
			} else {
				imgAvater.setVisibility(View.VISIBLE);
				tvAction.setVisibility(View.GONE);
			}

			// Whichever recycled view now shows the selected comment becomes the target of the
			// countdown updates.
			Long voiceViewId = (Long) voiceView.getTag();
			if (voiceComemnt != null
					&& voiceViewId.equals(voiceComemnt.getCommentID()))
				currentVoiceView = voiceView;
		}
	}

	public List<NotificationVO> getComments() {
		return comments;
	}

	/**
	 * The list is kept by reference, so add and the caller's own changes both act on the same
	 * list.
	 */
	public void setComments(List<NotificationVO> comments) {
		this.comments = comments;
	}

	/**
	 * Appends to the list given to setComments, which therefore has to have been called with a
	 * non-null list first. A null argument is ignored.
	 */
	public void add(List<NotificationVO> comments) {
		if (comments != null) {
			this.comments.addAll(comments);
		}
	}

	/**
	 * The last notification's ID as a string, "" while the list is empty.
	 */
	public String getLast() {
		if (this.comments.isEmpty()) {
			return "";
		}
		return "" + this.comments.get(this.comments.size() - 1).getNotificationID();
	}

	/**
	 * Downloads the voice file and, once it is cached, submits a low-priority PlayTask with the
	 * cached path and the sound time.
	 */
	public void play(final String commentPath, final String soundTime) {
		DataManager.getInstance(context).downLoadVoiceFile(commentPath,
				new DownLoadVoiceListener() {

					@Override
					public void onDownLoadOk(String voiceCachePath) {
						TaskManager.getInstance().submit(
								new PlayTask(Task.TASK_PRIORITY_LOW,
										voiceCachePath, soundTime));
					}

				});
	}

	public class PlayTask extends Task {

		private String commentPath;
		private String soundTime;
		/** The comment this task plays; UiHandler drops its messages once another one is played. */
		private final CommentVO playing = voiceComemnt;

		public PlayTask(int priority, String commentPath, String soundTime) {
			super(priority);
			this.commentPath = commentPath;
			this.soundTime = soundTime;
		}

		@Override
		protected void doTask() {

			// An empty path sends no message, so the voice view keeps whatever state the click
			// gave it.
			if (!TextUtils.isEmpty(commentPath)) {

				try {
					// If playSound returns false, the first pass of the loop sends MSG_FINISH at
					// once.
					shouldPlay = MediaPlayerManager.getInstance().playSound(
							commentPath, context);
					// For a sound time of "5", messages with arg1 5, 4, 3, 2 and 1 are sent one
					// second apart, followed by MSG_FINISH. A count of 0 skips the loop and
					// finishes at once.
					int count = NumberUtil.strToInt(soundTime);
					for (int i = 0; i < count; i++) {
						// shouldPlay is cleared by a click on a voice view, and playing another
						// comment replaces voiceComemnt; either ends the countdown early with
						// MSG_FINISH.
						if (shouldPlay && playing == voiceComemnt) {
							Message msg = new Message();
							msg.what = MSG_CHANGE_TIME;
							msg.arg1 = count - i;
							msg.obj = playing;
							uiHandler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = MSG_FINISH;
							msg.obj = playing;
							uiHandler.sendMessage(msg);
							return;
						}
						Thread.sleep(1000);
					}

					Message msg = new Message();
					msg.what = MSG_FINISH;
					msg.obj = playing;
					uiHandler.sendMessage(msg);
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = MSG_FINISH;
					msg.obj = playing;
					uiHandler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * dispatchMessage runs the default dispatch first, then handles messages only for the comment
	 * that is still selected.
	 */
	class UiHandler extends Handler {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (msg.obj != voiceComemnt) {// 已切换到别的语音
				return;
			}
			switch (msg.what) {
			case MSG_CHANGE_TIME:
				// The countdown is drawn only while currentVoiceView still shows the selected
				// comment's ID.
				Long id = (Long) currentVoiceView.getTag();
				if (id.equals(voiceComemnt.getCommentID())) {
					currentVoiceView.tvTime.setText(msg.arg1 + "");
					currentVoiceView.playState();
				}
				else
					Log.e("debug", "null");
				break;
			case MSG_FINISH:
				// Finishing stops the view's animation and clears the play flag, so later rebinds
				// of this comment show it as stopped.
				currentVoiceView.stopState();
				voiceComemnt.setPlay(false);
				break;
			default:
				break;
			}

		}
	}

}
