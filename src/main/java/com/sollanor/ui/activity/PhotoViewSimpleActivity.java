/*
 * Shows a single image, given as a "picUrl" intent extra, full screen with pinch zoom, and lets
 * the user save it to the gallery. The layout is shared with the voice-comment viewer, but the
 * record button is always hidden here. Tapping the photo or the image view leaves the screen, and
 * saving skips the download when the file already exists.
 */
package com.sollanor.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView.ScaleType;

import com.belnoto.photoview.PhotoView;
import com.belnoto.photoview.PhotoViewAttacher;
import com.belnoto.photoview.PhotoViewAttacher.OnPhotoTapListener;
import com.sollanor.IHYBaseActivity;
import com.sollanor.R;
import com.sollanor.datacache.CacheFileUtils;
import com.sollanor.protocol.ProtocolManager;
import com.sollanor.tools.BitmapUtil;
import com.sollanor.tools.MD5Utils;
import com.sollanor.tools.Utils;
import com.sollanor.ui.widget.TopAlertView;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

@SuppressLint("HandlerLeak") public class PhotoViewSimpleActivity extends IHYBaseActivity implements OnClickListener{

    UiHAndler uiHAndler;
    public Button btnRecord;
    public TopAlertView topAlertView;
    private PhotoView img;
    String intentName = "";
    private boolean isHide = false;
    /**
     * Image address from the "picUrl" extra. Both loading and saving use it.
     */
    private String picUrl;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);
        btnRecord = (Button)findViewById(R.id.Btn_Record);
        btnRecord.setVisibility(View.GONE);
        topAlertView = (TopAlertView)findViewById(R.id.TopAlert);
        picUrl = getIntent().getStringExtra("picUrl");

        uiHAndler = new UiHAndler();

        topAlertView = (TopAlertView)findViewById(R.id.TopAlert);
        img = (PhotoView)findViewById(R.id.Img);
        // Loaded with auto-rotation turned on, as getBitmapDisplayConfig() sets it.
        ProtocolManager.getInstance(this).loadImage(img, picUrl, getBitmapDisplayConfig());
        img.setOnClickListener(this);
        View btnSave = findViewById(R.id.Img_Save);
        btnSave.setOnClickListener(this);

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

    private BitmapDisplayConfig getBitmapDisplayConfig(){
        BitmapDisplayConfig listDisplayConfig = new BitmapDisplayConfig();
        listDisplayConfig.setAutoRotation(true);
        return listDisplayConfig;
    }

    /**
     * Adds zoom and pan, fitted and centered. A tap on the drawn photo acts like the back key.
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



    class UiHAndler extends Handler{

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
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
     * Checks run in order: empty URL, then empty hash, then file already present, and each stops
     * with a toast. Otherwise it downloads to a path named by the MD5 of the normalized URL plus
     * ".jpg" and registers the file with the gallery on success.
     */
    public void iconSave(){
        if (TextUtils.isEmpty(picUrl)) {
            showToast("保存失败");
            return;
        }

        String urlMd5 = MD5Utils.md5(Utils.replaceUrl(picUrl).trim());

        if (TextUtils.isEmpty(urlMd5)) {
            showToast("保存失败");
            return;
        }

        final String filePath = CacheFileUtils.getPhotosPath(urlMd5 + ".jpg");

        // The same URL gives the same path, so a repeat save is only reported and not downloaded
        // again.
        if (CacheFileUtils.isExists(filePath)) {
            showToast("已保存");
            return;
        }

        ProtocolManager.getInstance(this).loadFile(picUrl, filePath, false, new RequestCallBack<File>() {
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
