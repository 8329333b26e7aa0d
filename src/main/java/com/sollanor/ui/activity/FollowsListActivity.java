/*
 * Shows the users linked to the user id passed under VIEW_USER_ID, loaded ten at a time from the
 * follows-list endpoint into a pull-to-refresh list backed by FansListAdapter. A refresh requests
 * the first page and replaces the adapter's list, while load-more sends the adapter's last ID as
 * pageInfo.minID and appends. The canRefresh flag lets one request run at a time and is reset on
 * every reply or failure. Each of those paths also ends the list's refresh or load-more spinner.
 */
package com.sollanor.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.sollanor.IHYBaseActivity;
import com.sollanor.R;
import com.sollanor.protocol.ProtocolEnum;
import com.sollanor.protocol.ProtocolManager;
import com.sollanor.ui.adapter.FansListAdapter;
import com.sollanor.ui.entity.ResponseMessage;
import com.sollanor.ui.entity.UserListVO;
import com.sollanor.ui.manager.LoginManager;
import com.sollanor.ui.widget.TitleBar;
import com.sollanor.ui.widget.VPullListView;
import com.lidroid.xutils.http.RequestParams;

import java.util.List;

public class FollowsListActivity extends IHYBaseActivity{

    /**
     * Intent extra key for the long id of the user whose list is shown.
     */
    public static final String VIEW_USER_ID = "ViewUserId";

    public static final int ONCE_LOAD_NUM = 10; // 一次请求数据的条数

    private TitleBar titleBar;
    private VPullListView fansLV;

    private FansListAdapter fansListAdapter;

    private long viewUserID;

    /**
     * True when no request is in flight; loadData clears it and every callback path sets it back.
     */
    private boolean canRefresh = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follows_list);
        init();

    }

    /**
     * Order matters: initData starts the first load, which needs the views and viewUserID already
     * set.
     */
    public void init(){
        initView();
        parseIntentBundle();
        initData();
    }

    public void initData(){
        fansListAdapter = new FansListAdapter(this);
        fansLV.setAdapter(fansListAdapter);
        loadData(true);
    }
    private void parseIntentBundle(){
        Intent intent = getIntent();
        viewUserID = intent.getExtras().getLong(VIEW_USER_ID);
    }

    private void loadData(boolean isRefresh){
        // A refresh or load-more asked for while a request is pending is dropped, not queued; a
        // dropped refresh still ends its spinner.
        if(canRefresh){
            canRefresh = false;
        }else{
            if(isRefresh){
                fansLV.onRefreshComplete();
            }
            return;
        }

        RequestParams params = LoginManager.getInstance(this).createUserParams();

        params.addBodyParameter("loginUserID",LoginManager.getInstance(this).getUserId());
        params.addBodyParameter("viewUserID",""+viewUserID);
        params.addBodyParameter("pageInfo.requestNum",""+ONCE_LOAD_NUM);

        if(!isRefresh){
            // Only load-more pages from a cursor: the adapter's last ID, or "0" when it has none,
            // so a load-more on an empty list asks from the start.
            params.addBodyParameter("pageInfo.minID",(TextUtils.isEmpty(fansListAdapter.getLastID()))?"0":fansListAdapter.getLastID());
        }

        ProtocolManager.getInstance(this).setRequest(ProtocolEnum.URL_GET_FOLLOWS_LIST , new ProtocolManager.RequestListener() {
            @Override
            public void onRequestSucess(ResponseMessage response) {
                // A reply with no result map ends the spinner as a failure does, with load-more
                // passed true.
                if(response.getResultMap() == null){  // 没有数据
                    if(isRefresh){
                        fansLV.onRefreshComplete();
                    }else{
                        fansLV.onLoadMoreComplete(true);
                    }
                    canRefresh = true;
                }else{
                    List<UserListVO> fansList = response.getResultMap().getUserList();
                    // A refresh replaces the list even when the page is empty; only load-more
                    // tells an empty or null page (true) from a filled one (false).
                    if(isRefresh){
                        fansListAdapter.setFansList(fansList);
                        fansLV.onRefreshComplete();
                    }else{
                        if(fansList != null && !fansList.isEmpty()){
                            fansListAdapter.addAll(fansList);
                            fansLV.onLoadMoreComplete(false);
                        }else{
                            fansLV.onLoadMoreComplete(true);
                        }
                    }
                    fansListAdapter.notifyDataSetChanged();
                    canRefresh = true;
                }
            }

            // A failure leaves the list as it was and only ends the spinner and frees the flag.
            @Override
            public void onRequestFiled(String returnResponseMsg) {
                if(isRefresh){
                    fansLV.onRefreshComplete();
                }else{
                    fansLV.onLoadMoreComplete(true);
                }
                canRefresh = true;
            }
        },params);
    }

    public void initView(){
        titleBar = (TitleBar) findViewById(R.id.follows_list_titlebar);
        fansLV = (VPullListView) findViewById(R.id.follows_list_lv);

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

        fansLV.setOnRefreshListener(new VPullListView.OnRefreshLoadingMoreListener() {
            @Override
            public void onRefresh() {
                loadData(true);
            }

            @Override
            public void onLoadMore() {
                loadData(false);
            }
        });
    }
}
