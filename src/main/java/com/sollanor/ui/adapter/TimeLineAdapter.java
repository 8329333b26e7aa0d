/*
 * Feeds a list of drawing posts into the timeline screen, one recycled row per post, plus a header
 * built from the viewed user and an optional countdown. getView builds or reuses a row and its
 * Holder, and Holder.reset rebinds every view and listener from datas, so a reused row runs its
 * taps for the post it now shows. A voice tap records the feed in voiceFeed and the row's view in
 * currentVoiceView. play then downloads the sound and submits a PlayTask, whose per-second
 * messages FeedHandler turns into countdown text on that view. Like, delete and report taps send
 * requests through ProtocolManager and refresh rows with notifyDataSetChanged, and the more button
 * opens a bottom popup bound to one feed.
 */
package com.sollanor.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belnoto.task.Task;
import com.belnoto.task.TaskManager;
import com.sollanor.R;
import com.sollanor.datacache.DataManager;
import com.sollanor.datacache.DataManager.DownLoadVoiceListener;
import com.sollanor.protocol.ProtocolEnum;
import com.sollanor.protocol.ProtocolManager;
import com.sollanor.protocol.ProtocolManager.RequestListener;
import com.sollanor.tools.DataUtil;
import com.sollanor.tools.DateFormatTool;
import com.sollanor.tools.DateUtil;
import com.sollanor.tools.DisplayUtil;
import com.sollanor.tools.NumberUtil;
import com.sollanor.tools.Utils;
import com.sollanor.ui.activity.CommentActivity;
import com.sollanor.ui.activity.DrawTimeLineActivity;
import com.sollanor.ui.activity.FavoriteActivity;
import com.sollanor.ui.activity.PhotoViewActivity;
import com.sollanor.ui.activity.ProfileActivity;
import com.sollanor.ui.activity.ReportActivity;
import com.sollanor.ui.entity.CountDownVO;
import com.sollanor.ui.entity.HomePageUnitVO;
import com.sollanor.ui.entity.ResponseMessage;
import com.sollanor.ui.entity.UserDO;
import com.sollanor.ui.manager.LogManager;
import com.sollanor.ui.manager.LoginManager;
import com.sollanor.ui.manager.MediaPlayerManager;
import com.sollanor.ui.widget.VPullListView;
import com.sollanor.ui.widget.VoiceViewPic;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimeLineAdapter extends BaseAdapter {

	/**
	 * Static, so it outlives any one adapter; an image tap or a comment tap stores its feed here
	 * just before starting the next activity.
	 */
	public static HomePageUnitVO current;
	/**
	 * Built by the no-argument Handler constructor, so it uses the looper of the thread that
	 * creates the adapter, and PlayTask messages are handled there.
	 */
	private FeedHandler uiHandler;
	private DrawTimeLineActivity context;
	private BitmapDisplayConfig bgDisplayConfig;

	/**
	 * Starts as an empty list; setDatas can swap in another list or null, and getCount treats null
	 * as empty.
	 */
	private List<HomePageUnitVO> datas;
	/**
	 * Read by bindHead; null hides the countdown block.
	 */
	public CountDownVO countDownVO;
	/**
	 * Kept while shown across calls to showPopupWindow, and cleared by dismissPopupWindow so the
	 * next call builds a window for its own type and feed.
	 */
	private PopupWindow popupWindow;
	/**
	 * currentVoiceView is the row view of the feed last tapped for sound; preVoiceView is the one
	 * it replaced, which MSG_FINISH_PRE stops.
	 */
	private VoiceViewPic preVoiceView,currentVoiceView;
	/**
	 * Cleared by voice taps and set by PlayTask from playSound's result; a PlayTask leaves its
	 * loop once it reads false.
	 */
	public boolean shouldPlay;
	/**
	 * The task of the feed last picked, null from the tap until its sound is ready; a task that is
	 * no longer this one leaves its loop at its next check.
	 */
	private volatile PlayTask playTask;
	 /**
	  * Profile shown in the header; bindHead skips its user fields and toUserIndex does nothing
	  * while it is null.
	  */
	 public UserDO user;
    /**
     * Anchor for the popup, which is shown at its bottom.
     */
    private VPullListView listView;
    /**
     * Feed last picked for playback; its play flag tells the next tap whether to stop or start,
     * and FeedHandler compares its drawingGroupID with the tag of currentVoiceView.
     */
    private HomePageUnitVO voiceFeed;
    
	public TimeLineAdapter(DrawTimeLineActivity context,VPullListView listView) {
		this.context = context;
		this.listView  = listView;
		uiHandler = new FeedHandler();
		datas = new ArrayList<HomePageUnitVO>();
	}
	@Override
	public int getCount() {
		if(datas == null || datas.isEmpty()){
			return 0;
		}
		return datas.size();
	}

	/**
	 * Rows are read straight from datas in Holder.reset, so nothing here goes through the item or
	 * its id.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * When this screen was opened from a profile, going back returns to that profile instead of
	 * stacking another one. Otherwise a profile screen is started for user, with its id narrowed
	 * to int and this activity's simple name as the origin.
	 */
	public void toUserIndex() {
		if(user != null){
			if (context.fromActivityName != null
							&& context.fromActivityName
									.endsWith(ProfileActivity.class
											.getSimpleName())) {
				context.onBackPressed();
			} else {
				Intent intent 	= new Intent(context,ProfileActivity.class);
				Integer id 	 	= (int) user.getUserId();
				intent.putExtra("viewUserID", id);
				intent.putExtra("from_which_activity", DrawTimeLineActivity.class.getSimpleName());
				context.startActivity(intent);
			}
		}
	}
	
	/**
	 * A new row is inflated with no parent, its two voice views are found here and the rest by
	 * bindView, and the Holder is stored as the tag; a reused row takes its Holder from the tag.
	 * Either way reset binds the row for position, since a reused view may still show another
	 * post.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if(convertView == null){
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_feed_item, null);
			holder.voiceViewPic = (VoiceViewPic) convertView.findViewById(R.id.VoiceViewPic);
			holder.voiceLayout = (RelativeLayout) convertView.findViewById(R.id.voice_layout);
			 bindView(holder, convertView);
			convertView.setTag(holder);
		}
		else{
			holder = (Holder) convertView.getTag();
		}
		holder.reset(position);
		return convertView;
	}

	/**
	 * Holds the views of one row, found once per inflated row; reset reads the feed at its
	 * position and rewires them.
	 */
	class Holder{

		public TextView tvDistance;
		public TextView tvDay;
		public ImageView imgView;

		public Button btnLike;
		public ImageView imgAvatar;
		public TextView tvLoginName;
		public TextView tvLike;
		public TextView tvCommetCount;
		public Button btnComments;
		public TextView tvPosition;
		public Button btnMore;

		public TextView tvrtitle;
		public TextView tvPhotoName;
		public TextView tvPhotoUser;
		public VoiceViewPic voiceViewPic;
		public RelativeLayout voiceLayout;
		public View photoDescView;

		public TextView tvPhotouser;

		public ImageView imgLoc;
		public View layoutDesc;
		
		/**
		 * Listeners are replaced on every call, so each tap acts on the feed captured by the
		 * latest reset of that row; several text fields are written only when the feed has a
		 * value.
		 */
		public void reset(final int position){

			final HomePageUnitVO feed = datas.get(position);

			// Display size comes from the stored drawing size, parsed from strings and passed to
			// DisplayUtil.getPicWidthAndHeight with 7; the image takes that size and is
			// centre-cropped into it.
			int h = NumberUtil.strToInt(feed.getDrawing1Height());
			int w = NumberUtil.strToInt(feed.getDrawing1Width());
			Point point = DisplayUtil.getPicWidthAndHeight(7, w, h);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(point.x,  point.y);

			
			imgView.setAdjustViewBounds(true);
			imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imgView.setLayoutParams(lp);
			ProtocolManager.getInstance(context).loadImage(imgView, feed.getDrawing1());
			// Cleared first because distance, location and studio are appended to it below;
			// without this a reused row would keep the previous post's text.
			tvDistance.setText("");
			
			
			Resources resources = context.getResources();
			// 该控件的高跟图片保持一致
			int marginH = (int) resources.getDimension(R.dimen.voice_margin_bottom);
			// marginH is added under the picture, making the voice layout that much taller than
			// the image.
			LinearLayout.LayoutParams voiceLayoutParam = new LinearLayout.LayoutParams(point.x,point.y+marginH);
			voiceLayout.setLayoutParams(voiceLayoutParam);
			
			final String soundDetailPath  = feed.getSoundDetailPath();
			final int soundTime           = feed.getSoundTime();
			
			// The voice button shows only for a non-empty sound path with a positive length; its
			// tag holds the drawingGroupID that FeedHandler matches against voiceFeed.
			if(!TextUtils.isEmpty(soundDetailPath) && soundTime > 0){
				voiceViewPic.setVisibility(View.VISIBLE);
				voiceViewPic.setTag(feed.getDrawingGroupID());
				// The row of the feed picked for playback shows voiceFeed's length; other rows
				// show their own sound time.
				if(voiceFeed != null && feed.getDrawingGroupID() == voiceFeed.getDrawingGroupID()){
					voiceViewPic.setSoundTime(""+voiceFeed.getSoundTime());	
				}else{
					voiceViewPic.setSoundTime(""+soundTime);
				}
				voiceViewPic.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Tapping the feed that is playing stops it, and shouldPlay set to false
						// makes its PlayTask leave the loop at its next check.
						if(voiceFeed != null && feed.isPlay()){
							Log.e("debug","two");
							shouldPlay = false;
							voiceFeed.setPlay(false);
							MediaPlayerManager.getInstance().stop();
						}else{
							Log.e("debug","one");
							// Example: with A playing and B tapped, A is marked not playing and B
							// playing, preVoiceView becomes A's view and currentVoiceView B's, and
							// play clears playTask so A's task sends MSG_FINISH_PRE and only A's
							// view is stopped.
							if(voiceFeed  == null){
								voiceFeed    = feed;
							}else{
								// The same feed picked again while not playing is stopped first,
								// so its sound starts over from the beginning.
								if (feed.getDrawingGroupID() == voiceFeed.getDrawingGroupID()) {
									shouldPlay = false;
									voiceFeed.setPlay(false);
									MediaPlayerManager.getInstance().stop();
								}
							}
							
							// voiceFeed is not null here, since it was set just above when empty.
							if(voiceFeed != null){								
								shouldPlay   = false;
								voiceFeed.setPlay(false);
							}
							feed.setPlay(true);
							voiceFeed    = feed;
							preVoiceView     = currentVoiceView;
							currentVoiceView = voiceViewPic;
							currentVoiceView.setSoundTime(""+soundTime);
							play(soundDetailPath, ""+soundTime);
						}
						// Redraws all rows so every voice view and like button follows the updated
						// flags.
						notifyDataSetChanged();
					}
				});
			}else{
				voiceViewPic.setVisibility(View.GONE);
			}
				
			btnLike.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Disabled until the request answers or the network check fails, so one tap
					// sends at most one request.
					btnLike.setClickable(false);
					if (!Utils.isConnect(context)) {

						Toast.makeText(context, "当前网络不给力~", Toast.LENGTH_SHORT)
								.show();
						btnLike.setClickable(true);
						return;
					}
					
					// isLike parsing to 0 means not liked yet, so the tap likes; any other number
					// unlikes.
					boolean like = true;
					if(NumberUtil.strToInt(feed.getIsLike())==0){
						like = true;
					}else{
						like = false;
					}
					if(like == true){
						
						// The row is shown as liked before the server answers.
						feed.setIsLike("1");
						btnLike.setTextColor(Color.parseColor("#ffffff"));
						btnLike.setText("赞了");
						// Liked buttons get 10dp right padding, unliked ones 15dp, matching the
						// state that reset draws from isLike.
						btnLike.setPadding(btnLike.getPaddingLeft(), btnLike.getPaddingTop(), DisplayUtil.dip2px(10), btnLike.getPaddingBottom());
						btnLike.setBackgroundResource(R.drawable.ido_liked);
						RequestParams params = LoginManager.getInstance(context).createUserParams();
						params.addBodyParameter("drawingGroupID", ""+feed.getDrawingGroupID());
						ProtocolManager.getInstance(context).setRequest(ProtocolEnum.URL_HOME_LIKE, new RequestListener() {

							@Override
							public void onRequestSucess(ResponseMessage responseMessage) {
								btnLike.setClickable(true);
								if (responseMessage.getResultCode() == 1) {
									Toast.makeText(context, "喜欢成功",
											Toast.LENGTH_SHORT).show();
									if(responseMessage.getResultMap()!=null){
										// The server's like id is kept so a later unlike can send
										// it as delLikeID.
										feed.setLikeID(Long.parseLong(responseMessage.getResultMap().getLikedID()));
										// Example: a count of "12" becomes "13" and the row is
										// redrawn.
										int count = NumberUtil.strToInt(feed.getLikeCount().toString());
										feed.setLikeCount(""+(count+1));
										notifyDataSetChanged();
									}
								
								} else {
									// Refused: the row shows the feed as not liked again.
									feed.setIsLike("0");
									notifyDataSetChanged();
								}
							}

							@Override
							public void onRequestFiled(String errorMsg) {
								// Only re-enables the button; isLike keeps the value set before
								// the request.
								btnLike.setClickable(true);
							}

						}, params);
						
					}else{
						// Shown as unliked at once; the 15dp padding returns when reset next draws
						// this row.
						feed.setIsLike("0");
						btnLike.setTextColor(Color.parseColor("#999999"));
						btnLike.setText("赞");
						btnLike.setBackgroundResource(R.drawable.ido_like);
						RequestParams params = LoginManager.getInstance(context).createUserParams();
						params.addBodyParameter("delLikeID", ""+feed.getLikeID());
						ProtocolManager.getInstance(context).setRequest(ProtocolEnum.URL_HOME_DELETE_LIKE, new RequestListener() {

							@Override
							public void onRequestSucess(ResponseMessage responseMessage) {
								btnLike.setClickable(true);
								if (responseMessage.getResultCode() == 1) {

									// Example: "13" becomes "12". A refused answer reverts
									// nothing.
									int count = NumberUtil.strToInt(feed.getLikeCount().toString());
									feed.setLikeCount(""+(count-1));
									notifyDataSetChanged();
								}
							}

							@Override
							public void onRequestFiled(String errorMsg) {
								btnLike.setClickable(true);
							}

						}, params);
					}
				}
			});

			ProtocolManager.getInstance(context).loadAvatarImage(imgAvatar, feed.getFacePath());
			
			if(feed.getLoginName() != null){

				tvLoginName.setText(feed.getLoginName());
			}
			// The server's interval text takes priority over a date formatted from createTime.
			if(feed.getIntervalStr()  != null){
				tvDay.setText(feed.getIntervalStr());
			}else if(feed.getCreateTime() != null){
				tvDay.setText(""+ DateFormatTool.dateTime2SimpleDate(feed.getCreateTime()));
			}
			// Example: distance "2.5", location "X" and studio "Y" give "2.5KM X Y"; a studio of
			// "0" is left out.
			if(feed.getDistance() != null){
				tvDistance.setText(feed.getDistance()+"KM");
			}
			if(feed.getLocation() != null){
				tvDistance.setText(tvDistance.getText().toString()+" "+feed.getLocation());
			}
			if(feed.getStudio() != null && !feed.getStudio().equals("0")){
				tvDistance.setText(tvDistance.getText().toString()+" "+feed.getStudio());
			}
			if(feed.getLikeCount() != null){
				tvLike.setText(feed.getLikeCount()+"人称赞");
			}
			// The title is the lookup of lastTime and drawingType through DataUtil, in
			// parentheses; both are parsed from their string forms.
			if(feed.getLastTime() != null){
				int id  = NumberUtil.strToInt(feed.getDrawingType().toString());
				String type = DataUtil.getDrawingById(id);
				int timeId = NumberUtil.strToInt(feed.getLastTime().toString());
				String time = DataUtil.getDrawingTime(timeId);
				tvrtitle.setText("("+time+type+")");
			}
			if(feed.getDrawingDesc() != null && !feed.getDrawingDesc().equals("") ){
					tvPhotoName.setText(feed.getDrawingDesc());
					tvPhotoUser.setText(feed.getLoginName());
			}

			// A negative identity gets the fixed unknown label instead of a lookup.
			if(feed.getIdentity() >= 0){
				int id = (int) feed.getIdentity();
				String identity = DataUtil.getIdentyById(id);
				tvPosition.setText("("+identity+")");
			}else{
				tvPosition.setText("(身份不明)");
			}
			
			if(feed.getCommentCount() != null){
				tvCommetCount.setText("查看所有"+feed.getCommentCount()+"条回答");
			}
			

			// Drawn from isLike on every bind, which also replaces any look a click left on a
			// recycled row.
			if(NumberUtil.strToInt(feed.getIsLike())!=0){
				btnLike.setBackgroundResource(R.drawable.ido_liked);
				btnLike.setTextColor(Color.parseColor("#ffffff"));
				btnLike.setText("赞了");
				btnLike.setPadding(btnLike.getPaddingLeft(), btnLike.getPaddingTop(), DisplayUtil.dip2px(10), btnLike.getPaddingBottom());
			}else{
				btnLike.setPadding(btnLike.getPaddingLeft(), btnLike.getPaddingTop(), DisplayUtil.dip2px(15), btnLike.getPaddingBottom());
				btnLike.setTextColor(Color.parseColor("#999999"));
				btnLike.setBackgroundResource(R.drawable.ido_like);
				btnLike.setText("赞");
			}
			// The feed's owner is compared as a string with the logged-in id: other people's posts
			// open the report popup (type 1), the user's own posts open the delete popup (type 0).
			String userId  = ""+feed.getUserID();
			if(!userId.equals(LoginManager.getInstance(context).getUserId())){
				btnMore.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						report(feed);
					}
				});
			}else{
				btnMore.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						more(feed);
					}
				});
			}
			

			imgView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Stored before the activity starts and also passed as the serialized "img"
					// extra.
					TimeLineAdapter.current = feed;
					Intent intent = new Intent(context,
							PhotoViewActivity.class);
					Bundle bundle = new Bundle();

					bundle.putSerializable("img", feed);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});
			
			// The count text and the comment button both open comments for this feed the same way.
			tvCommetCount.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					TimeLineAdapter.current = feed;
					Intent intent 	= new Intent(context,CommentActivity.class);
					Bundle bundkle  = new Bundle();
					
					bundkle.putSerializable("img", feed);
					intent.putExtras(bundkle);
					context.startActivity(intent);
				}
			});
			
			
			btnComments.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					TimeLineAdapter.current = feed;
					Intent intent 	= new Intent(context,CommentActivity.class);
					Bundle bundkle  = new Bundle();
					
					bundkle.putSerializable("img", feed);
					intent.putExtras(bundkle);
					context.startActivity(intent);
				}
			});
			
			// Opens the likes list with the feed as "img"; unlike the image and comment taps,
			// current is left unchanged.
			tvLike.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent(context,FavoriteActivity.class);
					Bundle bundle = new Bundle();
					
					
					bundle.putSerializable("img", feed);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});
			
			// The description block is hidden for null or empty text.
			if(feed.getDrawingDesc() == null || feed.getDrawingDesc().equals("")){
				layoutDesc.setVisibility(View.GONE);
			}else{
				layoutDesc.setVisibility(View.VISIBLE);
			}
			
			// With a distance the location icon always shows; without one it shows only for a
			// non-empty drawingLocation.
			if(feed.getDistance() == null){
				
				
				if(feed.getDrawingLocation() != null){
					if(feed.getDrawingLocation().equals("") ){

						imgLoc.setVisibility(View.GONE);
					}else{
						imgLoc.setVisibility(View.VISIBLE);
					}
				}else{
					imgLoc.setVisibility(View.GONE);
				}
			
				
			}else{
				
				imgLoc.setVisibility(View.VISIBLE);
			}
			
		
		}
	

	}
	
	public CountDownVO getCountDownVO() {
		return countDownVO;
	}

	public void setCountDownVO(CountDownVO countDownVO) {
		this.countDownVO = countDownVO;
	}
	
	/**
	 * Built once and reused; head_background serves as both the loading picture and the failure
	 * picture for the header background.
	 */
	private BitmapDisplayConfig initBg() {
		if (bgDisplayConfig == null) {
			bgDisplayConfig = new BitmapDisplayConfig();
			int defaultBg = R.drawable.head_background;
			Drawable defaultImag = context.getResources().getDrawable(defaultBg);
			bgDisplayConfig.setLoadFailedDrawable(defaultImag);
			bgDisplayConfig.setLoadingDrawable(defaultImag);
		}
		return bgDisplayConfig;
	}
	
	
	/**
	 * Binds the header: tapping the avatar goes to toUserIndex, and with no user only the
	 * background view is handed to the activity.
	 */
	public void bindHead(View convertView) {

		ImageView imgAvatar = (ImageView) convertView.findViewById(R.id.img_Avator),
				  imgHeadBg     = (ImageView) convertView.findViewById(R.id.Img_Head_Bg);
		
		imgAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toUserIndex();
			}
		});


		TextView tvUserName = (TextView) convertView.findViewById(R.id.Tv_UserName);
		TextView tvUserPosition = (TextView) convertView.findViewById(R.id.Tv_UserPosition);
		TextView tvSignature    = (TextView) convertView.findViewById(R.id.Tv_Signature);

		if(user != null){

			ProtocolManager.getInstance(context).loadImage(imgHeadBg, user.getBackgroundPic(), initBg());
			ProtocolManager.getInstance(context).loadAvatarImage(imgAvatar, user.getFacePathLarge());
			
			tvUserName.setText(user.getLogname());
			
			// Same identity lookup as the rows, but here the unknown label has no parentheses.
			if (user.getIdentity() >= 0) {
				String identity = DataUtil.getIdentyById((int) user.getIdentity());
				tvUserPosition.setText("("+identity+")");
			}else{
				tvUserPosition.setText("身份不明");
			}

			// Gender 0 and 1 pick an icon left of the position text, and other values add none;
			// setCompoundDrawables draws with the drawable's own bounds, so they are set first.
			if(user.getGender() == 0){
				Drawable sex = context.getResources().getDrawable(R.drawable.sex_male);  
				sex.setBounds(0, 0, sex.getMinimumWidth(), sex.getMinimumHeight());//定义图片的大小
				tvUserPosition.setCompoundDrawables (sex, null, null, null);//设置图位置
			}else if(user.getGender() == 1){
				Drawable sex = context.getResources().getDrawable(R.drawable.sex_female);  
				sex.setBounds(0, 0, sex.getMinimumWidth(), sex.getMinimumHeight());//定义图片的大小
				tvUserPosition.setCompoundDrawables (sex, null, null, null);//设置图位置
			}
			
			String positionText  =tvUserPosition.getText().toString();
			tvUserPosition.setText(positionText);
			
			// The studio is appended after two spaces unless it is "0".
			if(user.getStudio() != null && !user.getStudio().equals("0")){
				tvUserPosition.setText(tvUserPosition.getText().toString()+"  "+user.getStudio());
			}
			if(!TextUtils.isEmpty(user.getDescription())){
				tvSignature.setVisibility(View.VISIBLE);
				tvSignature.setText(user.getDescription());
			}else{
				tvSignature.setVisibility(View.GONE);
			}
			
			View countDownView = convertView.findViewById(R.id.Layout_CountDown);
			TextView tvCNAme   = (TextView) convertView.findViewById(R.id.Tv_Last);
			TextView tvCLable  = (TextView) convertView.findViewById(R.id.Tv_lable);
			TextView tvDay     = (TextView) convertView.findViewById(R.id.Tv_Day);
			// The countdown block is GONE without data, INVISIBLE (keeping its space) when unnamed
			// or when status is not 1, and GONE again once the remaining days reach zero.
			if(countDownVO == null){
				countDownView.setVisibility(View.GONE);
			}else{
				countDownView.setVisibility(View.VISIBLE);
				tvCNAme.setText("倒计时");
				if(!TextUtils.isEmpty(countDownVO.getCountDownName()) && countDownVO.getStatus() == 1){
					tvCLable.setText(countDownVO.getCountDownName());
					if(countDownVO.getEndTime() != null && countDownVO.getCreateTime() != null){
						
						Date curDate =new Date();
						Date endDate   =  DateUtil.stringtoDate(countDownVO.getEndTime(), "yyyy-MM-dd");
						// Days are rounded up, so a difference of 2.3 shows "3天", and one of -0.5
						// becomes -0.0, which counts as <= 0 and hides the block. Only endTime is
						// read, though both times must be present.
						double day =Math.ceil(DataUtil.differ(curDate, endDate));
						tvDay.setText((int)day+"天");
						if(day <= 0){
							countDownView.setVisibility(View.GONE);
						}
					}
				}else{
					countDownView.setVisibility(View.INVISIBLE);
				}
			}
			
		}

		// Runs even with no user, handing the background view to the activity.
		context.setHeadImage(imgHeadBg);

	}
	
	
	/**
	 * A failed lookup or cast is printed and swallowed, leaving the fields after it null.
	 */
	public void bindView(Holder holder,View convertView) {

		try {

			holder.imgView = (ImageView) convertView.findViewById(R.id.Img_Content);
			holder.imgAvatar = (ImageView) convertView.findViewById(R.id.Img_Avatar);
			holder.tvrtitle = (TextView) convertView.findViewById(R.id.Tv_ImgInfo);
			holder.tvLoginName = (TextView) convertView
					.findViewById(R.id.Tv_UserName);
			holder.tvDistance = (TextView) convertView
					.findViewById(R.id.Tv_Distance);
			holder.tvDay = (TextView) convertView
					.findViewById(R.id.Tv_DayBefore);
			holder.tvLike = (TextView) convertView.findViewById(R.id.Tv_Like);
			holder.tvCommetCount = (TextView) convertView
					.findViewById(R.id.Tv_Comment_Count);
			holder.tvPosition = (TextView) convertView
					.findViewById(R.id.Tv_UserPosition);
			holder.tvPhotoName = (TextView) convertView
					.findViewById(R.id.Tv_Photo_Name);
			holder.tvPhotoUser = (TextView) convertView
					.findViewById(R.id.Tv_Photo_User);
			
			holder.btnLike = (Button) convertView.findViewById(R.id.Btn_Like);
			holder.btnComments = (Button) convertView
					.findViewById(R.id.Btn_Commnet);
			holder.btnMore = (Button) convertView.findViewById(R.id.Btn_More);
			holder.photoDescView = convertView.findViewById(R.id.Img_Like_Counter);
			

			holder.imgLoc = (ImageView) convertView.findViewById(R.id.Img_Loc);
			holder.layoutDesc = convertView.findViewById(R.id.Layout_Photo_Desc);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fits a drawing to the screen width less 7dp on each side: scale is the available width
	 * divided by draw1Width, and the height is scale times draw1Height, truncated. Example: if
	 * dip2px(7) gives 21 on a 1080-pixel screen, 1038 / 519 = 2.0, so a drawing 400 pixels tall
	 * gets 800. A zero width makes the float division give Infinity, which the int cast turns into
	 * Integer.MAX_VALUE for a positive height.
	 */
	public int getMeSureHeight(int draw1Width,int draw1Height){
		
		int margin 			= DisplayUtil.dip2px(7)*2;
		float scale			= (float)(DisplayUtil.width-margin)/draw1Width;
		int scaleHeight = (int) (scale*draw1Height);
		LogManager.e("", "scaleHeight------->"+scaleHeight);
		return scaleHeight;
	}
	
	/**
	 * The same available width that getMeSureHeight divides.
	 */
	public int getMeSureWidth(){
		int margin = DisplayUtil.dip2px(7)* 2;
		int scaleWidth    = DisplayUtil.width - margin;
		return scaleWidth;
	}

	/**
	 * Playback is stopped only if this is the feed last picked for sound. The delete request is
	 * sent without a listener, and the row is removed and redrawn at once, whatever the server
	 * answers.
	 */
	public void deleteFeed(HomePageUnitVO feed) {
		if(voiceFeed != null && feed.getDrawingGroupID()==voiceFeed.getDrawingGroupID()){
			MediaPlayerManager.getInstance().stop();
		}
		RequestParams params = LoginManager.getInstance(context)
				.createUserParams();
		params.addBodyParameter("drawingGroupID",
				"" + feed.getDrawingGroupID());
		ProtocolManager.getInstance(context).setRequest(
				ProtocolEnum.URL_DELETE_FEED, null, params);

		datas.remove(feed);
		this.notifyDataSetChanged();

	}

	
	/**
	 * Applies the ratio of screen width to the view's current width to its height; before layout
	 * both sizes are 0, so Infinity times 0 gives NaN and the cast returns 0.
	 */
	public int getScaleHeigh(ImageView imgView) {

		float scale = (float) DisplayUtil.width / imgView.getWidth();

		int height = (int) (imgView.getHeight() * scale);

		return height;

	}
	
	
	public List<HomePageUnitVO> getDatas() {
		return datas;
	}

	/**
	 * Stores the given list itself, so later changes to it show in the adapter; neither this nor
	 * addDatas calls notifyDataSetChanged.
	 */
	public void setDatas(List<HomePageUnitVO> datas) {
		this.datas = datas;
	}
	
	public void addDatas(List<HomePageUnitVO> datas) {
		this.datas.addAll(datas);
	}

	/**
	 * The drawingGroupID of the last row as a string, or null when there are no rows.
	 */
	public String getLastPage() {

		String lastPage = null;
		if (datas != null && datas.size() > 0) {

			HomePageUnitVO feed = datas.get(datas.size() - 1);
			lastPage = ""+feed.getDrawingGroupID();
		}

		return lastPage;

	}

	/**
	 * dispatchMessage first lets the base class deliver the message, then acts on what.
	 */
	@SuppressLint("HandlerLeak")
	class FeedHandler extends Handler {

		public static final int MSG_FINISH = 1;
		public static final int MSG_CHANGE_TIME=2;
		public static final int MSG_FINISH_PRE=3;

		
		@Override
		public void dispatchMessage(Message msg) {

			super.dispatchMessage(msg);
			switch (msg.what) {
			// Normal end: the task was still the latest, so currentVoiceView is its view and goes
			// back to its stopped state.
			case MSG_FINISH:
			 currentVoiceView.stopState();
			 voiceFeed.setPlay(false);
			 break;
			case MSG_CHANGE_TIME:
				
				// arg1 carries the remaining seconds from PlayTask, clamped at 0. If
				// currentVoiceView has been rebound to another post, its tag no longer matches
				// voiceFeed, so the view is stopped and the feed marked not playing.
				Long id = (Long)  currentVoiceView.getTag();
				if(id.equals(voiceFeed.getDrawingGroupID())){
					int time = msg.arg1;
					if(time<0){
						time = 0;
					}
					currentVoiceView.tvTime.setText(""+time);
					currentVoiceView.playState();
				}else{
					currentVoiceView.stopState();
					 voiceFeed.setPlay(false);
				}
				break;
				
			// Sent by a task a newer one replaced; voiceFeed is already the newly picked feed.
			case MSG_FINISH_PRE:
				 if(preVoiceView != null){
					 preVoiceView.stopState();
				 }
				 break;
			}
		}

	}
	
	/**
	 * Clearing playTask at once means a task still playing sees playTask != this at its next check
	 * and ends with MSG_FINISH_PRE, even before the new download finishes.
	 */
	public void play(final String commentPath,final String soundTime) {
		// 下载语音文件
		playTask = null;
		// The new task is stored in playTask as the argument is evaluated, before submit is
		// called, so it cannot start while playTask is still null.
		DataManager.getInstance(context).downLoadVoiceFile(commentPath,
				new DownLoadVoiceListener() {

					@Override
					public void onDownLoadOk(String voiceCachePath) {
						// 播放语音文件
						TaskManager.getInstance().submit(
										playTask = new PlayTask(Task.TASK_PRIORITY_LOW,
												voiceCachePath, soundTime));
					}
				});
	}

	
	/**
	 * Plays one downloaded sound and ticks once a second for soundTime seconds, reporting each
	 * step to FeedHandler.
	 */
	public class PlayTask extends Task {

		private String commentPath;
		private String soundTime;

		public PlayTask(int priority, String commentPath, String soundTime) {
			super(priority);
			this.commentPath = commentPath;
			this.soundTime = soundTime;
		}

		@Override
		protected void doTask() {

			// An empty path sends no message at all.
			if (!TextUtils.isEmpty(commentPath)) {
				try {
					// shouldPlay starts as whatever playSound returns, so a failed start ends the
					// loop on its first pass with MSG_FINISH; a task that a newer one replaced ends
					// with MSG_FINISH_PRE.
					shouldPlay = MediaPlayerManager.getInstance().playSound(commentPath,context);
					// Example: soundTime "3" sends 3, 2 and 1 a second apart, then a finishing
					// message after the third sleep; a count of 0 skips the loop and finishes at
					// once.
					int count = NumberUtil.strToInt(soundTime);
					for (int i = 0; i < count; i++) {
						if(!shouldPlay || playTask != this){
							
							Message msg = new Message();
							msg.what = playTask == this ? FeedHandler.MSG_FINISH : FeedHandler.MSG_FINISH_PRE;
							uiHandler.sendMessage(msg);
							return;
						}
						
						try {
							Message msg = new Message();
							msg.what = FeedHandler.MSG_CHANGE_TIME;
							msg.arg1 = count - i;
							uiHandler.sendMessage(msg);
							Thread.sleep(1000);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					Message msg2 = new Message();
					msg2.what = playTask == this ? FeedHandler.MSG_FINISH : FeedHandler.MSG_FINISH_PRE;
					uiHandler.sendMessage(msg2);
				} catch (Exception e) {
					Message msg2 = new Message();
					msg2.what = FeedHandler.MSG_FINISH;
					uiHandler.sendMessage(msg2);
				}
				
			}

		}
	}
	
	
	private void showPopupWindow(final int type,final HomePageUnitVO feed) {
		// The window and its listeners are built only here, bound to this call's type (1 reports,
		// 0 deletes) and feed; a window that the back key or an outside touch closed is built again.
		if (popupWindow == null || !popupWindow.isShowing()) {
			View view = LayoutInflater.from(context).inflate(R.layout.popupwindow_feed, null);
			popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			// PopupWindow needs a background for outside touches and the back key to dismiss it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			// The window fills the screen; a tap on its backdrop closes it, pop_1 runs the action
			// for type, and pop_2 only closes.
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
					if(type == 1){
						turnToImage(feed, ReportActivity.class);
					}else if(type == 0){
						deleteFeed(feed);
					}
					dismissPopupWindow();
				}
			});
			view.findViewById(R.id.pop_2).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissPopupWindow();
				}
			});
			
			if(type == 1){
				textView.setText("举报");
			}else if(type == 0){
				textView.setText("删除");
			}
		}

		// A window that is already showing is left as is, keeping the type and feed it was built
		// with.
		if (!popupWindow.isShowing()) {
			popupWindow.setAnimationStyle(R.style.AnimationPreview);
			popupWindow.showAtLocation(listView, Gravity.BOTTOM, 0, 0);
		}
	}

	/**
	 * Forgets the window whether or not it was showing, so the next showPopupWindow builds a fresh
	 * one.
	 */
	private void dismissPopupWindow() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		} 
		popupWindow = null;
	}

	/**
	 * Starts dest with the feed serialized as "img"; a null feed does nothing.
	 */
	private void turnToImage(HomePageUnitVO feed,Class<?> dest) {

		if (feed != null) {

			Intent intent = new Intent(context, dest);
			Bundle bundle = new Bundle();

			bundle.putSerializable("img", feed);

			intent.putExtras(bundle);

			context.startActivity(intent);
		}
	}
	
	/**
	 * Type 0: the popup offers deletion, used for the user's own posts.
	 */
	private void more(HomePageUnitVO feed){
		if(feed != null){
			showPopupWindow(0, feed);
		}
	}
	
	/**
	 * Type 1: the popup offers a report, used for other people's posts.
	 */
	private void report(HomePageUnitVO feed){
		if(feed != null){
			showPopupWindow(1, feed);
		}
	}

	public interface onImqageClick {
		public void onclick();
	}

}
