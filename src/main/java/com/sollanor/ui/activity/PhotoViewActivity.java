/*
 * Shows one feed drawing full screen with pinch zoom, lets the user save it to the gallery, and
 * records a hold-to-talk voice comment that is uploaded for that drawing. Pressing the record
 * button starts the recorder and the on-screen timer. Releasing it, or reaching the timer's
 * timeout (handled through UiHAndler), releases the recorder and uploads unless the comment was
 * cancelled. The touch listener, timeout callback and handler share isTimeOut, cancelComment,
 * recordTime and fullVoiceName, so start() must set the file path before comment() sends it. A
 * successful upload bumps comment counts and raises refresh flags on other screens.
 */
package com.sollanor.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView.ScaleType;

import com.belnoto.photoview.PhotoView;
import com.belnoto.photoview.PhotoViewAttacher;
import com.belnoto.photoview.PhotoViewAttacher.OnPhotoTapListener;
import com.sollanor.IHYBaseActivity;
import com.sollanor.R;
import com.sollanor.datacache.CacheFileUtils;
import com.sollanor.datacache.DataManager;
import com.sollanor.protocol.ProtocolEnum;
import com.sollanor.protocol.ProtocolManager;
import com.sollanor.protocol.ProtocolManager.RequestListener;
import com.sollanor.tools.BitmapUtil;
import com.sollanor.tools.DisplayUtil;
import com.sollanor.tools.GenerateSequenceUtil;
import com.sollanor.tools.MD5Utils;
import com.sollanor.tools.NumberUtil;
import com.sollanor.tools.Utils;
import com.sollanor.ui.adapter.FeedAdapter;
import com.sollanor.ui.adapter.TimeLineAdapter;
import com.sollanor.ui.entity.HomePageUnitVO;
import com.sollanor.ui.entity.ResponseMessage;
import com.sollanor.ui.manager.LoginManager;
import com.sollanor.ui.manager.RecorderManager;
import com.sollanor.ui.widget.TimeRecordView;
import com.sollanor.ui.widget.TopAlertView;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

@SuppressLint("HandlerLeak") public class PhotoViewActivity extends IHYBaseActivity implements OnClickListener{

    UiHAndler uiHAndler;
    private TimeRecordView timeRecordView;
    public Button btnRecord;
    public TopAlertView topAlertView;
    /**
     * Set by the timeout callback. While true, finger movement no longer toggles the drag-up
     * cancel alert. It ends false after each release.
     */
    public boolean isTimeOut;
    /**
     * True means the current recording is dropped instead of uploaded. It is set by dragging up,
     * by a cancelled gesture, by a too-short recording and after each upload, and cleared on the
     * next touch event below the drag-up threshold.
     */
    public boolean cancelComment;
    /**
     * The feed item passed under the "img" extra. onCreate reads it at once, so callers must
     * supply that extra.
     */
    private HomePageUnitVO feed;
    private PhotoView img;
    /**
     * Path of the file the recorder is writing. start() sets it and commentWithSound() reads it
     * when uploading.
     */
    String fullVoiceName;
    /** Seconds recorded, taken before stopTiming clears the timer. */
    int recordTime;
    String intentName = "";
    private boolean isHide = false;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);
        isTimeOut = false;
        cancelComment = false;
        btnRecord = (Button)findViewById(R.id.Btn_Record);
        timeRecordView = (TimeRecordView)findViewById(R.id.TimeRecord);
        topAlertView = (TopAlertView)findViewById(R.id.TopAlert);
        Intent intent = getIntent();

        if(intent != null){
            Bundle bundle = intent.getExtras();
            if(bundle != null){
                feed = (HomePageUnitVO) bundle.get("img");
                // Any true "is_hide" extra hides both the record and save buttons after the image
                // is set up.
                isHide = bundle.getBoolean("is_hide");
            }
            intentName = intent.getAction();
        }

        // Created in onCreate on the main thread, so its messages run on the UI thread where the
        // views may be changed.
        uiHAndler = new UiHAndler();

        topAlertView = (TopAlertView)findViewById(R.id.TopAlert);
        img = (PhotoView)findViewById(R.id.Img);
        ProtocolManager.getInstance(this).loadImage(img, feed.getDrawing1(), getBitmapDisplayConfig());
        img.setOnClickListener(this);
        View btnSave = findViewById(R.id.Img_Save);
        btnSave.setOnClickListener(this);

        // The timer calls this when the maximum length is reached. The elapsed time is captured
        // before posting, and the handler then releases, alerts and uploads on the UI thread.
        timeRecordView.setTimeOut(new TimeRecordView.onRecordTimeOut() {
            @Override public void onTimeOut() {
                Log.e("debug", "onTimeOut");
                recordTime = timeRecordView.getTime();
                Message message = new Message();
                message.what = 2;
                uiHAndler.sendMessage(message);
                isTimeOut = true;
            }
        });

        btnRecord.setOnTouchListener(new OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent ev) {
                final int action = ev.getAction();
                float y = ev.getY();
                // getY is relative to the button, so y below -100 means the finger is more than
                // 100 px above its top edge. Each event re-evaluates this, so sliding back down
                // turns the upload on again.
                if(!isTimeOut){
                    if(y < -100){
                        topAlertView.setVisibility(View.VISIBLE);
                        topAlertView.alert("松开后取消");
                        cancelComment = true;
                    } else {
                        topAlertView.setVisibility(View.INVISIBLE);
                        cancelComment = false;
                    }
                }
                btnRecord.setBackgroundResource(R.drawable.chat_voice_record_active);
                switch (action ) {
                    case MotionEvent.ACTION_DOWN:
                        timeRecordView.startAnimation();
                        timeRecordView.setVisibility(View.VISIBLE);
                        // start() builds a fresh file name for every press, so each recording goes
                        // to its own file.
                        timeRecordView.startTiming();
                        start();
                        break;
                    // A gesture the system takes away ends as a release dragged up to cancel.
                    case MotionEvent.ACTION_CANCEL:
                        cancelComment = true;
                    case MotionEvent.ACTION_UP:
                        isTimeOut = true;
                        isTimeOut = false;
                        RecorderManager.getInstance().realse();
                        btnRecord.setBackgroundResource(R.drawable.chat_voice_record);
                        if(timeRecordView.isNeedTiming()){
                            Log.e("debug", "up");
                            // A recording under 2 seconds is discarded. For example, a 1-second
                            // press shows the too-short alert, marks the comment cancelled and
                            // breaks before comment(), though the recorder was already released
                            // above.
                            if(timeRecordView.getTime() < 2){
                                topAlertView.showAlert("语音时间太短");
                                timeRecordView.setVisibility(View.INVISIBLE);
                                cancelComment = true;
                                timeRecordView.stopTiming();
                                break;
                            }
                            recordTime = timeRecordView.getTime();
                            timeRecordView.stopTiming();
                            timeRecordView.setVisibility(View.INVISIBLE);
                            topAlertView.showAlaways("正在上传");
                            if(!cancelComment)//发表评论
                            {
                                comment();
                                // Set after sending. The next touch event recomputes it from the
                                // finger position.
                                cancelComment = true;
                            }else {
                                topAlertView.setVisibility(View.INVISIBLE);
                                cancelComment = false;
                            }
                        }

                        break;
                }
                // Returning false lets the button's own onTouchEvent run too. A Button is
                // clickable, so it claims the gesture, and MOVE and UP still reach this listener.
                return false;
            }
        });


        if(intentName != null && intentName.equals("novoice") ){
            btnRecord.setVisibility(View.GONE);
            btnSave.setVisibility(View.GONE);
        }

        initImageView();
        if(isHide){
            btnRecord.setVisibility(View.GONE);
            btnSave.setVisibility(View.GONE);
        }
    }

    /**
     * Full screen width minus twice a margin taken from DisplayUtil.dip2px(0).
     */
    public int getMeSureWidth() {
        int margin = DisplayUtil.dip2px(0) * 2;
        return DisplayUtil.width - margin;
    }

    /**
     * Height that keeps a w-by-h image's aspect ratio when drawn at getMeSureWidth(). With a
     * margin of 0, a screen width of 1080, w 540 and h 300, the scale is 2.0 and the result is
     * 600.
     */
    public int getMeSureHeight(int w, int h) {
        int margin = DisplayUtil.dip2px(0) * 2;
        float scale = (float)(DisplayUtil.width - margin) / (float)w;
        return (int) (h * scale);
    }

    private BitmapDisplayConfig getBitmapDisplayConfig(){
        BitmapDisplayConfig listDisplayConfig = new BitmapDisplayConfig();
        listDisplayConfig.setAutoRotation(true);
        return listDisplayConfig;
    }

    /**
     * Adds zoom and pan to the photo, fitted and centered. A tap on the drawn photo acts like the
     * back key.
     */
    private void initImageView() {
        PhotoViewAttacher mAttacher = new PhotoViewAttacher(img);
        mAttacher.setScaleType(ScaleType.FIT_CENTER);

        mAttacher.setOnPhotoTapListener(new OnPhotoTapListener() {

            @Override
            public void onPhotoTap(View view, float x, float y) {
                onBackPressed();
            }
        });
    }


    /**
     * Generates a new sequence number for the file name and starts recording there.
     * commentWithSound() later uploads whatever path this last stored.
     */
    public void start(){
        fullVoiceName = CacheFileUtils.getVoicePath(GenerateSequenceUtil.generateSequenceNo());
        RecorderManager.getInstance().start(fullVoiceName);

    }

    /**
     * Builds the request from the logged-in user's base parameters plus the user id (sent under
     * two names) and the drawing group id, then attaches the audio.
     */
    public void comment(){
        RequestParams params = LoginManager.getInstance(this).createUserParams();
        params.addBodyParameter("loginUserID", LoginManager.getInstance(this).getUserId());
        params.addBodyParameter("comment.commentUserId", LoginManager.getInstance(this).getUserId());
        params.addBodyParameter("comment.drawingGroupId", feed.getDrawingGroupID()+"");
        commentWithSound(params);
    }

    /**
     * This sends the file from the most recent start() with its recorded seconds.
     */
    private void commentWithSound(RequestParams params){
        // Sends the seconds captured at release or timeout, e.g. 7 for a 7-second clip, alongside
        // the audio file.
        params.addBodyParameter("commentSoundTime", "" + recordTime);
        params.addBodyParameter("comment.soundFile", new File(fullVoiceName));

        ProtocolManager.getInstance(this).setRequest(ProtocolEnum.URL_USER_COMMENT, new RequestListener() {

            @Override public void onRequestSucess(ResponseMessage message) {
                // A reply carrying any error code goes to the failure path, so no counts or flags
                // change.
                if (message.getErrorCode() != null) {// 服务器拒绝
                    onRequestFiled(message.getMessage());
                    return;
                }
                // Static flags that ask these screens to reload their data.
                CommentActivity.needRefersh = true;
                CircleActivity.needUpdate = true;
                DrawTimeLineActivity.needRefersh = true;
                MessageActivity.needRefersh = true;
                DrawActivity.needRefersh = true;

                topAlertView.show("上传完成", "#cc70c54e");

                if (feed!=null) {
                    if(feed.getCommentCount()!=null){
                        // The count is kept as a string, so "4" becomes "5". Items whose count is
                        // null are left as they are.
                        int commentCount = NumberUtil.strToInt(feed.getCommentCount())+1;
                        feed.setCommentCount(commentCount+"");
                    }
                }
                // Clearing the shared data cache lets later reads fetch data that include the new
                // comment.
                DataManager.getInstance(PhotoViewActivity.this).clearCache();

                // The adapters' current items are separate references from feed, so each is
                // incremented on its own.
                if (FeedAdapter.current != null) {
                    int commentCount = NumberUtil.strToInt(FeedAdapter.current.getCommentCount())+1;
                    FeedAdapter.current.setCommentCount(commentCount+"");
                }

                if (TimeLineAdapter.current != null) {
                    int commentCount = NumberUtil.strToInt(TimeLineAdapter.current.getCommentCount())+1;
                    TimeLineAdapter.current.setCommentCount(commentCount+"");
                }
            }
            // On failure the alert is hidden and the failure told. The recording is not resent.
            @Override public void onRequestFiled(String errorMsg) {
                topAlertView.hide();
                showToast("评论失败");
            }

        }, params);
    }


    /**
     * Runs for every message it receives, and only the timeout callback posts to it. It stops the
     * recorder and timer, shows the length-limit alert, and uploads unless the gesture was dragged
     * up to cancel.
     */
    class UiHAndler extends Handler{

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            RecorderManager.getInstance().realse();
            topAlertView.showAlert("语音最长60秒");
            timeRecordView.stopTiming();
            timeRecordView.setVisibility(View.INVISIBLE);
            topAlertView.showAlaways("正在上传");
            if(!cancelComment)//发表评论
            {
                comment();
                cancelComment = true;
            }else {
                topAlertView.setVisibility(View.INVISIBLE);
                cancelComment = false;
            }
            btnRecord.setBackgroundResource(R.drawable.chat_voice_record);
        }
    }

    @Override
    public void onClick(View v) {
        // A click on the image view closes the screen, and the save button starts iconSave().
        switch (v.getId()){
            case R.id.Img:
                finish();
                break;
            case R.id.Img_Save:
                iconSave();
                break;
        }
    }

    /**
     * The saved file is named by the MD5 of the normalized, trimmed URL plus ".jpg", so the same
     * drawing always maps to the same path, and a second save only reports that the file exists. A
     * new download is added to the gallery once it finishes.
     */
    public void iconSave(){
        if (TextUtils.isEmpty(feed.getDrawing1())) {
            showToast("保存失败");
            return;
        }

        String urlMd5 = MD5Utils.md5(Utils.replaceUrl(feed.getDrawing1()).trim());

        if (TextUtils.isEmpty(urlMd5)) {
            showToast("保存失败");
            return;
        }

        final String filePath = CacheFileUtils.getPhotosPath(urlMd5 + ".jpg");

        if (CacheFileUtils.isExists(filePath)) {
            showToast("已保存");
            return;
        }

        ProtocolManager.getInstance(this).loadFile(feed.getDrawing1(), filePath, false, new RequestCallBack<File>() {
            @Override public void onSuccess(ResponseInfo<File> responseInfo) {
                BitmapUtil.galleryAddPic(filePath);
                showToast("保存至" + filePath);
            }

            @Override public void onFailure(HttpException error, String msg) {
                showToast("保存失败~");
            }
        });

    }

}
