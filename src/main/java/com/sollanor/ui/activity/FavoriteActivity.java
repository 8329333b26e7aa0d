/*
 * Shows the users who liked one image post, together with the post's first image, which opens
 * PhotoViewActivity full size when tapped. The post arrives in the intent as a HomePageUnitVO
 * under "img". initData fetches the first page and replaces the adapter's likes; loadData fetches
 * the next page from the adapter's last-page cursor and appends it. Both hit the same favorites
 * endpoint with the post's drawingGroupID and, when a stored "GPS" setting exists, its
 * coordinates. Pull-to-refresh calls initData and load-more calls loadData.
 */
package com.sollanor.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.sollanor.IHYBaseActivity;
import com.sollanor.R;
import com.sollanor.protocol.ProtocolEnum;
import com.sollanor.protocol.ProtocolManager;
import com.sollanor.tools.SettingUtil;
import com.sollanor.ui.adapter.FavoriteAdapter;
import com.sollanor.ui.entity.HomePageUnitVO;
import com.sollanor.ui.entity.LikedVO;
import com.sollanor.ui.entity.ResponseMessage;
import com.sollanor.ui.manager.LoginManager;
import com.sollanor.ui.widget.VPullListView;
import com.lidroid.xutils.http.RequestParams;

import java.util.List;

/**
 * 点过赞的人
 */

public class FavoriteActivity extends IHYBaseActivity {


    private VPullListView lvFavorite;
    private FavoriteAdapter favoriteAdapter;
    /**
     * The post whose likes are shown; it is set from the "img" extra and then supplies the image
     * URL, the request's drawingGroupID and the extra handed to PhotoViewActivity.
     */
    private HomePageUnitVO feed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        findViewById(R.id.titlebar_leftbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FavoriteActivity.this.onBackPressed();
            }
        });

        // The post is read back with Bundle.get and cast, under the same "img" key that is later
        // used to pass it to PhotoViewActivity.
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                feed = (HomePageUnitVO) bundle.get("img");
            }
        }

        lvFavorite = (VPullListView) findViewById(R.id.Lv_Comment);
        favoriteAdapter = new FavoriteAdapter(this);
        lvFavorite.setAdapter(favoriteAdapter);


        // The adapter must be attached before this first request, because its callback writes into
        // favoriteAdapter and ends lvFavorite's refresh.
        initData();

        //----------------显示图片start---------------------
        ImageView imgeRight = (ImageView) findViewById(R.id.img_right);

        ProtocolManager.getInstance(this).loadImage(imgeRight, feed.getDrawing1());
        // 查看大图
        imgeRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FavoriteActivity.this,PhotoViewActivity.class);
                intent.putExtra("img", feed);
                startActivity(intent);
            }
        });

        //----------------显示图片end---------------------
        // 添加上拉加载，下拉刷新
        lvFavorite.setOnRefreshListener(new VPullListView.OnRefreshLoadingMoreListener() {

            @Override
            public void onRefresh() {
                initData();
            }

            @Override
            public void onLoadMore() {
                loadData();
            }
        });

    }

    /**
     * Load-more sends the adapter's getLastPage value as minId, or "0" when it is empty, so the
     * server returns the page after the rows already shown.
     */
    public void loadData() {

        RequestParams params = LoginManager.getInstance(this).createUserParams();
        params.addBodyParameter("drawingGroupID", feed.getDrawingGroupID() + "");//图片编号
        params.addBodyParameter("minId", TextUtils.isEmpty(favoriteAdapter.getLastPage()) ? "0" : favoriteAdapter.getLastPage());
        //补上GPS信息
        String gps = SettingUtil.getValueForKey("GPS");
        // The stored value is split on a comma and used only when it has exactly two parts, first
        // latitude, then longitude. "31.2,121.5" gives latitude 31.2 and longitude 121.5, while an
        // empty value or a single number sends no coordinates.
        if (!TextUtils.isEmpty(gps)) {
            String[] gpsll = gps.split(",");
            if (null != gpsll && gpsll.length == 2 ) {
                params.addBodyParameter("longitude", gpsll[1]); // 经度
                params.addBodyParameter("latitude", gpsll[0]); // 纬度
            }
        }
        //动态列表
        ProtocolManager.getInstance(FavoriteActivity.this).setRequest(ProtocolEnum.URL_HOME_FAVORITE, new ProtocolManager.RequestListener() {
            @Override
            public void onRequestSucess(ResponseMessage responseMessage) {
                // A null result map, an empty page and a failed request all pass true to
                // onLoadMoreComplete; only a page that added rows passes false.
                if(responseMessage.getResultMap() == null) {
                    lvFavorite.onLoadMoreComplete(true);
                } else {
                    List<LikedVO> likesLikedVOs = responseMessage.getResultMap().getLikedList();
                    if (null != likesLikedVOs && !likesLikedVOs.isEmpty()) {
                        favoriteAdapter.add(likesLikedVOs);
                        favoriteAdapter.notifyDataSetChanged();
                        lvFavorite.onLoadMoreComplete(false);
                    }else {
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

    /**
     * 获取数据
     */
    public void initData() {
        // Refresh sends the same parameters as loadData but without minId, so the server returns
        // the first page.
        RequestParams params = LoginManager.getInstance(this).createUserParams();
        params.addBodyParameter("drawingGroupID", feed.getDrawingGroupID() + "");//图片编号
        //补上GPS信息
        String gps = SettingUtil.getValueForKey("GPS");
        if (!TextUtils.isEmpty(gps)) {
            String[] gpsll = gps.split(",");
            if (null != gpsll && gpsll.length == 2 ) {
                params.addBodyParameter("longitude", gpsll[1]); // 经度
                params.addBodyParameter("latitude", gpsll[0]); // 纬度
            }
        }

        //动态列表
        ProtocolManager.getInstance(FavoriteActivity.this).setRequest(ProtocolEnum.URL_HOME_FAVORITE, new ProtocolManager.RequestListener() {
            @Override
            public void onRequestSucess(ResponseMessage responseMessage) {
                // The spinner ends before the result is checked, so a null result map or a null
                // list still stops it and leaves the current rows in place. An empty list does
                // replace them.
                lvFavorite.onRefreshComplete();
                if(responseMessage.getResultMap() == null)
                    return; // 处理鉴权异常
                List<LikedVO> likesLikedVOs = responseMessage.getResultMap().getLikedList();
                if (null != likesLikedVOs) {
                    favoriteAdapter.setLikes(likesLikedVOs);
                    favoriteAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onRequestFiled(String errorMsg) {
                lvFavorite.onRefreshComplete();
            }
        }, params);
    }


}
