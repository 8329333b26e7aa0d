/*
 * Lists LikedVO items for one viewed user in a pull-to-refresh list, ten per request from the
 * likes-list endpoint. The viewed user's ID comes from the launching intent under VIEW_USER_ID,
 * and init reads it before initData fires the first load. Pulling down reloads the first page and
 * replaces the adapter's rows; scrolling to the end requests the page keyed by the adapter's last
 * ID and appends it. A single canRefresh flag lets only one request run at a time, and every
 * callback path sets it back to true. Tapping a row opens DrawActivity for that row's drawing
 * group.
 */
package com.sollanor.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.sollanor.IHYBaseActivity;
import com.sollanor.R;
import com.sollanor.protocol.ProtocolEnum;
import com.sollanor.protocol.ProtocolManager;
import com.sollanor.ui.adapter.LikeLVAdapter;
import com.sollanor.ui.entity.LikedVO;
import com.sollanor.ui.entity.ResponseMessage;
import com.sollanor.ui.manager.LoginManager;
import com.sollanor.ui.widget.TitleBar;
import com.sollanor.ui.widget.VPullListView;
import com.lidroid.xutils.http.RequestParams;

import java.util.List;

/**
 * 赞
 */
public class LikeActivity extends IHYBaseActivity {
    private TitleBar titleBar;
    private VPullListView likedLV;
    private LikeLVAdapter likedLVAdapter;
    private long viewUserID;
    /**
     * False while a request is in flight; loadData ignores calls until a callback restores it, so
     * a pull and a load-more cannot overlap.
     */
    private boolean canRefresh = true;
    public static final String VIEW_USER_ID = "ViewUserId";

    /**
     * Page size, sent as pageInfo.requestNum with every request.
     */
    public static final int ONCE_LOAD_NUM = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_like);
        init();
    }

    public void init(){
        initView();
        parseIntentBundle();
        initData();
    }

    public void initData() {
        likedLVAdapter = new LikeLVAdapter(this);
        likedLV.setAdapter(likedLVAdapter);
        // true requests the first page, which carries no minID.
        loadData(true);
    }
    private void parseIntentBundle() {
        Intent intent = getIntent();
        // A missing key yields 0 from getLong; an intent with no extras makes getExtras() null and
        // this line throws.
        viewUserID = intent.getExtras().getLong(VIEW_USER_ID);
    }
    @Override
    protected void onNewIntent(Intent intent) {
        // getIntent() is not replaced here, so a relaunch through this path keeps the earlier
        // viewUserID and list.
        super.onNewIntent(intent);
    }

    private void loadData(final boolean isRefresh) {
        if(canRefresh) {
            canRefresh = false;
            RequestParams params = LoginManager.getInstance(this).createUserParams();
            params.addBodyParameter("loginUserID", LoginManager.getInstance(this).getUserId());
            params.addBodyParameter("viewUserID", viewUserID+"");
            params.addBodyParameter("pageInfo.requestNum", ONCE_LOAD_NUM+"");

            if(!isRefresh){// 获取下一页，要添加minID参数
                // An empty adapter sends minID 0; otherwise its last ID is sent, so a last ID of
                // "57" gives pageInfo.minID=57 with requestNum 10.
                params.addBodyParameter("pageInfo.minID",
                        TextUtils.isEmpty(likedLVAdapter.getLastID())?"0":likedLVAdapter.getLastID());
            }

            ProtocolManager.getInstance(LikeActivity.this).setRequest(ProtocolEnum.URL_GET_LIKES_LIST,
                    new ProtocolManager.RequestListener() {

                        @Override
                        public void onRequestSucess(ResponseMessage responseMessage) {

                            // A reply with no result map still ends whichever spinner is running,
                            // and it completes load-more with true, the same as an empty page.
                            if (responseMessage.getResultMap() == null) {
                                if (isRefresh) {
                                    likedLV.onRefreshComplete();
                                } else {
                                    likedLV.onLoadMoreComplete(true);
                                }
                                canRefresh = true;
                            } else {
                                List<LikedVO> likeds = responseMessage
                                        .getResultMap().getLikedList();
                                if (isRefresh) {
                                    // A refresh replaces the rows whatever the list holds, even if
                                    // it is empty or null.
                                    likedLVAdapter.setLikeds(likeds);
                                    likedLV.onRefreshComplete();
                                } else {
                                    // Only a non-empty page is appended and completes load-more
                                    // with false; an empty or null page completes it with true.
                                    if (likeds != null && !likeds.isEmpty()) {
                                        likedLVAdapter.addAll(likeds);
                                        likedLV.onLoadMoreComplete(false);
                                    } else {
                                        likedLV.onLoadMoreComplete(true);
                                    }
                                }
                                likedLVAdapter.notifyDataSetChanged();
                                canRefresh = true;
                            }
                        }

                        @Override
                        public void onRequestFiled(String errorMsg) {
                            // Failure ends the matching spinner the same way an empty result does
                            // and reopens the guard.
                            if (isRefresh) {
                                likedLV.onRefreshComplete();
                            } else {
                                likedLV.onLoadMoreComplete(true);
                            }
                            canRefresh = true;
                        }
                    }, params);

        } else if (isRefresh) {
            // a refresh dropped while a request is pending still ends its spinner
            likedLV.onRefreshComplete();
        }
    }

    public void initView() {
        titleBar = (TitleBar)findViewById(R.id.like_titlebar);
        likedLV = (VPullListView)findViewById(R.id.like_lv);
        titleBar.setWidgetClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.titlebar_leftbutton:
                        onBackPressed();
                        break;
                }
            }
        });
        likedLV.setOnRefreshListener(new VPullListView.OnRefreshLoadingMoreListener() {
            @Override
            public void onRefresh() {
                loadData(true);
            }

            @Override
            public void onLoadMore() {
                loadData(false);
            }
        });
        likedLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

                LikedVO likedVO = (LikedVO) adapter.getItemAtPosition(position);
                Intent intent = new Intent(LikeActivity.this, DrawActivity.class);
                // The row's drawing group ID is the only data passed on; DrawActivity loads the
                // rest from it.
                intent.putExtra(DrawActivity.drawId, likedVO.getDrawingGroupID());

                startActivity(intent);
            }
        });
    }
}
