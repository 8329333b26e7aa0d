/*
 * Shows a paged list of the fans of one user, whose id arrives in the launching intent under
 * VIEW_USER_ID. Creation wires up the title bar and the pull list, reads that id, then fills the
 * adapter with a first refresh. Pull-to-refresh and load-more both go through loadData. It posts
 * the fans-list request and, in its callbacks, either replaces or appends adapter rows and ends
 * the list's spinner. The canRefresh flag keeps at most one such request running at a time.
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

public class FansListActivity extends IHYBaseActivity {
    /**
     * Page size sent as pageInfo.requestNum with every request, so each call asks the server for
     * ten users.
     */
    public static final int ONCE_LOAD_NUM = 10;
    /**
     * Intent extra key read by parseIntentBundle; callers put the viewed user's id under it as a
     * long.
     */
    public static final String VIEW_USER_ID = "ViewUserId";
    /**
     * 是否能够进行刷新操作
     */
    private boolean canRefresh = true;
    /**
     * title bar
     */
    private TitleBar titleBar;
    /**
     * 粉丝列表listview
     */
    private VPullListView fansLV;
    /**
     * 粉丝列表适配器
     */
    private FansListAdapter fansListAdapter;
    /**
     * 要查看的用户ID
     */
    private long viewUserID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans_list);
        init();

    }

    /**
     * Order matters: the views must exist before initData attaches the adapter, and viewUserID
     * must be read before initData's first loadData puts it into the request.
     */
    public void init() {
        initView();
        parseIntentBundle();
        initData();
    }

    /**
     * 处理传递过来的参数
     */
    private void parseIntentBundle() {
        Intent intent = getIntent();
        // getLong yields 0 when the key is absent, and that 0 is then sent as viewUserID.
        viewUserID = intent.getExtras().getLong(VIEW_USER_ID);
    }

    public void initData() {
        fansListAdapter = new FansListAdapter(this);
        fansLV.setAdapter(fansListAdapter);
        // The first load is a refresh, so it sends no minID and its result replaces the still
        // empty adapter contents.
        loadData(true);
    }


    /**
     * 加载网络数据
     *
     * @param isRefresh 是刷新还是加载更多
     */
    private void loadData(final boolean isRefresh) {
        // canRefresh acts as an in-flight guard: while a request is outstanding, further refresh
        // or load-more calls are dropped (a dropped refresh still ends its spinner) until a
        // handler below sets it back to true.
        if (!canRefresh) {
            if (isRefresh)
                fansLV.onRefreshComplete();
            return;
        }
        canRefresh = false;
        RequestParams params = LoginManager.getInstance(this).createUserParams();
        params.addBodyParameter("loginUserID", LoginManager.getInstance(this).getUserId());
        params.addBodyParameter("viewUserID", viewUserID + "");
        params.addBodyParameter("pageInfo.requestNum", ONCE_LOAD_NUM + "");
        // Only load-more pages from a cursor: the adapter's last ID becomes pageInfo.minID, or "0"
        // when the adapter has none yet. A refresh omits it and starts from the top.
        if (!isRefresh) {
            params.addBodyParameter("pageInfo.minID", TextUtils.isEmpty(fansListAdapter.getLastID()) ? "0"
                    : fansListAdapter.getLastID());
        }
        ProtocolManager.getInstance(this).setRequest(ProtocolEnum.URL_GET_FANS_LIST, new ProtocolManager.RequestListener() {
            @Override
            public void onRequestSucess(ResponseMessage responseMessage) {
                // A null result map is treated as an auth failure; this branch stops the list's
                // spinner and lets the next refresh or load-more run.
                if(responseMessage.getResultMap() == null){
                    // 鉴权失败的处理
                    if(isRefresh)
                        fansLV.onRefreshComplete();
                    else
                        fansLV.onLoadMoreComplete(true);
                    canRefresh = true;
                } else {
                    List<UserListVO> fansList = responseMessage.getResultMap().getUserList();
                    // A refresh replaces the list with whatever came back, even an empty or null
                    // list. Load-more appends only a non-empty page, passing false to
                    // onLoadMoreComplete after appending and true when nothing was added.
                    if ( isRefresh ) {
                        fansListAdapter.setFansList(fansList);
                        fansLV.onRefreshComplete();
                    } else if (fansList != null && !fansList.isEmpty()) {
                        fansListAdapter.addAll(fansList);
                        fansLV.onLoadMoreComplete(false);
                    } else {
                        fansLV.onLoadMoreComplete(true);
                    }
                    // Runs in all three branches so the list redraws after setFansList or addAll.
                    fansListAdapter.notifyDataSetChanged();
                    canRefresh = true;
                }
            }

            @Override
            public void onRequestFiled(String errorMsg) {
                if(isRefresh)
                    fansLV.onRefreshComplete();
                else
                    fansLV.onLoadMoreComplete(true);
                canRefresh = true;
            }
        }, params);
    }

    public void initView() {
        titleBar=(TitleBar)findViewById(R.id.fans_list_titlebar);
        fansLV=(VPullListView)findViewById(R.id.fans_list_lv);
        titleBar.setWidgetClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.titlebar_leftbutton:
                        FansListActivity.this.onBackPressed();
                        break;
                    default:
                        break;
                }
            }
        });

        // Both gestures share loadData, so the canRefresh guard also keeps a refresh from
        // overlapping a load-more.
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
