/*
 * Drives a list of one drawing group's comments, with an optional header row at position 0 that
 * shows the drawing itself. getView picks the row type, then binds the header from drawingGroupVO
 * through bindHead, or a comment from the comments list through ViewHolder.reset. Sound playback
 * is shared state: voiceComemnt is the selected sound, currentVoiceView its widget and shouldPlay
 * the flag that keeps a countdown going. A click calls play, which downloads the file through
 * DataManager, then runs a PlayTask on TaskManager that posts ticks to UiHandler. The header and
 * rows also send like, unlike and delete requests through ProtocolManager and open other screens;
 * call showHead before setInfoComment so a placeholder fills index 0.
 */
package com.sollanor.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belnoto.task.Task;
import com.belnoto.task.TaskManager;
import com.sollanor.R;
import com.sollanor.datacache.DataManager;
import com.sollanor.protocol.ProtocolEnum;
import com.sollanor.protocol.ProtocolManager;
import com.sollanor.protocol.ProtocolManager.RequestListener;
import com.sollanor.tools.DataUtil;
import com.sollanor.tools.DateFormatTool;
import com.sollanor.tools.DisplayUtil;
import com.sollanor.tools.NumberUtil;
import com.sollanor.tools.Utils;
import com.sollanor.ui.activity.CircleActivity;
import com.sollanor.ui.activity.CommentActivity;
import com.sollanor.ui.activity.DrawTimeLineActivity;
import com.sollanor.ui.activity.FavoriteActivity;
import com.sollanor.ui.activity.MessageActivity;
import com.sollanor.ui.activity.PhotoViewActivity;
import com.sollanor.ui.activity.PhotoViewSimpleActivity;
import com.sollanor.ui.activity.ProfileActivity;
import com.sollanor.ui.activity.ReportActivity;
import com.sollanor.ui.entity.CommentVO;
import com.sollanor.ui.entity.DrawingGroupVO;
import com.sollanor.ui.entity.HomePageUnitVO;
import com.sollanor.ui.entity.ResponseMessage;
import com.sollanor.ui.manager.LoginManager;
import com.sollanor.ui.manager.MediaPlayerManager;
import com.sollanor.ui.widget.VPullListView;
import com.sollanor.ui.widget.VoiceView;
import com.sollanor.ui.widget.VoiceViewParent;
import com.sollanor.ui.widget.VoiceViewPic;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * UiHandler is an inner, non-static Handler that keeps a reference to this adapter, and the
 * annotation silences the lint warning about that.
 */
@SuppressLint("HandlerLeak")
public class CommentAdapter extends BaseAdapter {

	/**
	 * Set by PlayTask from the result of playSound and read by it once per second on the worker
	 * thread; click handlers clear it so that the running countdown ends at its next tick.
	 */
	public boolean shouldPlay;

	private Context context;
	private List<CommentVO> comments;
	private DrawingGroupVO drawingGroupVO;
	/**
	 * Stays false until showHead; it decides both whether position 0 is the header and whether
	 * setInfoComment inserts a placeholder.
	 */
	private boolean needHead;
	private VPullListView listView;
	/**
	 * Two view types let the ListView recycle header rows and comment rows separately, so a
	 * convertView passed to getView always has the layout for its type.
	 */
	final int VIEW_TYPE_COUNT = 2;
	final int TYPE_HEAD = 0;
	final int TYPE_COMMENT = 1;

	/**
	 * The voice widget that UiHandler updates; it is reassigned on each play click and in reset
	 * whenever a recycled row now shows the selected sound.
	 */
	private VoiceViewParent currentVoiceView;
	/**
	 * The sound last picked for playback; the header uses a synthetic CommentVO with id -12.
	 * PlayTask and UiHandler compare against it by identity, not by id.
	 */
	private CommentVO voiceComemnt;
	/**
	 * The no-argument Handler binds to the Looper of the constructing thread, so the adapter must
	 * be built on the UI thread for its messages to touch views.
	 */
	private UiHandler uiHandler;

	public CommentAdapter(Context context, VPullListView listView) {
		this.context = context;
		this.listView = listView;
		uiHandler = new UiHandler();
	}

	/**
	 * Receives the comment whose row was tapped; header taps never reach it.
	 */
	public interface CommentListener {
		void onSelectComment(CommentVO commentVO);
	}

	private CommentListener commentListener;

	public void setCommentListener(CommentListener commentListener) {
		this.commentListener = commentListener;
	}

	@Override
	public int getCount() {
		// A null or empty list yields 0 rows; with a header the count includes the placeholder at
		// index 0, which is the header's own row.
		if (comments != null && !comments.isEmpty()) {
			return comments.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	/**
	 * There is no way to unset this, so the header stays for the adapter's lifetime.
	 */
	public void showHead() {
		this.needHead = true;
	}

	public boolean isNeedHead() {
		return needHead;
	}

	public DrawingGroupVO getDrawingGroupVO() {
		return drawingGroupVO;
	}

	public void setDrawingGroupVO(DrawingGroupVO drawingGroupVO) {
		this.drawingGroupVO = drawingGroupVO;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		// With a header, position 0 is TYPE_HEAD and position 1 is the first real comment; without
		// one, position 0 is already a comment.
		return needHead && position == 0 ? TYPE_HEAD : TYPE_COMMENT;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int type = getItemViewType(position);
		// Only comment rows get a ViewHolder; the header looks up its views with findViewById on
		// every bind.
		if (convertView == null) {
			switch (type) {
			case TYPE_HEAD:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.layout_feed_item, null);
				break;
			case TYPE_COMMENT:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.layout_comment, null);
				ViewHolder holder = new ViewHolder();
				holder.tvCommenter = (TextView) convertView
						.findViewById(R.id.Tv_UserName);
				holder.tvCommenterPosition = (TextView) convertView
						.findViewById(R.id.Tv_UserPosition);
				holder.tvContent = (TextView) convertView
						.findViewById(R.id.Tv_Photo_Name);
				holder.tvDay = (TextView) convertView
						.findViewById(R.id.Tv_DayBefore);
				holder.imgAvater = (ImageView) convertView
						.findViewById(R.id.Img_Commenter);
				holder.voiceView = (VoiceView) convertView
						.findViewById(R.id.VoiceView);
				holder.picView = (ImageView) convertView.findViewById(R.id.PicView);
				holder.convertView = convertView;
				convertView.setTag(holder);
				break;
			}
		}
		if (type == TYPE_HEAD) {
			bindHead(convertView, drawingGroupVO);
		}
		if (type == TYPE_COMMENT) {
			// 评论
			ViewHolder holder = (ViewHolder) convertView.getTag();
			// Reads comments.get(position) directly, which lines up because the placeholder at
			// index 0 occupies the header's position.
			holder.reset(position);
		}
		return convertView;
	}

	/**
	 * Binds every header widget from feed and attaches its click listeners; a null feed leaves the
	 * inflated layout untouched.
	 */
	public void bindHead(View convertView, final DrawingGroupVO feed) {
		if (feed == null) {
			return;
		}
		// Any exception while binding lands here and leaves the rest of the header unbound.
		try {
			// While the header's sound is voiceComemnt, the header keeps that object, so its play
			// state outlives a rebind.
			final CommentVO headVoice = voiceComemnt != null && voiceComemnt.getCommentID() == -12L ? voiceComemnt
					: new CommentVO();
			// The -12 id marks the header's sound, and the same value is set as the widget tag so
			// UiHandler's tag check matches the header too.
			headVoice.setCommentID(-12L);
			headVoice.setCommentSoundTime(feed.getSoundTime());
			VoiceViewPic voiceViewPic = (VoiceViewPic) convertView
					.findViewById(R.id.VoiceViewPic);
			final String soundDetailPath = feed.getSoundDetailPath();
			// If parsing throws, soundTime stays 0 and the voice widget is hidden below.
			int soundTime = 0;
			try {
				soundTime = NumberUtil.strToInt(feed.getSoundTime());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The widget appears only with a non-empty path and a length above zero.
			if (!TextUtils.isEmpty(soundDetailPath) && soundTime > 0) {
				voiceViewPic.setVisibility(View.VISIBLE);
				voiceViewPic.setTag(-12L);
				if (voiceComemnt != null
						&& headVoice.getCommentID() == voiceComemnt.getCommentID()) {
					voiceViewPic.setSoundTime(voiceComemnt
							.getCommentSoundTime() + "");
				} else {
					voiceViewPic.setSoundTime(soundTime + "");
				}
				voiceViewPic.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// A second tap on the header while it plays stops it; any other tap
						// switches the selection to the header and starts it.
						if (voiceComemnt != null && headVoice.isPlay()) {
							shouldPlay = false;
							voiceComemnt.setPlay(false);
							headVoice.setPlay(false);
							MediaPlayerManager.getInstance().stop();
						} else {
							if (voiceComemnt == null) {
								voiceComemnt = headVoice;
							} else if (headVoice.getCommentID() == voiceComemnt
									.getCommentID()) {
								shouldPlay = false;
								voiceComemnt.setPlay(false);
								MediaPlayerManager.getInstance().stop();
							}
							// Marks the previous selection stopped and clears shouldPlay, so its
							// countdown exits at the next tick with MSG_FINISH_PRE; the new
							// PlayTask sets shouldPlay again from playSound.
							if (voiceComemnt != null) {
								shouldPlay = false;
								voiceComemnt.setPlay(false);
							}
							headVoice.setPlay(true);
							voiceComemnt = headVoice;
							currentVoiceView = voiceViewPic;
							currentVoiceView.setSoundTime(feed.getSoundTime());
							play(soundDetailPath, feed.getSoundTime());
						}
						// Rebinding redraws every visible row so their play or stop icons follow
						// the isPlay flags that were just changed.
						notifyDataSetChanged();
					}
				});
			} else {
				voiceViewPic.setVisibility(View.GONE);
			}
			// Because headVoice is reused while selected, this keeps showing the playing state
			// after a rebind.
			if (headVoice.isPlay()) {
				voiceViewPic.playState();
			} else {
				voiceViewPic.stopState();
			}
			ImageView imgView = (ImageView) convertView
					.findViewById(R.id.Img_Content);
			convertView.findViewById(R.id.Btn_Commnet).setVisibility(View.GONE);

			// 图片大小做适配
			int h = NumberUtil.strToInt(feed.getDrawing1Height());
			int w = NumberUtil.strToInt(feed.getDrawing1Width());
			// 自适应位置
			Point point = DisplayUtil.getPicWidthAndHeight(7, w, h);
			int totalWidth = point.x;
			int tatalHeight = point.y;
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					totalWidth, tatalHeight);
			imgView.setAdjustViewBounds(true);
			imgView.setMaxWidth(totalWidth);
			imgView.setMaxHeight(tatalHeight);
			imgView.setScaleType(ScaleType.CENTER_CROP);
			imgView.setLayoutParams(lp);
			Resources resources = context.getResources();
			int marginH = (int) resources
					.getDimension(R.dimen.voice_margin_bottom);
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
					totalWidth, tatalHeight + marginH);
			RelativeLayout voiceLayout = (RelativeLayout) convertView
					.findViewById(R.id.voice_layout);
			voiceLayout.setLayoutParams(lp2);
			ProtocolManager.getInstance(context).loadImage(imgView,
					feed.getDrawing1());

			final ImageView imgAvatar = (ImageView) convertView
					.findViewById(R.id.Img_Avatar);

			// 图片信息
			TextView tvrtitle = (TextView) convertView
					.findViewById(R.id.Tv_ImgInfo);

			// 用户信息
			TextView tvLoginName = (TextView) convertView
					.findViewById(R.id.Tv_UserName);

			// 用户距离
			TextView tvDistance = (TextView) convertView
					.findViewById(R.id.Tv_Distance);

			TextView tvDay = (TextView) convertView
					.findViewById(R.id.Tv_DayBefore);

			// 点赞数
			TextView tvLike = (TextView) convertView.findViewById(R.id.Tv_Like);

			TextView tvCommetCount = (TextView) convertView
					.findViewById(R.id.Tv_Comment_Count);
			TextView tvPosition = (TextView) convertView
					.findViewById(R.id.Tv_UserPosition);
			TextView tvPhotoName = (TextView) convertView
					.findViewById(R.id.Tv_Photo_Name);
			TextView tvPhotoUser = (TextView) convertView
					.findViewById(R.id.Tv_Photo_User);

			ImageView imgDistance = (ImageView) convertView
					.findViewById(R.id.Img_Loc);
			final Button btnLike = (Button) convertView
					.findViewById(R.id.Btn_Like);
			Button btnComments = (Button) convertView.findViewById(R.id.Btn_Commnet);
			Button btnMore = (Button) convertView.findViewById(R.id.Btn_More);

			View photo_desc = convertView.findViewById(R.id.Img_Like_Counter);
			View layout_photo_desc = convertView
					.findViewById(R.id.Layout_Photo_Desc);
			// Hidden first, and shown again below only when the drawing has a description.
			layout_photo_desc.setVisibility(View.GONE);

			btnLike.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The button is disabled until the request returns or the network check fails,
					// so a second tap cannot start a second request while one is pending.
					btnLike.setClickable(false);
					if (!Utils.isConnect(context)) {
						btnLike.setClickable(true);
						Toast.makeText(context, "当前网络不给力~", Toast.LENGTH_SHORT)
								.show();
					} else {
						// The change is shown at once: isLike is flipped and the button restyled
						// before the request, and each failure callback restores isLike and
						// rebinds.
						if (feed.getIsLike() == 0) {// 点赞
							feed.setIsLike(1);// 标记已经点赞了
							btnLike.setTextColor(Color.parseColor("#ffffff"));
							btnLike.setText("赞了");
							btnLike.setPadding(btnLike.getPaddingLeft(),
									btnLike.getPaddingTop(),
									DisplayUtil.dip2px(10),
									btnLike.getPaddingBottom());
							btnLike.setBackgroundResource(R.drawable.ido_liked);

							RequestParams params = LoginManager.getInstance(
									context).createUserParams();
							params.addBodyParameter("drawingGroupID", ""
									+ feed.getDrawingGroupID());
							ProtocolManager.getInstance(context).setRequest(
									ProtocolEnum.URL_HOME_LIKE,
									new RequestListener() {

										@Override
										public void onRequestSucess(
												ResponseMessage message) {
											btnLike.setClickable(true);
											// Success needs result code 1 and a result map; the
											// returned like id is kept so a later unlike can send
											// it as delLikeID.
											if (message.getResultCode() == 1
													&& message.getResultMap() != null) {
												// 点赞成功
												feed.setLikeID(Long
														.parseLong(message
																.getResultMap()
																.getLikedID()));
												// For example, a stored count of "4" becomes "5".
												int count = NumberUtil
														.strToInt(feed
																.getLikeCount()
																.toString());
												count += 1;
												feed.setLikeCount(count + "");
												notifyDataSetChanged();
												btnLike.setText("赞了");
												feed.setLikeCount(count + "");
												btnLike.setPadding(
														btnLike.getPaddingLeft(),
														btnLike.getPaddingTop(),
														DisplayUtil.dip2px(10),
														btnLike.getPaddingBottom());
											} else {
												// Any other result code goes through the failure
												// path, so the header reverts to unliked.
												onRequestFiled(message.getMessage());
											}
										}

										@Override
										public void onRequestFiled(
												String errorMsg) {
											btnLike.setClickable(true);
											// not recorded: back to unliked
											feed.setIsLike(0);
											notifyDataSetChanged();
										}

									}, params);
						} else {// 取消赞
							feed.setIsLike(0);// 标记已经取消点赞
							btnLike.setTextColor(Color.parseColor("#999999"));
							btnLike.setPadding(btnLike.getPaddingLeft(),
									btnLike.getPaddingTop(),
									DisplayUtil.dip2px(15),
									btnLike.getPaddingBottom());
							btnLike.setBackgroundResource(R.drawable.ido_like);

							RequestParams params = LoginManager.getInstance(
									context).createUserParams();
							// Sends the like id stored by an earlier successful like, or whatever
							// id the feed was loaded with.
							params.addBodyParameter("delLikeID",
									feed.getLikeID() + "");
							ProtocolManager.getInstance(context).setRequest(
									ProtocolEnum.URL_HOME_DELETE_LIKE,
									new RequestListener() {

										@Override
										public void onRequestSucess(
												ResponseMessage message) {
											btnLike.setClickable(true);
											if (message.getResultCode() == 1) {// 删除点赞成功
												int count = NumberUtil
														.strToInt(feed
																.getLikeCount()
																.toString());
												count -= 1;
												// Clamped at zero: a count of "0" would go to -1 and
												// is stored as "0".
												feed.setLikeCount((count > 0 ? count
														: 0) + "");
												notifyDataSetChanged();
												btnLike.setText("赞");
												btnLike.setPadding(
														btnLike.getPaddingLeft(),
														btnLike.getPaddingTop(),
														DisplayUtil.dip2px(15),
														btnLike.getPaddingBottom());
											} else {
												onRequestFiled(message.getMessage());
											}
										}

										@Override
										public void onRequestFiled(
												String errorMsg) {
											btnLike.setClickable(true);
											// not recorded: back to liked
											feed.setIsLike(1);
											notifyDataSetChanged();
										}
									}, params);
						}
					}
				}
			});

			ProtocolManager.getInstance(context).loadAvatarImage(imgAvatar,
					feed.getFacePath());

			if (feed.getLoginName() != null) {
				tvLoginName.setText(feed.getLoginName());
			}
			if (feed.getCreateTime() != null) {
				tvDay.setText(DateFormatTool.dateTime2SimpleDate(feed
						.getCreateTime()));
			}
			// The text "null" counts as no distance. For example, distance "1.2", location "Park"
			// and studio "S" build "1.2KM ParkS", since only the studio gets a space before it; a
			// studio of "0" is left out.
			if (TextUtils.isEmpty(feed.getDistance())
					|| feed.getDistance().equals("null")) {
				tvDistance.setText("");
				imgDistance.setVisibility(View.GONE);
			} else {
				imgDistance.setVisibility(View.VISIBLE);
				tvDistance.setText(feed.getDistance() + "KM ");
			}
			if (feed.getLocation() != null) {
				tvDistance.setText(tvDistance.getText().toString()
						+ feed.getLocation());
			}
			if (feed.getStudio() != null && !feed.getStudio().equals("0")) {
				tvDistance.setText(tvDistance.getText().toString() + " "
						+ feed.getStudio());
			}
			if (feed.getLikeCount() != null) {
				tvLike.setText(feed.getLikeCount() + "人赞了");
			}
			if (feed.getLastTime() != null) {
				// The drawing type is shifted up by one before the lookup, so a type of "0" looks
				// up entry 1.
				String type = DataUtil.getDrawingById(NumberUtil
						.strToInt(feed.getDrawingType().toString()) + 1);
				String time = DataUtil.getDrawingTime(NumberUtil
						.strToInt(feed.getLastTime().toString()));
				tvrtitle.setText("(" + time + type + ")");
			}
			// With no description, the photo_desc view is shown instead of the description layout.
			if (feed.getDrawingDesc() == null || feed.getDrawingDesc().equals("")) {
				photo_desc.setVisibility(View.VISIBLE);
			} else {
				tvPhotoName.setText(feed.getDrawingDesc());
				tvPhotoUser.setText(feed.getLoginName());
				layout_photo_desc.setVisibility(View.VISIBLE);
			}
			if (feed.getIdentity() != null) {
				String identity = DataUtil.getIdentyById(NumberUtil
						.strToInt(feed.getIdentity()));
				tvPosition.setText("(" + identity + ")");
			} else {
				tvPosition.setText("(身份不明)");
			}
			String commentCount = feed.getCommentCount();
			if (commentCount != null) {
				int commentInt = NumberUtil.strToInt(commentCount);
				// A count of 0 leaves the text as the layout had it.
				if (commentInt != 0) {
					tvCommetCount.setText("共有" + feed.getCommentCount()
							+ "条回答");
				}
			}
			if (feed.getIsLike() != 0) {
				btnLike.setBackgroundResource(R.drawable.ido_liked);
				btnLike.setTextColor(Color.parseColor("#ffffff"));
				btnLike.setText("赞了");
				btnLike.setPadding(btnLike.getPaddingLeft(),
						btnLike.getPaddingTop(), DisplayUtil.dip2px(10),
						btnLike.getPaddingBottom());
			} else {
				btnLike.setTextColor(Color.parseColor("#999999"));
				btnLike.setPadding(btnLike.getPaddingLeft(),
						btnLike.getPaddingTop(), DisplayUtil.dip2px(15),
						btnLike.getPaddingBottom());
				btnLike.setBackgroundResource(R.drawable.ido_like);
				btnLike.setText("赞");
			}
			// The owner is found by comparing the user ids as strings; the owner's menu is type 0,
			// which deletes, and anyone else's is type 1, which reports.
			String userId = feed.getUserID() + "";
			if (userId.equals(LoginManager.getInstance(context).getUserId())) {
				btnMore.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						showPopupWindow(0, feed);
					}
				});
			} else {
				btnMore.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						showPopupWindow(1, feed);
					}
				});
			}

			// PhotoViewActivity gets only the image, group id and comment count, copied into a
			// HomePageUnitVO under the "img" key.
			imgView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, PhotoViewActivity.class);
					Bundle bundle = new Bundle();
					HomePageUnitVO f = new HomePageUnitVO();
					Log.e("debug", "" + String.valueOf(feed));
					f.setDrawing1(feed.getDrawing1());
					f.setDrawingGroupID(feed.getDrawingGroupID());
					f.setCommentCount(feed.getCommentCount());
					bundle.putSerializable("img", f);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});
			btnComments.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, CommentActivity.class);
					Bundle bundle = new Bundle();
					HomePageUnitVO f = new HomePageUnitVO();
					f.setDrawingGroupID(feed.getDrawingGroupID());
					bundle.putSerializable("img", f);
					intent.putExtras(bundle);
					context.startActivity(intent);

				}
			});
			tvLike.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, FavoriteActivity.class);
					Bundle bundle = new Bundle();
					HomePageUnitVO f = new HomePageUnitVO();
					f.setDrawingGroupID(feed.getDrawingGroupID());
					bundle.putSerializable("img", f);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});
			imgAvatar.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					toUserIndex(drawingGroupVO);
				}
			});
			tvLoginName.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent it = new Intent(context,
							DrawTimeLineActivity.class);
					it.putExtra(DrawTimeLineActivity.viewId, feed.getUserID()
							+ "");
					context.startActivity(it);
				}
			});

			layout_photo_desc.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent it = new Intent(context,
							DrawTimeLineActivity.class);
					it.putExtra(DrawTimeLineActivity.viewId, feed.getUserID()
							+ "");
					context.startActivity(it);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The user id goes through a string to reach an int, and the profile screen is told it was
	 * opened from CircleActivity.
	 */
	public void toUserIndex(DrawingGroupVO drawingGroupVO) {
		if (drawingGroupVO != null) {
			// 跳转
			Intent intent = new Intent(context, ProfileActivity.class);
			int id = NumberUtil.strToInt(drawingGroupVO.getUserID() + "");
			intent.putExtra("viewUserID", id);

			intent.putExtra("from_which_activity",
					CircleActivity.class.getSimpleName());

			context.startActivity(intent);
		}
	}

	public void toUserIndex(CommentVO comment) {
		if (comment != null) {
			// 跳转
			Intent intent = new Intent(context, ProfileActivity.class);
			int id = NumberUtil.strToInt(comment.getCommentUserID() + "");
			intent.putExtra("viewUserID", id);

			intent.putExtra("from_which_activity",
					CircleActivity.class.getSimpleName());

			context.startActivity(intent);
		}
	}

	/**
	 * Asks the server to delete the whole drawing group; on success it only raises the refresh
	 * flag on MessageActivity, and a failure is ignored.
	 */
	private void deleteFeed(final DrawingGroupVO feed) {
		// 删除
		RequestParams params = LoginManager.getInstance(context)
				.createUserParams();
		params.addBodyParameter("drawingGroupID", feed.getDrawingGroupID() + "");
		ProtocolManager.getInstance(context).setRequest(
				ProtocolEnum.URL_DELETE_FEED, new RequestListener() {

					@Override
					public void onRequestSucess(ResponseMessage message) {
						MessageActivity.needRefersh = true;
					}

					@Override
					public void onRequestFiled(String errorMsg) {

					}

				}, params);
	}

	/**
	 * Stops playback when the deleted comment is the selected sound; if nothing is selected, the
	 * exception from the comparison is caught and the request still goes out.
	 */
	public void deleteComment(String commentID) {
		try {
			long id = NumberUtil.strToLong(commentID);
			if (id == voiceComemnt.getCommentID()) {
				MediaPlayerManager.getInstance().stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 删除
		RequestParams params = LoginManager.getInstance(context)
				.createUserParams();
		params.addBodyParameter("delCommentID", commentID + "");
		ProtocolManager.getInstance(context).setRequest(
				ProtocolEnum.URL_DELETE_OMMENT, new RequestListener() {

					@Override
					public void onRequestSucess(ResponseMessage message) {
						// Removes the row at currentPosition, which the long-click handler
						// records, then lowers the comment count on the items that FeedAdapter and
						// TimeLineAdapter hold statically, for example "3" to "2".
						comments.remove(currentPosition);
						notifyDataSetChanged();
						CircleActivity.needUpdate = true;
						if (FeedAdapter.current != null) {
							FeedAdapter.current.setCommentCount(String
									.valueOf(NumberUtil.strToInt(FeedAdapter.current
											.getCommentCount()) - 1));
						}
						if (TimeLineAdapter.current != null) {
							TimeLineAdapter.current
									.setCommentCount((NumberUtil
											.strToInt(TimeLineAdapter.current
													.getCommentCount()) - 1)
											+ "");
						}
					}

					@Override
					public void onRequestFiled(String errorMsg) {

					}

				}, params);
	}

	private PopupWindow popupWindow;
	private int currentPosition;

	public List<CommentVO> getComments() {
		return comments;
	}

	public void setComments(List<CommentVO> comments) {
		this.comments = comments;
	}

	/**
	 * A null argument appends nothing but still rebinds.
	 */
	public void add(List<CommentVO> comments) {
		if (comments != null) {
			this.comments.addAll(comments);
		}
		notifyDataSetChanged();
	}

	/**
	 * "" while the list is empty.
	 */
	public String getLast() {
		if (comments.isEmpty()) {
			return "";
		}
		// Unlike getLastCommentID, this does not skip the header placeholder.
		return comments.get(comments.size() - 1).getCommentID() + "";
	}

	/**
	 * The id of the last comment. With a header, a list holding only the placeholder counts as
	 * empty and yields "".
	 */
	public String getLastCommentID() {
		String s;
		if (comments.isEmpty()) {
			s = "";
		} else if (needHead && comments.size() == 1) {
			s = "";
		} else {
			CommentVO commentVO = comments.get(comments.size() - 1);
			s = commentVO.getCommentID() + "";
		}
		return s;
	}

	/**
	 * Two steps: DataManager downloads or caches the file, then a low-priority PlayTask plays the
	 * cached path and drives the countdown.
	 */
	public void play(String commentPath, String soundTime) {
		DataManager.getInstance(context).downLoadVoiceFile(commentPath,
				new DataManager.DownLoadVoiceListener() {

					@Override
					public void onDownLoadOk(String voiceCachePath) {
						// 缓存好了，下一步就是播放就行了
						TaskManager.getInstance()
								.submit(new PlayTask(
										Task.TASK_PRIORITY_LOW,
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
			if (!TextUtils.isEmpty(commentPath)) {
				try {
					// If playSound returns false, the loop exits at its first tick with
					// MSG_FINISH_PRE.
					shouldPlay = MediaPlayerManager.getInstance().playSound(
							commentPath, context);
					int count = NumberUtil.strToInt(soundTime);
					// Counts down once per second for soundTime seconds. For example, "5" sends 5,
					// 4, 3, 2 and 1, then MSG_FINISH. A click elsewhere clears shouldPlay or plays
					// another comment, and the loop then ends at its next tick with MSG_FINISH_PRE
					// instead.
					for (int i = 0; i < count; i++) {
						if (!shouldPlay || playing != voiceComemnt) {
							Message msg = new Message();
							msg.what = UiHandler.MSG_FINISH_PRE;
							msg.obj = playing;
							uiHandler.sendMessage(msg);
							return;
						}
						Message msg = new Message();
						msg.what = UiHandler.MSG_CHANGE_TIME;
						msg.arg1 = count - i;
						msg.obj = playing;
						uiHandler.sendMessage(msg);
						Thread.sleep(1000);
					}
					Message msg = new Message();
					msg.what = UiHandler.MSG_FINISH;
					msg.obj = playing;
					uiHandler.sendMessage(msg);
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = UiHandler.MSG_FINISH;
					msg.obj = playing;
					uiHandler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Does not rebind; the caller must call notifyDataSetChanged itself.
	 */
	public void addComment(CommentVO commentVO) {
		if (comments != null) {
			comments.add(commentVO);
		}
	}

	/**
	 * Without a header the given list is adopted as is; with one, a new list is built as a
	 * placeholder followed by cs, so the caller's list is not touched.
	 */
	public void setInfoComment(List<CommentVO> cs) {
		if (!needHead) {
			comments = cs;
		} else {
			comments = new ArrayList<CommentVO>();
			comments.add(new CommentVO());
			comments.addAll(cs);
		}
	}

	/**
	 * Appends after the existing rows, placeholder included, without rebinding.
	 */
	public void addInfoComment(List<CommentVO> cs) {
		comments.addAll(cs);
	}

	/**
	 * Opens dest with the group id, image and comment count packed under "img"; the report action
	 * uses it.
	 */
	private void turnToImage(DrawingGroupVO feed, Class<?> dest) {
		if (feed == null) {
			return;
		}
		Intent intent = new Intent(this.context, dest);
		Bundle bundle = new Bundle();
		HomePageUnitVO f = new HomePageUnitVO();
		f.setDrawingGroupID(feed.getDrawingGroupID());
		f.setDrawing1(feed.getDrawing1());
		f.setCommentCount(feed.getCommentCount());
		bundle.putSerializable("img", f);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * The popup is rebuilt each time it is shown, since dismissPopupWindow nulls it, so the first
	 * item's label and action always match the type and feed of this call.
	 */
	private void showPopupWindow(final int type, final DrawingGroupVO feed) {
		if (popupWindow == null) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.popupwindow_feed, null);
			popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dismissPopupWindow();
				}
			});
			TextView textView = (TextView) view.findViewById(R.id.pop_1);
			textView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (type == 1) {
						turnToImage(feed, ReportActivity.class);
					} else if (type == 0) {
						// 删除
						deleteFeed(feed);
						((Activity)context).finish();
					}
					dismissPopupWindow();
				}
			});
			view.findViewById(R.id.pop_2).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							dismissPopupWindow();
						}
					});
			if (type == 1) {
				textView.setText("举报");
			} else if (type == 0) {
				textView.setText("删除");
			}
		}
		if (!popupWindow.isShowing()) {
			popupWindow.setAnimationStyle(R.style.AnimationPreview);
			// Slides in at the bottom of the window that holds the list view.
			popupWindow.showAtLocation(listView, Gravity.BOTTOM, 0, 0);
		}
	}

	private void dismissPopupWindow() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		// Nulled even when already hidden, so the next show builds fresh listeners for the new
		// type and feed.
		popupWindow = null;
	}

	/**
	 * Holds the views of one comment row; convertView is kept so that row-level click and
	 * long-click listeners can be attached in reset.
	 */
	class ViewHolder {
		public TextView tvCommenter, tvCommenterPosition, tvContent, tvDay;
		public ImageView imgAvater;
		public ImageView picView;
		public VoiceView voiceView;
		public View convertView;

		/**
		 * Rebinds a recycled comment row for position and replaces all its listeners, since the
		 * previous comment is still captured by the old ones.
		 */
		public void reset(int position) {
			final CommentVO comment = comments.get(position);
			if (comment.getCommentUserName() != null) {
				tvCommenter.setText(comment.getCommentUserName());
			}
			if (comment.getCommentIdentify() != null) {
				int id = NumberUtil.strToInt(comment.getCommentIdentify());
				String identity = DataUtil.getIdentyById(id);
				tvCommenterPosition.setText("(" + identity + ")");
			}
			if (comment.getCommentBody() != null) {
				tvContent.setText(comment.getCommentBody());
			}
			if (comment.getCommentFacePath() != null) {
				ProtocolManager.getInstance(context).disPlayAvatar(imgAvater,
						comment.getCommentFacePath());
			}
			if (comment.getIntervalStr() != null) {
				tvDay.setText(comment.getIntervalStr());
			} else if (comment.getCommentTime() != null) {
				tvDay.setText(""
						+ DateFormatTool.dateTime2SimpleDate(comment
								.getCommentTime()));
			}
			// Replies get the recipient's name appended after the time text.
			if (comment.getIsReplay() != 0) {
				tvDay.setText(tvDay.getText().toString() + "  回复: "
						+ comment.getToUserName());
			}

			// Only one content view is shown, in this order of precedence: sound, then text, then
			// picture.
			if (!TextUtils.isEmpty(comment.getCommentSoundPath())) {
				if (voiceComemnt != null
						&& comment.getCommentID() == voiceComemnt
								.getCommentID()) {
					voiceView.setSoundTime(voiceComemnt.getCommentSoundTime());
				} else {
					voiceView.setSoundTime(comment.getCommentSoundTime());
				}
				voiceView.setVisibility(View.VISIBLE);
				tvContent.setVisibility(View.GONE);
				picView.setVisibility(View.GONE);
			} else if (!TextUtils.isEmpty(comment.getCommentBody())) {
				voiceView.setVisibility(View.GONE);
				tvContent.setVisibility(View.VISIBLE);
				picView.setVisibility(View.GONE);
			} else if (!TextUtils.isEmpty(comment.getCommentPicPath())) {
				voiceView.setVisibility(View.GONE);
				tvContent.setVisibility(View.GONE);
				picView.setVisibility(View.VISIBLE);
				// 图片大小做适配
				int h = comment.getCommentPicHeight();
				int w = comment.getCommentPicWidth();
				// 自适应位置
				Point point = DisplayUtil.getPicWidthAndHeightMessage(50, w, h);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						point.x, point.y);
				picView.setAdjustViewBounds(true);
				picView.setScaleType(ScaleType.CENTER_CROP);
				picView.setLayoutParams(lp);
				ProtocolManager.getInstance(context).loadImage(picView,comment.getCommentPicPath());
				picView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(!TextUtils.isEmpty(comment.getCommentPicPath())){
							Intent intent= new Intent(context,PhotoViewSimpleActivity.class);
							intent.putExtra("picUrl", comment.getCommentPicPath());
							context.startActivity(intent);
						}
					}
				});
			}
			// The tag holds the comment id as a Long; UiHandler and the check at the end of this
			// method cast it back to Long.
			voiceView.setTag(comment.getCommentID());
			voiceView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Same switch as the header: tapping the playing comment stops it, and any
					// other tap marks the previous selection stopped and plays this one.
					if (voiceComemnt != null && comment.isPlay()) {
						Log.e("debug", "two");
						shouldPlay = false;
						voiceComemnt.setPlay(false);
						MediaPlayerManager.getInstance().stop();
					} else {
						Log.e("debug", "one");
						if (voiceComemnt == null) {
							voiceComemnt = comment;
						} else if (comment.getCommentID() == voiceComemnt
								.getCommentID()) {
							shouldPlay = false;
							voiceComemnt.setPlay(false);
							MediaPlayerManager.getInstance().stop();
						}
						if (voiceComemnt != null) {
							shouldPlay = false;
							voiceComemnt.setPlay(false);
						}
						comment.setPlay(true);
						voiceComemnt = comment;
						currentVoiceView = voiceView;
						currentVoiceView.setSoundTime(comment
								.getCommentSoundTime());
						play(comment.getCommentSoundPath(),
								comment.getCommentSoundTime());
					}
					notifyDataSetChanged();
				}
			});
			if (comment.isPlay()) {
				voiceView.playState();
			} else {
				voiceView.stopState();
			}

			// Stops playback before opening the commenter's profile.
			imgAvater.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					shouldPlay = false;
					MediaPlayerManager.getInstance().stop();
					toUserIndex(comment);
				}
			});
			tvCommenter.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					MediaPlayerManager.getInstance().stop();
					toUserIndex(comment);
				}
			});
			convertView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// Only the author's own comments offer delete, and a user id of 0 never
					// matches; returning false leaves the long press unconsumed.
					if (comment.getCommentUserID() != 0
							&& comment.getCommentUserID() == Long
									.valueOf(LoginManager.getInstance(context)
											.getUserId())) {
						String[] deletes = { "删除" };
						new AlertDialog.Builder(context)
								.setItems(
										deletes,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												deleteComment(comment
														.getCommentID() + "");
												// Set after the request starts; the success callback
												// in deleteComment reads it to find the row to
												// remove.
												currentPosition = position;
											}
										}).show();
					}
					return false;
				}
			});
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (commentListener != null) {
						commentListener.onSelectComment(comment);
					}
				}
			});

			if (comment.isPlay()) {
				voiceView.playState();
			} else {
				voiceView.stopState();
			}
			// When this recycled row now shows the selected sound, countdown messages are pointed
			// at this widget instead of one that went off screen.
			Long voiceViewId = (Long) voiceView.getTag();
			if (voiceComemnt != null
					&& voiceViewId.equals(voiceComemnt.getCommentID())) {
				currentVoiceView = voiceView;
			}
		}
	}

	/**
	 * Runs on the Looper of the thread that built the adapter and turns PlayTask messages into
	 * widget updates.
	 */
	class UiHandler extends Handler {

		public static final int MSG_FINISH = 1;
		public static final int MSG_CHANGE_TIME = 2;
		public static final int MSG_FINISH_PRE = 3;

		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// Messages are matched by object identity, so ticks from a task whose sound is no
			// longer selected are dropped.
			if (msg.obj != voiceComemnt) {// 已切换到别的语音
				return;
			}
			switch (msg.what) {
			case MSG_FINISH:
				currentVoiceView.stopState();
				voiceComemnt.setPlay(false);
				break;
			case MSG_CHANGE_TIME:
				// If the widget has since been recycled for another comment, its tag no longer
				// matches, so it is shown stopped and the selection is marked not playing. For
				// example, tag 42 with selected id 42 shows the time.
				Long id = (Long) (currentVoiceView.getTag());
				if (id.equals(voiceComemnt.getCommentID())) {
					int time = msg.arg1;
					// Negative counts are shown as 0.
					if (time < 0) {
						time = 0;
					}
					currentVoiceView.tvTime.setText(time + "");
					currentVoiceView.playState();
				} else {
					currentVoiceView.stopState();
					voiceComemnt.setPlay(false);
				}
				break;
			// The early stop that PlayTask sends once shouldPlay turns false.
			case MSG_FINISH_PRE:
				// Nothing is updated when no widget has been assigned yet.
				if (currentVoiceView != null) {
					voiceComemnt.setPlay(false);
					currentVoiceView.stopState();
				}
				break;
			}
		}
	}
}
