/*
 * Binds a list of feed entries to list rows, each showing a picture, its author, distance and
 * place, like and comment counts, and an optional voice clip. Each recycled row keeps a ViewHolder
 * whose reset rebinds one entry by position. It wires listeners that open other screens, toggle
 * likes through ProtocolManager requests, or open a report or delete popup. For voice, a tap
 * records the picked feed and its view, and play downloads the clip through DataManager and
 * submits a PlayTask to TaskManager. That task starts MediaPlayerManager and counts seconds down
 * by posting to FeedHandler, while taps clear shouldPlay and playTask so an older task's loop ends
 * at its next check.
 */
package com.sollanor.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.sollanor.protocol.ProtocolEnum;
import com.sollanor.protocol.ProtocolManager;
import com.sollanor.tools.DataUtil;
import com.sollanor.tools.DateFormatTool;
import com.sollanor.tools.DisplayUtil;
import com.sollanor.tools.NumberUtil;
import com.sollanor.tools.Utils;
import com.sollanor.ui.activity.CircleActivity;
import com.sollanor.ui.activity.CommentActivity;
import com.sollanor.ui.activity.FavoriteActivity;
import com.sollanor.ui.activity.PhotoViewActivity;
import com.sollanor.ui.activity.ProfileActivity;
import com.sollanor.ui.activity.ReportActivity;
import com.sollanor.ui.entity.HomePageUnitVO;
import com.sollanor.ui.entity.ResponseMessage;
import com.sollanor.ui.manager.LoginManager;
import com.sollanor.ui.manager.MediaPlayerManager;
import com.sollanor.ui.widget.VPullListView;
import com.sollanor.ui.widget.VoiceViewPic;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * FeedHandler is a non-static inner Handler holding this adapter, and the annotation silences that
 * lint check.
 */
@SuppressLint("HandlerLeak")
public class FeedAdapter extends BaseAdapter {
    private Context context;
    /**
     * Backs every row, and reset reads it by position; setDatas replaces it, addDatas appends to
     * it, and deleteFeed removes from it.
     */
    private List<HomePageUnitVO> datas;
    /**
     * Null whenever no menu is built, because dismissPopupWindow always clears it; showPopupWindow
     * rebuilds it as needed.
     */
    private PopupWindow popupWindow;
    /**
     * Used only as the anchor when the popup menu is shown at the bottom of the screen.
     */
    private VPullListView listView;
    private FeedHandler uiHandler;
    /**
     * The voice view of the row tapped last; FeedHandler updates its countdown and icon. Because
     * rows are recycled, this view may later show another feed, which MSG_CHANGE_TIME detects
     * through the view's tag.
     */
    private VoiceViewPic currentVoiceView;
    /**
     * The voice view that was current before the last tap, reset to its stopped icon by
     * MSG_FINISH_PRE.
     */
    private VoiceViewPic preVoiceView;
    /**
     * The feed last picked for playback, kept apart from any view so it survives recycling; reset
     * uses it to pick the sound time a row shows.
     */
    private HomePageUnitVO voiceFeed;
    /**
     * Set from playSound's result when a PlayTask starts and cleared by voice taps; the PlayTask
     * loop reads it once per second and ends when it is false.
     */
    public boolean shouldPlay;
    /**
     * The task of the feed last picked, null from the tap until its sound is ready; a task that is
     * no longer this one leaves its loop at its next check.
     */
    private volatile PlayTask playTask;

    /**
     * Shared by all adapters; set to the feed whose photo, description or comment count was tapped
     * just before the matching screen opens.
     */
    public static HomePageUnitVO current;
    /**
     * The handler is created here, so it runs its messages on the looper of the thread that builds
     * the adapter. The list starts empty, so getCount returns 0 until data is set.
     */
    public FeedAdapter(Context context,VPullListView listView) {
        this.context = context;
        uiHandler = new FeedHandler();
        datas = new ArrayList<>();
        this.listView = listView;
    }

    @Override
    public int getCount() {
        // A null list, which setDatas can store, counts as empty.
        if (datas != null && !datas.isEmpty()) {
            return datas.size();
        }
        return 0;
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
     * Opens ProfileActivity for the feed's author and does nothing for a null feed.
     */
    public void toUserIndex(HomePageUnitVO feed){
        if (feed != null) {
            Intent intent = new Intent(context, ProfileActivity.class);
            // The user id is cast to int, so ProfileActivity reads the extra as an int.
            int id = (int) feed.getUserID();
            intent.putExtra("viewUserID", id);
            intent.putExtra("from_which_activity", CircleActivity.class.getSimpleName());
            context.startActivity(intent);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_feed_item, null);
            holder = new ViewHolder();
            holder.imgView = (ImageView) convertView.findViewById(R.id.Img_Content);
            holder.imgAvatar =(ImageView) convertView.findViewById(R.id.Img_Avatar);
            holder.tvrtitle =(TextView) convertView.findViewById(R.id.Tv_ImgInfo);
            holder.tvLoginName =(TextView) convertView.findViewById(R.id.Tv_UserName);
            holder.tvDistance =(TextView) convertView.findViewById(R.id.Tv_Distance);
            holder.tvDay =(TextView) convertView.findViewById(R.id.Tv_DayBefore);
            holder.tvLike =(TextView) convertView.findViewById(R.id.Tv_Like);
            holder.tvCommetCount =(TextView) convertView.findViewById(R.id.Tv_Comment_Count);
            holder.tvPosition =(TextView) convertView.findViewById(R.id.Tv_UserPosition);
            holder.tvPhotoName =(TextView) convertView.findViewById(R.id.Tv_Photo_Name);
            holder.tvPhotoUser =(TextView) convertView.findViewById(R.id.Tv_Photo_User);
            holder.btnLike =(Button) convertView.findViewById(R.id.Btn_Like);
            holder.btnComments =(Button) convertView.findViewById(R.id.Btn_Commnet);
            holder.imgDistance =(ImageView) convertView.findViewById(R.id.Img_Loc);
            holder.btnMore =(Button) convertView.findViewById(R.id.Btn_More);
            holder.layoutDesc =convertView.findViewById(R.id.Layout_Photo_Desc);
            holder.voiceViewPic = (VoiceViewPic)convertView.findViewById(R.id.VoiceViewPic) ;
            holder.voiceLayout = (RelativeLayout) convertView.findViewById(R.id.voice_layout) ;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Runs on every call because a recycled row still shows the previous entry's text,
        // visibility and listeners until reset overwrites them.
        holder.reset(position);
        return convertView;
    }
    /**
     * Non-static, so its listeners can reach the adapter's list, voice state, handler and popup
     * methods directly.
     */
    class ViewHolder {
        public ImageView imgView;
        public View photoDescView;
        public ImageView imgAvatar;
        public TextView tvrtitle;
        public TextView tvLoginName;
        public TextView tvDistance;
        public TextView tvDay;
        public TextView tvLike;
        public TextView tvCommetCount;
        public TextView tvPosition;
        public TextView tvPhotoName;
        public TextView tvPhotoUser;
        public Button btnLike;
        public Button btnComments;
        public ImageView imgDistance;
        public Button btnMore;
        public View layoutDesc;
        public VoiceViewPic voiceViewPic;
        public RelativeLayout voiceLayout;

        /**
         * Rebinds every view for the entry at position: picture size, voice control, like button,
         * author, time, distance and place, title, description, identity, comment count and the
         * click targets.
         */
        public void reset(final int position) {
            final HomePageUnitVO feed = datas.get(position);
            // Size strings are parsed with NumberUtil before DisplayUtil scales them.
            int h = NumberUtil.strToInt(feed.getDrawing1Height());
            int w = NumberUtil.strToInt(feed.getDrawing1Width());

            // The returned Point gives the on-screen width and height of the picture.
            Point point = DisplayUtil.getPicWidthAndHeight(7,w,h);

            // The picture gets exactly that size, and CENTER_CROP fills it without distorting the
            // image.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(point.x,
                    point.y);
            imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imgView.setLayoutParams(lp);

            Resources resources = context.getResources();
            int marginH = (int) resources
                    .getDimension(R.dimen.voice_margin_bottom);
            // The voice layout is as wide as the picture and taller by the voice_margin_bottom
            // dimension, leaving room for the voice control under the picture.
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(point.x,
                    point.y+marginH);
            voiceLayout.setLayoutParams(lp2);
            final String soundDetailPath = feed.getSoundDetailPath();
            final int soundTime = feed.getSoundTime();

            // The voice control shows only when there is a clip path and a positive length;
            // otherwise it is hidden.
            if (!TextUtils.isEmpty(soundDetailPath)&&soundTime>0){
                voiceViewPic.setVisibility(View.VISIBLE);
                // FeedHandler casts this tag to Long and compares it with voiceFeed's id, so this
                // tag tells whether a recycled view still shows the feed being played.
                voiceViewPic.setTag(feed.getDrawingGroupID());
                // The row of the picked feed shows voiceFeed's sound time; any other row shows its
                // own length.
                if (null!=voiceFeed && feed.getDrawingGroupID() == voiceFeed.getDrawingGroupID()) {
                    voiceViewPic.setSoundTime("" +voiceFeed.getSoundTime());
                }else {
                    voiceViewPic.setSoundTime("" +soundTime);
                }
                // Handles a voice tap. Example: A plays and B is tapped; A's id differs from B's,
                // so nothing is stopped directly. A is cleared, B is marked playing, A's view
                // becomes preVoiceView, and play starts B, whose new task makes A's task send
                // MSG_FINISH_PRE.
                voiceViewPic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the feed that is playing stops both its flag and the player and
                        // starts nothing new.
                        if(null!=voiceFeed && feed.isPlay()){//当前条目为正在播放的
                            shouldPlay = false;
                            //当前条目改为停止
                            voiceFeed.setPlay(false);
                            //数据改为停止
                            feed.setPlay(false);
                            MediaPlayerManager.getInstance().stop();
                        }else {//变化时
                            // With no earlier pick, the tapped feed becomes voiceFeed, so the
                            // steps below run with voiceFeed never null.
                            if (voiceFeed ==null ) {
                                voiceFeed =feed;
                            }else {
                                // The same feed tapped while its flag is off still has the player
                                // stopped before it starts again.
                                if (feed.getDrawingGroupID() == voiceFeed.getDrawingGroupID()) {
                                    shouldPlay = false;
                                    //当前条目改为停止
                                    voiceFeed.setPlay(false);
                                    MediaPlayerManager.getInstance().stop();
                                }
                            }

                            // Clearing shouldPlay makes any running PlayTask leave its loop at its
                            // next one-second check.
                            if (voiceFeed != null) {//正在播放的是
                                shouldPlay = false;
                                //当前条目改为停止
                                voiceFeed.setPlay(false);
                            }

                            //当前选中的条目
                            feed.setPlay(true);

                            //改变voiceFeed
                            voiceFeed = feed;
                            // The old current view becomes preVoiceView so MSG_FINISH_PRE can
                            // reset its icon once the older task ends.
                            preVoiceView = currentVoiceView;
                            currentVoiceView = voiceViewPic;
                            currentVoiceView.setSoundTime(""+soundTime);

                            //执行播放操作
                            play(soundDetailPath, "" + soundTime);

                        }
                        // Rebinding the visible rows makes each play or stop icon follow its
                        // feed's isPlay flag.
                        notifyDataSetChanged();
                    }
                });
            }else {
                voiceViewPic.setVisibility(View.GONE);
            }

            // The icon comes from the feed's own flag, not from the view, so a recycled view shows
            // the right state for the feed it now binds.
            if (feed.isPlay()){
                voiceViewPic.playState();
            }else {
                voiceViewPic.stopState();
            }


            ProtocolManager.getInstance(context).loadImage(imgView, feed.getDrawing1());
            // Toggles the like with the row changed at once, before the server answers.
            btnLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button stays unclickable while a request is in flight, and every result
                    // path turns it back on.
                    btnLike.setClickable(false);
                    if (!Utils.isConnect(context)) {
                        Toast.makeText(context, "当前网络不给力~", Toast.LENGTH_SHORT).show();
                        btnLike.setClickable(true);
                    } else {
                        // A flag of 0 means not liked yet, so this tap likes; any other value
                        // unlikes below.
                        if (NumberUtil.strToInt(feed.getIsLike()) == 0) {
                            feed.setIsLike("1");
                            btnLike.setText("赞了");
                            btnLike.setTextColor(Color.parseColor("#ffffff"));
                            btnLike.setBackgroundResource(R.drawable.ido_liked);
                            btnLike.setPadding(btnLike.getPaddingLeft(), btnLike.getPaddingTop(),
                                    DisplayUtil.dip2px(10), btnLike.getPaddingBottom());


                            // The request body starts from LoginManager's user params, with the
                            // feed's id added.
                            RequestParams params = LoginManager.getInstance(context).createUserParams();
                            params.addBodyParameter("drawingGroupID", "" + feed.getDrawingGroupID());
                            ProtocolManager.getInstance(context).setRequest(ProtocolEnum.URL_HOME_LIKE,
                                    new ProtocolManager.RequestListener() {
                                        @Override
                                        public void onRequestSucess(ResponseMessage responseMessage) {
                                            btnLike.setClickable(true);
                                            // A result code of 1 counts as success, and the result
                                            // map carries the id of the new like.
                                            if (responseMessage.getResultCode() == 1) {
                                                if (responseMessage.getResultMap()!=null){


                                                    btnLike.setBackgroundResource(R.drawable.ido_liked);
                                                    // The stored like id is what a later unlike sends as
                                                    // delLikeID.
                                                    feed.setLikeID(Long.parseLong(responseMessage.getResultMap().getLikedID()));
                                                    // The count string goes up by one, so "5" becomes
                                                    // "6".
                                                    int count = NumberUtil.strToInt(feed.getLikeCount().toString());
                                                    feed.setLikeCount(""+(count + 1));
                                                    notifyDataSetChanged();

                                                    //数据置为1
                                                    feed.setIsLike("1");
                                                    btnLike.setCompoundDrawables(context.getResources().getDrawable(R.drawable.ido_like_press), null, null, null);
                                                    btnLike.setBackgroundResource(R.drawable.ido_liked_bg);

                                                }

                                            } else {
                                                // Refused: the row shows the feed as not liked again.
                                                feed.setIsLike("0");
                                                notifyDataSetChanged();
                                            }
                                        }

                                        @Override
                                        public void onRequestFiled(String errorMsg) {
                                            btnLike.setClickable(true);
                                        }
                                    }, params);
                        } else {

                            // Unlike path, styled back to the not-liked look before the request is
                            // sent.
                            feed.setIsLike("0");
                            btnLike.setText("赞");
                            btnLike.setBackgroundResource(R.drawable.ido_like);
                            btnLike.setTextColor(Color.parseColor("#999999"));
                            btnLike.setPadding(btnLike.getPaddingLeft(), btnLike.getPaddingTop(),
                                    DisplayUtil.dip2px(15), btnLike.getPaddingBottom());


                            //取消点赞

                            RequestParams params = LoginManager.getInstance(context).createUserParams();
                            // Sends the like id saved by an earlier like or taken from the feed
                            // data.
                            params.addBodyParameter("delLikeID", "" + feed.getLikeID());
                            ProtocolManager.getInstance(context).setRequest(ProtocolEnum.URL_HOME_DELETE_LIKE,
                                    new ProtocolManager.RequestListener() {
                                        @Override
                                        public void onRequestSucess(ResponseMessage responseMessage) {
                                            btnLike.setClickable(true);
                                            if (responseMessage.getResultCode() == 1) {
                                                btnLike.setBackgroundResource(R.drawable.ido_like);
                                                int count = NumberUtil.strToInt(feed.getLikeCount()
                                                        .toString());
                                                // The count never goes below zero: "0" stays "0"
                                                // instead of becoming "-1".
                                                feed.setLikeCount(""+(count-1<0?0:count-1));
                                                feed.setIsLike("0");
                                                notifyDataSetChanged();

                                                btnLike.setCompoundDrawables(context.getResources().getDrawable(R.drawable.ido_like_unpress), null, null, null);
                                                btnLike.setBackgroundResource(R.drawable.ido_like_bg);
                                            }
                                        }

                                        @Override
                                        public void onRequestFiled(String errorMsg) {
                                            btnLike.setClickable(true);
                                        }
                                    }, params);
                        }
                    }
                }
            });//点赞
            // Avatar, name and time are set only when present; the time prefers the interval text
            // over the formatted creation time.
            if (feed.getFacePath() != null)
                ProtocolManager.getInstance(context).loadAvatarImage(imgAvatar, feed.getFacePath());
            if (feed.getLoginName() != null)
                tvLoginName.setText(feed.getLoginName() + " ");
            if (feed.getIntervalStr() != null)
                tvDay.setText(feed.getIntervalStr());
            else if (feed.getCreateTime() != null)
                tvDay.setText(""+DateFormatTool.dateTime2SimpleDate(feed.getCreateTime()));

                // Builds the distance line from distance, place and studio. Example: distance
                // "3.2", location "Park", studio "0" gives "3.2KM Park ", because a studio of "0"
                // counts as none.
                if (feed.getDistance() != null) {
                    imgDistance.setVisibility(View.VISIBLE);
                    tvDistance.setText(feed.getDistance()
                            + "KM ");
                } else {
                    tvDistance.setText("");
                    imgDistance.setVisibility(View.GONE);
                }
                if (feed.getLocation() != null)
                    tvDistance.setText(tvDistance.getText().toString()
                            + feed.getLocation());
                // Sets the final pin icon state: shown when there is a distance, or otherwise only
                // when drawingLocation is a non-empty string.
                if (feed.getDistance() == null) {
                    if (feed.getDrawingLocation() != null) {
                        if (feed.getDrawingLocation().equals(""))
                            imgDistance.setVisibility(View.GONE);
                        else
                            imgDistance.setVisibility(View.VISIBLE);
                    } else {
                        imgDistance.setVisibility(View.GONE);
                    }
                } else {
                    imgDistance.setVisibility(View.VISIBLE);
                }
                // A studio of "0" or null adds nothing but the separating space.
                String studio = "";
                if (feed.getStudio() != null)
                    if (feed.getStudio().equals("0")) {
                        studio = "";
                    } else {
                        studio = feed.getStudio();
                    }
            tvDistance.setText(tvDistance.getText().toString() + " " + studio);
            if (feed.getLikeCount() != null)
                tvLike.setText(feed.getLikeCount() + "人称赞");
            // The title is two DataUtil labels looked up from the drawing type and last-time ids,
            // shown as "(" + time + type + ")".
            if (feed.getLastTime() != null) {
                int typeId = NumberUtil.strToInt(feed.getDrawingType().toString());
                String type = DataUtil.getDrawingById(typeId);
                int timeId = NumberUtil.strToInt(feed.getLastTime().toString());
                String time = DataUtil.getDrawingTime(timeId);
                tvrtitle.setText("(" + time + type + ")");
            }
            //填充标题
            if (feed.getDrawingDesc() != null && !feed.getDrawingDesc().equals("")) {

                tvPhotoName.setText(feed.getDrawingDesc());
                tvPhotoUser.setText(
                        feed.getLoginName());
                layoutDesc.setVisibility(View.VISIBLE);
            } else {
                layoutDesc.setVisibility(View.GONE);
            }

            //填充身份
            if (feed.getIdentity()>=0) {
                int identityId = (int) feed.getIdentity();
                String identity = DataUtil.getIdentyById(identityId);
                tvPosition.setText("(" + identity + ")");
            }else {
                tvPosition.setText("(身份不明)");
            }
            //填充评论数目
            if (feed.getCommentCount() != null)
                tvCommetCount.setText("查看所有" + feed.getCommentCount()+"条回答");
            //填充是否赞过
            if (NumberUtil.strToInt(feed.getIsLike()) != 0) {
                btnLike.setBackgroundResource(R.drawable.ido_liked);
                btnLike.setText("赞了");
                btnLike.setTextColor(Color.parseColor("#ffffff"));
                btnLike.setPadding(btnLike.getPaddingLeft(), btnLike.getPaddingTop(),
                        DisplayUtil.dip2px(10), btnLike.getPaddingBottom());
            } else {
                btnLike.setTextColor(Color.parseColor("#999999"));
                btnLike.setPadding(btnLike.getPaddingLeft(), btnLike.getPaddingTop(),
                        DisplayUtil.dip2px(15), btnLike.getPaddingBottom());
               btnLike.setBackgroundResource(R.drawable.ido_like);
                btnLike.setText("赞");
            }
            //更多按钮

            String userId = ""+feed.getUserID();
            // The ids are compared as strings: an entry by the logged-in user gets the delete menu
            // (type 0), and any other entry gets the report menu (type 1).
            if (!userId.equals(LoginManager
                    .getInstance(context).getUserId())) {
                btnMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        report(feed);
                    }
                });
            }else {

                btnMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        more(feed);
                    }
                });
            }

            //绑定事件
            imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on an entry with no picture path does nothing.
                    if (TextUtils.isEmpty(feed.getDrawing1())) {
                        return;
                    }
                    Intent intent = new Intent(context, PhotoViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("img", feed);
                    intent.putExtras(bundle);
                    Log.e("debug", "" + feed.getDrawingGroupID());
                    // current is set before the screen starts, so it is in place when
                    // PhotoViewActivity opens.
                    current = feed;
                    context.startActivity(intent);
                }
            });
            //跳入评论
            tvCommetCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    current = feed;
                    Intent intent = new Intent(context, CommentActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("img", feed);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
            //跳入评论
            btnComments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    current = feed;
                    Intent intent = new Intent(context, CommentActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("img", feed);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
            //跳入点赞
            tvLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, FavoriteActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("img", feed);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });

            // Any exception while attaching these last listeners is printed and does not stop the
            // row from binding.
            try {
                //头像点击查看主页
                imgAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toUserIndex(feed);
                    }
                });
                tvLoginName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toUserIndex(feed);
                    }
                });

                //在页面点击描述信息的时候跳到评论界面
                layoutDesc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        current = feed;
                        Intent intent = new Intent(context, CommentActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("img", feed);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }




    /**
     * Stops the player when the deleted feed is the picked voice feed. It sends the delete request
     * with no listener, then drops the entry from the list at once without waiting for a reply.
     */
    public void deleteFeed(HomePageUnitVO feed) {
        if (voiceFeed!=null&&feed.getDrawingGroupID()==voiceFeed.getDrawingGroupID()){
            MediaPlayerManager.getInstance().stop();
        }
        RequestParams params =
                LoginManager.getInstance(context).createUserParams();
        params.addBodyParameter("drawingGroupID", "" + feed.getDrawingGroupID());
        ProtocolManager.getInstance(context).setRequest(ProtocolEnum.URL_DELETE_FEED,
                null, params);
        datas.remove(feed);
        notifyDataSetChanged();
    }

    /**
     * Only replaces the reference; the list shows the new data after the caller calls
     * notifyDataSetChanged.
     */
    public void setDatas(List<HomePageUnitVO> datas) {
        this.datas = datas;
    }

    /**
     * Appends to the current list without notifying, so the caller refreshes the view.
     */
    public void addDatas(List<HomePageUnitVO> datas) {
        this.datas.addAll(datas);
    }

    /**
     * Returns the last entry's drawingGroupID as a string, or null when the list is empty or null.
     */
    public String getLastPage() {
        String lastPage = null;
        if (datas != null && datas.size() > 0) {
            HomePageUnitVO feed = datas.get(datas.size() - 1);
            lastPage = feed.getDrawingGroupID() + "";
        }
        return lastPage;
    }

    /**
     * Runs messages from PlayTask on this handler's looper thread, so the voice views are changed
     * on that thread. The super call leaves handleMessage's default behaviour in place before the
     * switch.
     */
    class FeedHandler extends Handler{
        public static final int MSG_FINISH = 1;
        public static final int MSG_CHANGE_TIME = 2;
        public static final int MSG_FINISH_PRE = 3;
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what){
                // Sent when a task that is still current ends, fails or is stopped: its view shows
                // stopped and the picked feed is no longer playing.
                case MSG_FINISH:
                    currentVoiceView.stopState();
                    voiceFeed.setPlay(false);
                    break;
                // arg1 holds the seconds left; for a sound time of 5 the task sends 5, 4, 3, 2, 1.
                case MSG_CHANGE_TIME:
                    Long tag= (Long) currentVoiceView.getTag();
                    // A matching tag means the view still shows the playing feed, so the countdown
                    // and play icon are shown there.
                    if (tag.equals(voiceFeed.getDrawingGroupID())){
                        int soundTime = msg.arg1;
                        // A negative count shows 0.
                        if (soundTime<0){
                            soundTime = 0;
                        }
                        currentVoiceView.tvTime.setText(""+soundTime);
                        currentVoiceView.playState();
                    }else {
                        //更改位置
                        currentVoiceView.stopState();
                        voiceFeed.setPlay(false);
                    }
                    break;
                // Sent when a newer task took over mid-countdown, so the previously tapped view
                // goes back to its stopped icon; voiceFeed is already the newly picked feed.
                case MSG_FINISH_PRE:
                    if (preVoiceView!=null){
                        preVoiceView.stopState();
                    }
                default:break;
            }
        }
    }
    /**
     * Clearing playTask first makes any running task see it has been replaced, before the download
     * finishes. The new task becomes playTask in the same step that submits it, once the file is
     * ready in the cache.
     */
    public void play(String commentPath,final String soundTime) {

        playTask = null;
        DataManager.getInstance(context).downLoadVoiceFile(commentPath, new DataManager.DownLoadVoiceListener() {
            @Override
            public void onDownLoadOk(String voiceCachePath) {
                TaskManager.getInstance().submit(playTask = new PlayTask(Task.TASK_PRIORITY_LOW,voiceCachePath,soundTime));
            }
        });
    }

    /**
     * 弹出举报/删除菜单
     * @param type 1 举报，0 删除
     */

    private void showPopupWindow(final int type,final HomePageUnitVO feed) {
        // The window is built unless it is showing: one that the back key or an outside touch
        // closed is built again, so each opening has the current type and feed in its listeners.
        if (popupWindow == null || !popupWindow.isShowing()) {
            View view = LayoutInflater.from(context).inflate(R.layout.popupwindow_feed,
                    null);

            // The window fills the screen, and a tap anywhere on its view outside the two buttons
            // closes it.
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            // A background drawable is set because PopupWindow needs one on older Android for
            // outside touches and the back key to close it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissPopupWindow();
                }
            });
            // The first item reports or deletes depending on type, and the menu closes either way.
            TextView tv = (TextView) view.findViewById(R.id.pop_1);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (type == 1) {
                        turnToImage(feed, ReportActivity.class);
                    }else if (type==0){
                        deleteFeed(feed);
                    }
                    dismissPopupWindow();
                }
            });
            // The second item only closes the menu.
            view.findViewById(R.id.pop_2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissPopupWindow();
                }
            });
            if (type == 1) {
                tv.setText("举报");
            }else if (type==0){
                tv.setText("删除");
            }
        }
        // Shown at the bottom of the list's window with the preview animation; a window already
        // showing is left as it is.
        if (!popupWindow.isShowing()) {
            popupWindow.setAnimationStyle(R.style.AnimationPreview);
            popupWindow.showAtLocation(listView, Gravity.BOTTOM,0,0);
        }
    }

    /**
     * Always drops the window, so the next showPopupWindow builds one with fresh listeners.
     */
    private void dismissPopupWindow() {
        if (popupWindow!=null&&popupWindow.isShowing()){
            popupWindow.dismiss();
        }
        popupWindow = null;
    }

    /**
     * Opens dest with the feed under the same "img" extra key the other screens use, and does
     * nothing for a null feed.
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
     * The menu for the user's own entry, which offers delete.
     */
    private void more(HomePageUnitVO feed) {
        if (feed != null) {
            showPopupWindow(0,feed);
        }
    }

    /**
     * The menu for another user's entry, which offers report.
     */
    private void report(HomePageUnitVO feed) {
        if (feed != null) {
            showPopupWindow(1,feed);
        }
    }

    /**
     * Plays one downloaded clip and drives the countdown shown in its row from the task's own
     * thread.
     */
    public class PlayTask extends Task{
        private String commentPath;
        private String soundTime;

        public PlayTask(int priority, String commentPath,String soundTime) {
            super(priority);
            this.commentPath = commentPath ;
            this.soundTime = soundTime;
        }

        @Override
        protected void doTask() {
            // An empty cache path starts nothing and sends no message.
            if (!TextUtils.isEmpty(commentPath)) {
                try {
                    // If playSound returns false, the first check sends MSG_FINISH and the task
                    // ends; a task that a newer one replaced sends MSG_FINISH_PRE instead.
                    shouldPlay = MediaPlayerManager.getInstance().playSound(commentPath,context);
                    // count is the clip length in seconds. Example: "3" sends 3, 2 and 1 about a
                    // second apart, then, after the last sleep, MSG_FINISH if this task is still
                    // current.
                    int count = NumberUtil.strToInt(soundTime);
                    for (int i = 0; i < count; i++) {
                        // Both checks run every second, so a tap that clears shouldPlay or a newer
                        // play call that replaces playTask ends this loop within about a second.
                        if (shouldPlay && playTask == this) {
                            Message msg = new Message();
                            msg.what = FeedHandler.MSG_CHANGE_TIME;
                            msg.arg1 = count-i;
                            uiHandler.sendMessage(msg);
                            Thread.sleep(1000);
                        }else {
                            Message msg = new Message();
                            // Only the current task may stop the current view; a replaced task
                            // resets the previous view instead.
                            msg.what = playTask == this ? FeedHandler.MSG_FINISH : FeedHandler.MSG_FINISH_PRE;
                            uiHandler.sendMessage(msg);
                            return;
                        }
                    }
                    Message msg = new Message();
                    msg.what = playTask == this ? FeedHandler.MSG_FINISH : FeedHandler.MSG_FINISH_PRE;
                    uiHandler.sendMessage(msg);
                } catch (Exception e) {
                    Message msg = new Message();
                    msg.what = FeedHandler.MSG_FINISH;
                    uiHandler.sendMessage(msg);
                }
            }
        }
    }
}
