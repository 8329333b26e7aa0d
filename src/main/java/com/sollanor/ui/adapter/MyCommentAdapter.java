/*
 * Turns a list of NotificationVO entries into message rows and plays voice comments from them.
 * getView inflates or recycles a row, and ViewHolder.reset then picks its texts, images and click
 * targets from the notification type and media fields. A click on a row's VoiceView records that
 * comment in voiceComemnt and calls play, which downloads the sound and submits a PlayTask. The
 * task counts the seconds down and posts messages that UiHandler applies to currentVoiceView.
 * voiceComemnt, currentVoiceView and shouldPlay are the state these parts share, and setComments
 * must be called before add or getLast.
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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnoto.task.Task;
import com.belnoto.task.TaskManager;
import com.sollanor.R;
import com.sollanor.datacache.DataManager;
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
 * 我的评论
 */
@SuppressLint("HandlerLeak")
public class MyCommentAdapter extends BaseAdapter
{
    private Context context;
    private List<NotificationVO> comments;
    /**
     * Cleared by voice clicks that stop or switch playback and set from playSound's result in
     * PlayTask. PlayTask reads it on each second of the countdown so it can end early.
     */
    public boolean shouldPlay;
    private UiHandler uiHandler;

    /** 消息，结束 */
    private static final int MSG_FINISH = 1;
    /** 消息，改变时间 */
    private static final int MSG_CHANGE_TIME = 2;

    /**
     * The VoiceView that UiHandler updates. reset repoints it whenever a recycled view is rebound
     * to the playing comment's row.
     */
    private VoiceView currentVoiceView;

    /**
     * The comment picked most recently for playback, or null before any voice click. Rows are
     * matched to it by comment ID, and handler messages by object identity.
     */
    private CommentVO voiceComemnt;
    public EditText etComment;

    /** 评论对象 */
    public CommentVO commentVO;

    public MyCommentAdapter(Context context)
    {
        this.context = context;
        // A Handler built with no Looper argument binds to the constructing thread's looper, so
        // the adapter has to be created on a thread that has one, such as the main thread.
        uiHandler = new UiHandler();
    }

    @Override
    public int getCount() {
        return comments != null && !comments.isEmpty() ? comments.size() : 0;
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    /**
     * Opens ProfileActivity for the sender, passing the user ID converted through its string form
     * and CircleActivity's simple name as the origin. A null notification does nothing.
     */
    public void toUserIndex(NotificationVO notify) {
        if (notify != null) {

            Intent intent = new Intent(context, ProfileActivity.class);
            int userId = NumberUtil.strToInt(notify.getUserID()+"");
            intent.putExtra("viewUserID", userId);
            intent.putExtra("from_which_activity", CircleActivity.class.getSimpleName());
            context.startActivity(intent);
        }
    }

    /**
     * Only a missing view is inflated and has its views cached in a ViewHolder tag. Every row is
     * then fully rebound by reset, because a recycled view still carries the previous row's texts,
     * visibility and listeners.
     */
    @Override
    public View getView(int pos, View view, ViewGroup parent)
    {
        ViewHolder viewHolder = null;
        if (view == null)
        {

            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.layout_message, null);

            viewHolder.tvCommenter = (TextView) view.findViewById(R.id.Tv_UserName);
            viewHolder.tvCommenterPosition = (TextView) view.findViewById(R.id.Tv_UserPosition);
            viewHolder.tvContent = (TextView) view.findViewById(R.id.Tv_Photo_Name);
            viewHolder.tvDay = (TextView) view.findViewById(R.id.Tv_DayBefore);
            viewHolder.imgAvater = (ImageView) view.findViewById(R.id.Img_Commenter);
            viewHolder.imgDraw = (ImageView) view.findViewById(R.id.Img_Drawing);
            viewHolder.tvAction = (TextView) view.findViewById(R.id.Tv_Action);
            viewHolder.voiceView = (VoiceView) view.findViewById(R.id.VoiceView);
            viewHolder.picView = (ImageView)view.findViewById(R.id.PicView);
            viewHolder.convertView = view;

            view.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.reset(pos);

        return view;
    }

    /**
     * Holds one row's views. Its reset reads the outer adapter's comments and playback fields.
     */
    class ViewHolder
    {
        /** 评论人 */
        public TextView tvCommenter;
        /** 评论人位标 */
        public TextView tvCommenterPosition;
        /** 评论内容 */
        public TextView tvContent;
        /** 天前 */
        public TextView tvDay;
        /** 评论人头像 */
        public ImageView imgAvater;
        /** 评论图片 */
        public ImageView imgDraw;
        /** 语音评论view */
        public VoiceView voiceView;

        public TextView tvAction;
        public View convertView;

        /**
         * 上传图片
         */
        public ImageView picView;

        /**
         * Steps run in a fixed order in which later ones override earlier ones: type texts and
         * clicks, time text, voice or text visibility, picture, play state, then the type-401
         * layout. So a picture path wins over voice, and for type 401 the last block replaces the
         * time text set further up.
         */
        public void reset(int pos)
        {
            // 根据position 取得信息
            final NotificationVO notify = comments.get(pos);

            // A new CommentVO is built on every bind, except for the row of voiceComemnt, which
            // keeps that object and so its play state. The ID, taken from the notification ID, is
            // what ties a row to voiceComemnt.
            final CommentVO comment = voiceComemnt != null
                    && voiceComemnt.getCommentID() == notify.getNotificationID() ? voiceComemnt
                    : new CommentVO();
            comment.setCommentSoundPath(notify.getCommentSoundPath());
            comment.setCommentSoundTime(notify.getCommentSoundTime());
            comment.setCommentID(notify.getNotificationID());
            if (notify.getUserName() != null) {
                tvCommenter.setText(notify.getUserName());
            }
            if (notify.getUserIdentity() != null) {
                int identityId = NumberUtil.strToInt(notify.getUserIdentity());
                String identityName = DataUtil.getIdentyById(identityId);
                tvCommenterPosition.setText("(" + identityName + ")");
            }
            // Type 100 shows the follow text with no drawing, and a tap anywhere on the row opens
            // the sender's profile.
            if (notify.getType() == 100) {
                tvContent.setText("关注了你");
                imgDraw.setVisibility(View.INVISIBLE);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toUserIndex(notify);
                    }
                });
            }

            // 设置头像点击
            imgAvater.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toUserIndex(notify);
                }
            });
            // 设置姓名点击
            tvCommenter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toUserIndex(notify);
                }
            });

            // Types 400, 401 and 700 make the row open DrawActivity for the target drawing, with a
            // fresh CommentVO under "comment" that carries the drawing ID and the sender's name
            // and ID. The thumbnail opens PhotoViewActivity instead.
            if (notify.getType() == 401
                    || notify.getType() == 400
                    || notify.getType() == 700) {
                // 设置跳转到图列
                convertView.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        Log.e("debug", "click");
                        Intent intent = new Intent(context, DrawActivity.class);

                        intent.putExtra(DrawActivity.drawId,
                                notify.getToDrawingID());
                        CommentVO commentVO = new CommentVO();
                        commentVO.setCommentDrawingID(notify
                                .getToDrawingID());
                        commentVO.setCommentUserName(notify
                                .getUserName());
                        commentVO.setCommentUserID(notify
                                .getUserID());
                        intent.putExtra("comment",
                                commentVO);
                        context.startActivity(intent);
                    }
                });
                // 设置跳转到图片预览
                imgDraw.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        Intent images = new Intent(context,
                                PhotoViewActivity.class);

                        Bundle bundle = new Bundle();
                        // The viewer gets the original drawing as drawing 1 of a HomePageUnitVO,
                        // with the drawing ID as its group ID, under "img".
                        HomePageUnitVO homePageUnitVO = new HomePageUnitVO();
                        // 传递图画的参数

                        images.setAction("novoice");

                        Log.e("notify",
                                "" + notify.getToDrawingUrl());
                        homePageUnitVO.setDrawing1(notify
                                .getToDrawingOriginal());

                        homePageUnitVO
                                .setDrawingGroupID(notify
                                        .getToDrawingID());

                        bundle.putSerializable("img",
                                homePageUnitVO);
                        images.putExtras(bundle);

                        context.startActivity(images);
                    }
                });

            }

            // 根据是否是被评论类型设置界面
            if (notify.getType() == 401
                    || notify.getType() == 400) {
                // 添加内容
                tvContent.setText(notify.getCommentBody());
                // 设置图片显示
                imgDraw.setVisibility(View.VISIBLE);
                // Only types 400 and 401 show the comment body and load the original drawing into
                // the thumbnail.
                ProtocolManager.getInstance(context).loadImage(imgDraw,
                        notify.getToDrawingOriginal());

            }

            // **** 其他设置 ****/
            ProtocolManager.getInstance(context).disPlayAvatar(imgAvater, notify.getUserFacePath());

            // An interval text takes priority over the creation time. For type 400 the wording
            // depends on getIsReplay being 0 (answered a question) or not (a reply).
            if (notify.getIntervalTime() != null) {
                if (notify.getType() == 400) {
                    if (notify.getIsReplay() == 0) {
                        tvDay.setText(notify.getIntervalTime() + " 回答了提问");
                    } else {
                        tvDay.setText(notify.getIntervalTime() + " 回复了我");
                    }
                }
                if (notify.getType() == 401 && !notify.getIntervalTime().equals("")) {
                    tvDay.setText(notify.getIntervalTime() + " 回复了我");
                    imgAvater.setVisibility(View.GONE);
                }

            } else if (notify.getCreateTime() != null) {
                tvDay.setText(""
                        + DateFormatTool.dateTime2SimpleDate(notify
                        .getCreateTime()));
            }
            // 是语音要更改
            if (notify.getCommentSoundPath() != null && !notify.getCommentSoundPath().equals("")) {
                // The playing row takes its duration from voiceComemnt, and any other voice row
                // uses the notification's own sound time. Voice rows hide the text body and the
                // picture.
                if (voiceComemnt != null) {
                    if (comment.getCommentID() == voiceComemnt.getCommentID()) {
                        voiceView.setSoundTime(voiceComemnt
                                .getCommentSoundTime());
                    } else {
                        voiceView.setSoundTime(notify
                                .getCommentSoundTime());
                    }
                } else {
                    voiceView.setSoundTime(notify
                            .getCommentSoundTime());
                }
                voiceView.setVisibility(View.VISIBLE);
                tvContent.setVisibility(View.INVISIBLE);
                // 隐藏选择图片的
                picView.setVisibility(View.GONE);
            }
            // 不是语音
            if (TextUtils.isEmpty(notify.getCommentSoundPath())) {
                // 隐藏语音评论
                voiceView.setVisibility(View.GONE);
                tvContent.setVisibility(View.VISIBLE);
                // 隐藏选择图片的
                picView.setVisibility(View.GONE);
            }
            LogManager.e("zzy","notify.getCommentPicPath()="+notify.getCommentPicPath());
            // This runs after the voice and text checks, so a picture path hides both even when a
            // sound path is present. It sizes picView to the point that DisplayUtil returns for
            // the picture's width and height.
            if(!TextUtils.isEmpty(notify.getCommentPicPath())){
                voiceView.setVisibility(View.GONE);
                tvContent.setVisibility(View.GONE);
                picView.setVisibility(View.VISIBLE);
                Point point = DisplayUtil.getPicWidthAndHeightMessage(50,notify.getCommentPicWidth(),notify.getCommentPicHeight());
                RelativeLayout.LayoutParams picParamss = new RelativeLayout.LayoutParams(point.x,point.y);

                picView.setAdjustViewBounds(true);
                picView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                picView.setLayoutParams(picParamss);

                ProtocolManager.getInstance(context).loadImage(picView,notify.getCommentPicPath());
                picView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!TextUtils.isEmpty(notify.getCommentPicPath())){
                            Intent intentPic = new Intent(context, PhotoViewSimpleActivity.class);
                            intentPic.putExtra("picUrl",notify.getCommentPicPath());
                            context.startActivity(intentPic);
                        }
                    }
                });

            }

            // The tag records which comment ID this recycled view now shows. UiHandler and the
            // check at the end of reset compare it with voiceComemnt's ID.
            voiceView.setTag(comment.getCommentID());
            // A click on the playing row stops the player and clears its flag. A click on any
            // other row first clears the previous voiceComemnt's flag and shouldPlay, which ends
            // that comment's countdown. It then marks this comment as playing, makes it current,
            // points currentVoiceView here and calls play. For example, with A playing, a click on
            // B sets A's flag false, sets B's true and sets voiceComemnt to B.
            voiceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (voiceComemnt != null && comment.isPlay()) {
                        shouldPlay = false;
                        voiceComemnt.setPlay(false);

                        MediaPlayerManager.getInstance().stop();
                    } else {
                        if (voiceComemnt == null) {
                            voiceComemnt = comment;
                        } else if (comment.getCommentID() == voiceComemnt.getCommentID()) {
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
                        play(comment.getCommentSoundPath(), comment.getCommentSoundTime());


                    }
                    // Rebinding all rows refreshes the play and stop icons of the row whose flag
                    // changed without its view being touched.
                    notifyDataSetChanged();

                }
            });

            if (comment.isPlay())
                voiceView.playState();
            else
                voiceView.stopState();

            // Type 401 shows the bare interval, hides the avatar and shows tvAction, whose wording
            // and the position text follow getIsReplay. Other types restore the avatar and hide
            // tvAction, which undoes a recycled 401 layout.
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

            // If this recycled view now shows the playing comment, it becomes currentVoiceView, so
            // countdown messages reach the row on screen rather than the view that showed it
            // before.
            Long voiceViewId = (Long) voiceView.getTag();
            if (voiceComemnt != null
                    && voiceViewId.equals(voiceComemnt.getCommentID())) {
                currentVoiceView = voiceView;
            }

        }
    }

    public List<NotificationVO> getComments() {
        return comments;
    }

    public void setComments(List<NotificationVO> comments) {
        this.comments = comments;
    }

    /**
     * A message whose obj is not the current voiceComemnt comes from a task for a comment that has
     * since been replaced, and it is ignored.
     */
    class UiHandler extends Handler {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.obj != voiceComemnt) {// 已切换到别的语音
                return;
            }
            switch (msg.what) {
                case MSG_FINISH:
                    // Resets the icon and clears the flag, so later binds also show the comment as
                    // stopped.
                    currentVoiceView.stopState();
                    voiceComemnt.setPlay(false);
                    break;

                // arg1 is the remaining seconds. It is shown only while currentVoiceView's tag
                // still matches the playing comment's ID.
                case MSG_CHANGE_TIME:
                    // 播放的View没变化
                    Long viewId = (Long) currentVoiceView.getTag();
                    if (viewId.equals(voiceComemnt.getCommentID()))
                    {
                        currentVoiceView.tvTime.setText(msg.arg1 + "");
                        currentVoiceView.playState();

                    } else {
                        Log.e("debug", "null");
                    }
                    break;
            }
        }

    }

    /**
     * Appends to the list given to setComments, which must already be set. A null argument changes
     * nothing, and callers must call notifyDataSetChanged themselves.
     */
    public void add(List<NotificationVO> comments)
    {
        if (comments != null) {
            this.comments.addAll(comments);

        }

    }

    /**
     * The last notification's ID as a string, "" while the list is empty.
     */
    public String getLast()
    {
        if (comments.isEmpty()) {
            return "";
        }

        return comments.get(comments.size() - 1).getNotificationID() + "";

    }

    /**
     * Fetches the voice file through DataManager. Once the listener reports a cache path, it
     * submits a low-priority PlayTask with that path and the duration.
     */
    public void play(final String commentPath, final String soundTime)
    {
        DataManager.getInstance(context).downLoadVoiceFile(commentPath,
                new DataManager.DownLoadVoiceListener()
                {

                    @Override
                    public void onDownLoadOk(String voiceCachePath) {

                        TaskManager.getInstance()
                                .submit(
                                        new PlayTask(
                                                Task.TASK_PRIORITY_LOW,
                                                voiceCachePath,soundTime));
                    }

                });

    }

    public class PlayTask extends Task {
        // 播放语音的地址
        private String commentPath;

        private String soundTime;
        /** The comment this task plays; UiHandler drops its messages once another one is played. */
        private final CommentVO playing = voiceComemnt;

        /**
         * Constructed inside the download callback, so playing holds voiceComemnt as it is when
         * the download completes.
         */
        public PlayTask(int priority, String commentPath, String soundTime) {
            super(priority);
            this.commentPath = commentPath;
            this.soundTime = soundTime;
        }

        @Override
        protected void doTask() {
            if (!TextUtils.isEmpty(commentPath)) {

                try {
                    // A false result ends the countdown at its first check with MSG_FINISH.
                    shouldPlay = MediaPlayerManager.getInstance().playSound(
                            commentPath, context);

                    // Worked example: soundTime "5" gives MSG_CHANGE_TIME with arg1 5, 4, 3, 2, 1,
                    // one second apart, then MSG_FINISH. A time of 0 or less skips the loop and
                    // sends only MSG_FINISH.
                    int time = NumberUtil.strToInt(soundTime);

                    for (int i = 0; i < time; i++) {
                        // A click elsewhere clears shouldPlay or plays another comment, so the
                        // countdown ends within about one second.
                        if (!shouldPlay || playing != voiceComemnt) {
                            Message msg = new Message();
                            msg.what = MSG_FINISH;
                            msg.obj = playing;
                            uiHandler.sendMessage(msg);
                            return;
                        }

                        Message msg = new Message();
                        msg.what = MSG_CHANGE_TIME;
                        msg.arg1 = time - i;
                        msg.obj = playing;

                        uiHandler.sendMessage(msg);

                        Thread.sleep(1000L);
                    }

                    Message msg = new Message();
                    msg.what = MSG_FINISH;
                    msg.obj = playing;
                    uiHandler.sendMessage(msg);
                } catch (Exception e) {
                    // Any exception, including an interrupted sleep, still sends MSG_FINISH so the
                    // row returns to its stopped state.
                    Message msg = new Message();
                    msg.what = MSG_FINISH;
                    msg.obj = playing;
                    uiHandler.sendMessage(msg);
                }
            }
        }
    }
}
