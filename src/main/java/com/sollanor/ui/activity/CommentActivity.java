/*
 * Shows the comments on one feed item and lets the user post a text, voice or picture comment,
 * either top-level or as a reply to a selected comment. The item arrives as the "img" intent
 * extra. Comments load in pages of 10 from URL_HOME_COMMENT: initData replaces the list from the
 * first page, and loadNextPage appends the page after the adapter's last ID. comment() builds the
 * shared request fields, then dispatches on currentMode to one of three senders, each posting to
 * URL_USER_COMMENT. On success a sender clears the reply target, reloads the list, raises
 * needUpdate on two other screens and bumps the cached comment counts. Voice recording follows
 * touch events on the record button, timed by TimeRecordView, with the timeout sent through
 * UiHandler; pictures come from a popup, PhoneTool and onActivityResult, and finally a TaskHandle
 * message.
 */
package com.sollanor.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.sollanor.IHYBaseActivity;
import com.sollanor.R;
import com.sollanor.datacache.CacheFileUtils;
import com.sollanor.datacache.DataManager;
import com.sollanor.protocol.ProtocolEnum;
import com.sollanor.protocol.ProtocolManager;
import com.sollanor.protocol.ProtocolManager.RequestListener;
import com.sollanor.tools.GenerateSequenceUtil;
import com.sollanor.tools.NumberUtil;
import com.sollanor.tools.PhoneTool;
import com.sollanor.ui.adapter.CommentAdapter;
import com.sollanor.ui.adapter.CommentAdapter.CommentListener;
import com.sollanor.ui.adapter.FeedAdapter;
import com.sollanor.ui.adapter.TimeLineAdapter;
import com.sollanor.ui.entity.CommentVO;
import com.sollanor.ui.entity.HomePageUnitVO;
import com.sollanor.ui.entity.ResponseMessage;
import com.sollanor.ui.manager.LoginManager;
import com.sollanor.ui.manager.MediaPlayerManager;
import com.sollanor.ui.manager.RecorderManager;
import com.sollanor.ui.widget.TimeRecordView;
import com.sollanor.ui.widget.TopAlertView;
import com.sollanor.ui.widget.VPullListView;
import com.sollanor.ui.widget.VPullListView.OnRefreshLoadingMoreListener;
import com.lidroid.xutils.http.RequestParams;

import java.io.File;
import java.util.List;

/**
 * HandlerLeak is suppressed because both Handler subclasses below are inner classes that hold a
 * reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class CommentActivity extends IHYBaseActivity implements OnTouchListener, OnClickListener {
    /**
     * Values for currentMode, selecting which sender comment() uses; COMMENT_PIC is also the
     * message code UiHandler reacts to on recording timeout.
     */
    private static final int COMMENT_TEXT = 0;
    private static final int COMMENT_VOICE = 1;
    private static final int COMMENT_PIC = 2;
    private static final int MSG_CHANGE_TIME = 1;
    private static final int RETURN_IMAGE_FROM_CAMERA = 1001;// 拍照返回
    private static final int RETURN_IMAGE_FROM_ALBUM = 1002;// 从相册返回

    /**
     * Passed to every PhoneTool created here, so picture results come back as TaskHandle messages.
     */
    private TaskHandle handler = new TaskHandle();
    private TimeRecordView timeRecordView;
    private VPullListView lvComment;// 评论列表
    private EditText etComment;// 评论内容

    CommentAdapter commentAdapter;

    /**
     * 记录切换模式
     */
    private int currentMode = COMMENT_TEXT;
    private RelativeLayout layoutRecord;
    /**
     * True while the voice input (record button) is shown instead of the text field;
     * changeBtnStatus toggles it.
     */
    private boolean recordeMode = false;
    public Button btnMode;
    /**
     * Must be present as the "img" extra, because initViews and every request read it without a
     * null check.
     */
    private HomePageUnitVO feed;
    // 录音
    private Button btnRecorde;
    // 从相机 相册 返回图片
    private String tempFileName;
    public Button btn_Pic;
    public PhoneTool phoneTool;
    /**
     * Set when the recording timer expires; while true, finger movement no longer changes
     * cancelComment.
     */
    public boolean isTimeOut;

    /**
     * Path of the current recording, set by start() on each press and read by commentWithSound.
     */
    String fullVoiceName;

    private UiHandler uiHandler;

    private PopupWindow popupWindow;
    /** 根布局 */
    private RelativeLayout root_view;

    /**
     * Static flag read in onResume; whoever sets it makes this screen reload the first page once
     * on its next resume.
     */
    public static boolean needRefersh = false;
    /**
     * Comment being replied to; null means a top-level comment, and a non-null value adds
     * comment.toUserid to the post.
     */
    CommentVO commentVO;
    private TopAlertView topAlertView;
    /**
     * Whether the current recording should be dropped instead of sent; recomputed from finger
     * height on each touch event.
     */
    private boolean cancelComment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        initViews();
    }

    private void initViews() {
        root_view = (RelativeLayout) findViewById(R.id.root_view);
        // Reset both recording flags so a fresh screen starts with nothing cancelled or timed out.
        isTimeOut = false;
        cancelComment = false;
        timeRecordView = (TimeRecordView) findViewById(R.id.TimeRecord);
        lvComment = (VPullListView) findViewById(R.id.Lv_Comment);
        etComment = (EditText) findViewById(R.id.Et_Coment);
        btnMode = (Button) findViewById(R.id.btn_Mode);
        topAlertView = (TopAlertView) findViewById(R.id.TopAlert);
        layoutRecord = (RelativeLayout) findViewById(R.id.Layout_Recored);
        // 录音
        btnRecorde = (Button) findViewById(R.id.BTn_Record);
        // 自动弹出
        etComment.setFocusableInTouchMode(true);
        etComment.requestFocus();
        // 选择 图片
        btn_Pic = (Button) findViewById(R.id.btn_Pic);
        btn_Pic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow();
            }
        });
        InputMethodManager inputManager = (InputMethodManager) etComment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus was requested just above so the keyboard opens for the text field straight away.
        inputManager.showSoftInput(etComment, 0);
        commentAdapter = new CommentAdapter(this, lvComment);
        commentAdapter.setCommentListener(new CommentListener() {
            @Override
            public void onSelectComment(CommentVO commentVO) {
                // Tapping the comment already selected deselects it (its ID matches), so a second
                // tap goes back to a top-level comment; any other tap selects that comment as the
                // reply target.
                if (commentVO != null && CommentActivity.this.commentVO != null && commentVO.getCommentID() == CommentActivity.this.commentVO.getCommentID()) {
                    CommentActivity.this.commentVO = null;
                } else {
                    CommentActivity.this.commentVO = commentVO;
                }
                // Refresh the hint and record-button text to match the new reply target.
                backState();
            }
        });
        lvComment.setAdapter(commentAdapter);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // The item is read as a serialized HomePageUnitVO under the "img" key, the same
                // key used when opening PhotoViewActivity below.
                feed = (HomePageUnitVO) extras.get("img");
            }
        }
        // 显示图片
        ImageView imgeRight = (ImageView) findViewById(R.id.img_right);
        ProtocolManager.getInstance(this).loadImage(imgeRight, feed.getDrawing1());
        imgeRight.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CommentActivity.this, PhotoViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("img", feed);
                intent.putExtras(bundle);
                startActivity(intent);
                // Stop any voice comment that is playing before leaving for the full-size picture.
                stopSound();
            }
        });
        // First load of page one; pull-to-refresh calls the same method to replace the list.
        initData();
        lvComment.setOnRefreshListener(new OnRefreshLoadingMoreListener() {
            @Override
            public void onRefresh() {
                initData();
            }

            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });
        findViewById(R.id.Btn_Comment).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                comment();
            }
        });// 点击评论
        findViewById(R.id.titlebar_leftbutton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stopSound();
                onBackPressed();
            }
        });// 返回
        btnMode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeBtnStatus();
            }
        });// 切换模式
        uiHandler = new UiHandler();
        // When the timer reaches its limit, the work is posted through uiHandler, which was
        // created on the main thread in initViews, so the view changes run there.
        timeRecordView.setTimeOut(new TimeRecordView.onRecordTimeOut() {
            @Override
            public void onTimeOut() {
                Message msg = new Message();
                msg.what = COMMENT_PIC;
                uiHandler.sendMessage(msg);
                // Freezes cancelComment at its value when time ran out, so dragging after the
                // timeout cannot cancel or un-cancel the send.
                isTimeOut = true;
            }
        });

        btnRecorde.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int action = event.getAction();
                // getY is relative to the button, so a value below -100 means the finger is more
                // than 100 pixels above the button's top edge, which marks the recording for
                // cancelling and shows the top alert.
                float y = event.getY();
                if (!isTimeOut) {
                    if (y < -100) {
                        topAlertView.setVisibility(View.VISIBLE);
                        cancelComment = true;
                    } else {
                        topAlertView.setVisibility(View.INVISIBLE);
                        cancelComment = false;
                    }
                }
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Stop playback and rebind the rows before recording, so the microphone
                        // and player do not run together.
                        stopSound();
                        // 暂停播放
                        if (commentAdapter != null) {
                            commentAdapter.notifyDataSetChanged();
                        }
                        timeRecordView.setVisibility(View.VISIBLE);
                        timeRecordView.startTiming();
                        btnRecorde.setText("正在录音");
                        // Starts recording to a new file; the path is kept in fullVoiceName for
                        // the later send.
                        CommentActivity.this.start();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // The system took the gesture away (e.g. another screen came up): the
                        // recording ends as a lift dragged up to cancel does.
                        cancelComment = true;
                    case MotionEvent.ACTION_UP:
                        isTimeOut = true;
                        isTimeOut = false;
                        RecorderManager.getInstance().realse();
                        if (timeRecordView.isNeedTiming()) {
                            // 处于计时状态
                            btnRecorde.setText("按住，语音点评");
                            timeRecordView.setVisibility(View.INVISIBLE);
                            // A recording shorter than 2 timer units is dropped: cancelComment is
                            // forced true and only the "too short" alert shows.
                            if (timeRecordView.getTime() < 2) {
                                topAlertView.showAlert("语音时间太短");
                                timeRecordView.setVisibility(View.INVISIBLE);
                                cancelComment = true;
                                timeRecordView.stopTiming();
                            } else {
                                timeRecordView.stopTiming();
                                timeRecordView.setVisibility(View.INVISIBLE);
                                topAlertView.showAlaways("正在上传");
                                // Sends only when the finger was not dragged above the button.
                                // cancelComment is then set true so this recording cannot be sent
                                // again; the timeout path does the same.
                                if (!cancelComment) {
                                    comment();
                                    cancelComment = true;
                                } else {
                                    // Cancelled by dragging up: remove the uploading alert and
                                    // reset the flag for the next recording.
                                    topAlertView.cancle();
                                    topAlertView.setVisibility(View.INVISIBLE);
                                    cancelComment = false;
                                }
                            }
                        }
                        break;

                }
                // Returning false lets the Button's own touch handling run; a clickable Button
                // consumes ACTION_DOWN, so the later move and up events still reach this listener.
                return false;
            }
        });

        btnRecorde.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.e("debug", "focus  change");
                // On losing focus the record flag is cleared and the record layout is shown again;
                // currentMode is left as it was.
                if (!hasFocus) {
                    // 失去焦点 切换为 文件模式
                    recordeMode = false;
                    layoutRecord.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Text field hint and record-button label follow the reply target; with no target, or one
     * without a user name, the top-level wording is used.
     */
    public void backState() {
        if (commentVO != null && !TextUtils.isEmpty(commentVO.getCommentUserName())) {
            etComment.setHint("回答：" + commentVO.getCommentUserName());
            btnRecorde.setText("按住,语音回答" + commentVO.getCommentUserName());
        } else {
            etComment.setHint("写点评语");
            btnRecorde.setText("按住,语音回答");
        }
    }

    /**
     * Toggles between text input and voice input, keeping recordeMode and currentMode in step and
     * swapping which of the text field, send button and record button is visible.
     */
    private void changeBtnStatus() {
        if (recordeMode) {
            // 切换为　文件模式
            currentMode = COMMENT_TEXT;
            recordeMode = false;
            btnMode.setBackgroundResource(R.drawable.btn_comment_text);
            btnRecorde.setVisibility(View.INVISIBLE);
            etComment.setVisibility(View.VISIBLE);
            findViewById(R.id.Btn_Comment).setVisibility(View.VISIBLE);
        } else {
            // 切换为　录音模式
            recordeMode = true;
            currentMode = COMMENT_VOICE;
            timeRecordView.startAnimation();
            etComment.setVisibility(View.INVISIBLE);
            btnMode.setBackgroundResource(R.drawable.btn_comment_voice);
            btnRecorde.setVisibility(View.VISIBLE);
            findViewById(R.id.Btn_Comment).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Activity-level touch callback that consumes nothing.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    // 录音方法
    public void start() {
        // Each recording gets its own path under the voice cache, built from a fresh sequence
        // number, so earlier files are not overwritten.
        fullVoiceName = CacheFileUtils.getVoicePath(GenerateSequenceUtil.generateSequenceNo());
        RecorderManager.getInstance().start(fullVoiceName);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops any voice comment that is playing.
        stopSound();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needRefersh) {
            // The flag is cleared before reloading so one request to refresh reloads once.
            needRefersh = false;
            initData();
        }
    }

    private void stopSound() {
        // shouldPlay is turned off and the rows rebound before the player stops, so the adapter
        // stops treating any row as playing.
        commentAdapter.shouldPlay = false;
        commentAdapter.notifyDataSetChanged();
        MediaPlayerManager.getInstance().stop();
    }

    /**
     * 评论
     */
    public void comment() {
        // Fields shared by all three kinds of comment: login identity, commenter and the drawing
        // group of the item; the sender chosen below adds the content.
        final RequestParams params = new RequestParams();
        String userID = LoginManager.getInstance(this).getUserId();
        String passID = LoginManager.getInstance(this).getUserPassID();

        params.addBodyParameter("version", "a100");
        params.addBodyParameter("userID", userID);
        params.addBodyParameter("loginUserID", userID);
        params.addBodyParameter("passID", passID);
        params.addBodyParameter("comment.commentUserId", userID);
        params.addBodyParameter("comment.drawingGroupId", "" + feed.getDrawingGroupID());

        // A reply carries the selected comment's author as comment.toUserid; without one the post
        // is a top-level comment.
        if (commentVO != null) {
            params.addBodyParameter("comment.toUserid", "" + commentVO.getCommentUserID());
        }

        // 根据模式 上传 不同的数据
        switch (currentMode) {
            case COMMENT_TEXT:
                commentWithText(params);
                break;

            case COMMENT_VOICE:
                commentWithSound(params);
                break;

            case COMMENT_PIC:
                commentWithPic(params);
                break;
        }
    }

    private void commentWithSound(RequestParams params) {
        // Attaches the file recorded at fullVoiceName, so start() must have run for this
        // recording.
        params.addBodyParameter("comment.soundFile", new File(fullVoiceName));
        ProtocolManager.getInstance(this).setRequest(ProtocolEnum.URL_USER_COMMENT, new RequestListener() {
            @Override
            public void onRequestSucess(ResponseMessage responseMessage) {
                // A response with a non-null error code counts as a rejection and takes the
                // failure path.
                if (responseMessage.getErrorCode() != null) {// 服务器拒绝
                    onRequestFiled(responseMessage.getMessage());
                    return;
                }
                etComment.setText("");
                etComment.setHint("写点评语");
                topAlertView.show("上传完成", "#cc70c54e");
                commentVO = null;
                backState();
                // Reload page one so the new comment appears, and flag the two other screens to
                // reload when next shown.
                initData();
                CircleActivity.needUpdate = true;
                DrawTimeLineActivity.needUpdate = true;

                // Clears DataManager's cache so cached feed data is fetched again.
                DataManager.getInstance(CommentActivity.this).clearCache();
                if (feed != null && feed.getCommentCount() != null) {
                    // The count is stored as a string: it is parsed, raised by one and written
                    // back, so "7" becomes "8". The same is done for the current FeedAdapter and
                    // TimeLineAdapter items when they exist.
                    int commentCount = NumberUtil.strToInt(feed.getCommentCount()) + 1;
                    feed.setCommentCount("" + commentCount);
                }
                if (FeedAdapter.current != null) {
                    int commentCount = NumberUtil.strToInt(FeedAdapter.current.getCommentCount()) + 1;
                    FeedAdapter.current.setCommentCount("" + commentCount);
                }
                if (TimeLineAdapter.current != null) {
                    int commentCount = NumberUtil.strToInt(TimeLineAdapter.current.getCommentCount()) + 1;
                    TimeLineAdapter.current.setCommentCount("" + commentCount);
                }
            }

            @Override
            public void onRequestFiled(String errorMsg) {
                // Removes the persistent "uploading" alert shown when the recording ended.
                topAlertView.hide();
                showToast("评论失败");
            }
        }, params);
    }

    private void commentWithPic(RequestParams params) {
        // tempFileName is set by TaskHandle just before comment() is called, so it holds the
        // picked picture's path.
        params.addBodyParameter("comment.commentPic", new File(tempFileName));
        ProtocolManager.getInstance(this).setRequest(ProtocolEnum.URL_USER_COMMENT, new RequestListener() {
            @Override
            public void onRequestSucess(ResponseMessage responseMessage) {
                if (responseMessage.getErrorCode() != null) {// 服务器拒绝
                    onRequestFiled(responseMessage.getMessage());
                    return;
                }
                etComment.setText("");
                etComment.setHint("写点评语");
                topAlertView.show("上传完成", "#cc70c54e");
                commentVO = null;
                // Unlike the voice sender, this success path also calls changeBtnStatus before
                // resetting the reply hints.
                changeBtnStatus();
                backState();
                initData();
                CircleActivity.needUpdate = true;
                DrawTimeLineActivity.needUpdate = true;
                DataManager.getInstance(CommentActivity.this).clearCache();
                if (feed != null && feed.getCommentCount() != null) {
                    int commentCount = NumberUtil.strToInt(feed.getCommentCount()) + 1;
                    feed.setCommentCount("" + commentCount);
                }
                if (FeedAdapter.current != null) {
                    int commentCount = NumberUtil.strToInt(FeedAdapter.current.getCommentCount()) + 1;
                    FeedAdapter.current.setCommentCount("" + commentCount);
                }
                if (TimeLineAdapter.current != null) {
                    int commentCount = NumberUtil.strToInt(TimeLineAdapter.current.getCommentCount()) + 1;
                    TimeLineAdapter.current.setCommentCount("" + commentCount);
                }
            }

            @Override
            public void onRequestFiled(String errorMsg) {
                topAlertView.hide();
                showToast("评论失败");
            }
        }, params);
    }

    private void commentWithText(RequestParams params) {
        // The typed text is read and the field cleared before sending; failure puts the text back.
        // Empty text sends nothing.
        final String content = etComment.getText().toString();
        etComment.setText("");
        etComment.setHint("写点评语");
        if (!TextUtils.isEmpty(content)) {
            // 创建文件
            String path = CacheFileUtils.getVoicePath(GenerateSequenceUtil.generateSequenceNo());
            File file = new File(path);
            params.addBodyParameter("comment.soundFile", file);
            params.addBodyParameter("comment.commentBody", content);
            ProtocolManager.getInstance(this).setRequest(ProtocolEnum.URL_USER_COMMENT, new RequestListener() {
                @Override
                public void onRequestSucess(ResponseMessage responseMessage) {
                    if (responseMessage.getErrorCode() != null) {// 服务器拒绝
                        onRequestFiled(responseMessage.getMessage());
                        return;
                    }
                    // Success clears the reply target and reloads, but does not clear
                    // DataManager's cache, unlike the voice and picture senders.
                    commentVO = null;
                    backState();
                    initData();
                    CircleActivity.needUpdate = true;
                    DrawTimeLineActivity.needUpdate = true;

                    if (feed != null && feed.getCommentCount() != null) {
                        int commentCount = NumberUtil.strToInt(feed.getCommentCount()) + 1;
                        feed.setCommentCount("" + commentCount);
                    }
                    Log.e("debug", "" + feed + "");

                    if (FeedAdapter.current != null) {
                        int commentCount = NumberUtil.strToInt(FeedAdapter.current.getCommentCount()) + 1;
                        FeedAdapter.current.setCommentCount("" + commentCount);
                    }
                    if (TimeLineAdapter.current != null) {
                        int commentCount = NumberUtil.strToInt(TimeLineAdapter.current.getCommentCount()) + 1;
                        TimeLineAdapter.current.setCommentCount("" + commentCount);
                    }

                }

                @Override
                public void onRequestFiled(String errorMsg) {
                    // Restores the text cleared before sending, so the user can retry without
                    // retyping.
                    etComment.setText(content);
                    showToast("评论失败");
                }
            }, params);
        }
    }

    public void initData() {
        RequestParams params = LoginManager.getInstance(this).createUserParams();
        // Page size is 10; minID "0" asks for the first page.
        params.addBodyParameter("pageInfo.requestNum", "" + 10);
        params.addBodyParameter("drawingGroupID", "" + feed.getDrawingGroupID());
        params.addBodyParameter("pageInfo.minID", "0");
        ProtocolManager.getInstance(this).setRequest(ProtocolEnum.URL_HOME_COMMENT, new RequestListener() {
            @Override
            public void onRequestSucess(ResponseMessage responseMessage) {
                if (responseMessage.getResultMap() != null) {
                    List<CommentVO> comList = responseMessage.getResultMap().getComments();
                    if (comList != null) {
                        // Replaces the adapter's list with page one and attaches the adapter
                        // again. The refresh indicator is only completed when a comment list came
                        // back.
                        commentAdapter.setComments(comList);
                        lvComment.setAdapter(commentAdapter);
                        commentAdapter.notifyDataSetChanged();
                        lvComment.onRefreshComplete();
                    }
                }
            }

            @Override
            public void onRequestFiled(String errorMsg) {
                lvComment.onRefreshComplete();
            }
        }, params);
    }

    public void loadNextPage() {
        RequestParams params = LoginManager.getInstance(this).createUserParams();
        params.addBodyParameter("pageInfo.requestNum", "" + 10);
        params.addBodyParameter("drawingGroupID", "" + feed.getDrawingGroupID());
        // The next page starts after the adapter's last comment ID; with no last ID this falls
        // back to "0", the first page.
        params.addBodyParameter("pageInfo.minID", TextUtils.isEmpty(commentAdapter.getLast()) ? "0" : commentAdapter.getLast());
        ProtocolManager.getInstance(this).setRequest(ProtocolEnum.URL_HOME_COMMENT, new RequestListener() {
            @Override
            public void onRequestSucess(ResponseMessage responseMessage) {
                // The page is appended only when it has at least one comment.
                if (responseMessage.getResultMap() != null && responseMessage.getResultMap().getComments() != null && !responseMessage.getResultMap().getComments().isEmpty()) {
                    commentAdapter.add(responseMessage.getResultMap().getComments());
                    commentAdapter.notifyDataSetChanged();
                    // Passes false after appending; true is passed when the page is empty or
                    // missing, and also when the request fails.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // pop_1 uses RETURN_IMAGE_FROM_CAMERA and pop_2 RETURN_IMAGE_FROM_ALBUM; they equal
        // PhoneTool's, which handles only RESULT_OK. phoneTool is created in onClick before either
        // request is started, and again here when the screen was recreated while the camera or
        // album was in front.
        if (phoneTool == null) {
            phoneTool = new PhoneTool(handler);
        }
        phoneTool.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 显示popupWindow
     */
    private void showPopupWindow() {
        // The popup is built once and reused; later calls only show it again.
        if (popupWindow == null) {
            View popupView = LayoutInflater.from(this).inflate(R.layout.popupwindow_publich, null);
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // 设置外部可点击
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            // A background drawable together with setOutsideTouchable lets a touch outside the
            // popup dismiss it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            // A tap on the popup's own backdrop, outside its buttons, also dismisses it.
            popupView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissPopupWindow();
                }
            });
            popupView.findViewById(R.id.pop_1).setOnClickListener(this);
            popupView.findViewById(R.id.pop_2).setOnClickListener(this);
            popupView.findViewById(R.id.pop_3).setOnClickListener(this);
        }
        // Showing is skipped while already visible, so a double tap on the picture button opens
        // one popup.
        if (!popupWindow.isShowing()) {
            popupWindow.setAnimationStyle(R.style.AnimationPreview);
            popupWindow.showAtLocation(root_view, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * 关闭popupWindow
     */
    private void dismissPopupWindow() {
        // Safe to call when the popup was never built or is already hidden.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pop_1:// 拍照
                // The tool is created on first use and then kept, so its handler stays the same
                // for the later activity result.
                if (phoneTool == null) {
                    phoneTool = new PhoneTool(handler);
                }
                // The camera intent comes from PhoneTool, and the result returns through
                // onActivityResult with this request code.
                startActivityForResult(phoneTool.goTakePhoto(), RETURN_IMAGE_FROM_CAMERA);
                dismissPopupWindow();
                break;
            case R.id.pop_2:// 从相册中选取
                if (phoneTool == null) {
                    phoneTool = new PhoneTool(handler);
                }
                startActivityForResult(phoneTool.goChoosePics(), RETURN_IMAGE_FROM_ALBUM);
                dismissPopupWindow();
                break;
            case R.id.pop_3:// 点击其他取消
                dismissPopupWindow();
                break;

        }
    }

    /**
     * Receives the outcome of PhoneTool's picture handling: what 1 means a usable picture whose
     * path is in obj; 2 and 3 mean the picture was rejected.
     */
    private class TaskHandle extends android.os.Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:// 选图成功
                    // A new PhoneTool (the screen was recreated) has no camera path and sends none.
                    if (msg.obj == null) {
                        break;
                    }
                    // 评论
                    currentMode = COMMENT_PIC;
                    // Picture mode is set before comment() so the picture sender is chosen, and
                    // tempFileName gives it the file.
                    tempFileName = (String) msg.obj;
                    comment();
                    // Picture mode lasts for this one send; the input shown decides the next.
                    currentMode = recordeMode ? COMMENT_VOICE : COMMENT_TEXT;
                    break;
                case 2:// 图片宽度不足
                    showDialog("图片宽度不能小于250像素", "提示", "确定", null);
                    break;

                case 3:// 图片比例不符
                    showDialog("图片高与宽比例须在<=2且＞=0.5之间", "提示", "确定", null);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles the recording timeout on the main thread. It overrides dispatchMessage, and
     * super.dispatchMessage runs any callback or handleMessage first.
     */
    class UiHandler extends Handler {
        @Override
        public void dispatchMessage(android.os.Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case COMMENT_PIC:
                    // Recording is stopped as soon as time runs out, since the finger may still be
                    // on the button.
                    RecorderManager.getInstance().realse();
                    topAlertView.showAlert("语音最长60秒");
                    timeRecordView.stopTiming();
                    // The recording is sent unless it was already marked cancelled by dragging up.
                    // cancelComment is then set true, so the later lift does not send it a second
                    // time.
                    if (!cancelComment) {
                        comment();
                        cancelComment = true;
                    }
                    timeRecordView.setVisibility(View.INVISIBLE);
                    // Puts the hint and record-button label back to match the current reply
                    // target.
                    backState();
                    break;
            }

        }

    }


}
