/*
 * Shows a pull-to-refresh list of discovery feed units, first from a saved JSON cache and then
 * from the network. onCreateView inflates the layout once, wires the adapter, and makes this
 * fragment the list's refresh listener before starting the cache read. The cache callback hands
 * off to mHandler, which fills the adapter and calls refresh on the list. onRefresh reloads the
 * first page and rewrites the cache, while onLoadMore appends the page after the adapter's last
 * item; the feeds field is written only by the cache callback and read only by the handler.
 */
package com.sollanor.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollanor.R;
import com.sollanor.datacache.CacheStringGetTask;
import com.sollanor.datacache.DataManager;
import com.sollanor.datacache.ParserManager;
import com.sollanor.protocol.ProtocolEnum;
import com.sollanor.protocol.ProtocolManager;
import com.sollanor.ui.activity.CircleActivity;
import com.sollanor.ui.adapter.FeedAdapter;
import com.sollanor.ui.adapter.TimeLineAdapter;
import com.sollanor.ui.entity.HomePageUnitVO;
import com.sollanor.ui.entity.ResponseMessage;
import com.sollanor.ui.manager.LoginManager;
import com.sollanor.ui.widget.VPullListView;
import com.lidroid.xutils.http.RequestParams;

import java.util.List;

@SuppressLint("HandlerLeak")
public class DisCoveryDrawFragment extends BaseFragment implements VPullListView.OnRefreshLoadingMoreListener {

    public static final String TAG = "DisCoveryDrawFragment";

    /**
     * Key under which initData saves the last non-empty first page as JSON and from which
     * loadFromCache reads it back.
     */
    private static final String DISCOVERY_CACHE = "discovery_cache";

    private List<HomePageUnitVO> feeds;
    /**
     * Kept after the first inflate, so the list and the items it has loaded survive the fragment's
     * view being rebuilt.
     */
    private View root;

    private VPullListView followsList;

    private FeedAdapter adapter;


    /**
     * The bundle becomes the fragment's arguments; nothing in this class reads them.
     */
    public static DisCoveryDrawFragment newInstance(Bundle bundle) {
        DisCoveryDrawFragment fragment = new DisCoveryDrawFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * the list is updated on that thread rather than inside the cache callback.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Cached units replace the adapter data only when non-empty, but refresh is called
                // either way, so an empty or unparsable cache still leads on to the list's
                // refresh.
                case 1:
                    if (adapter != null && feeds != null && !feeds.isEmpty()) {
                        adapter.setDatas(feeds);
                        adapter.notifyDataSetChanged();
                    }
                    followsList.refresh();
                    break;
            }
        }
    };

    public DisCoveryDrawFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call builds the view and reads the cache, so the cache is read once per
        // fragment instance.
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_circle, container, false);
            initViews();
            loadFromCache();
        } else {
            // A view can have only one parent, so the kept root is detached from its old container
            // before being returned for reattachment.
            ViewGroup p = (ViewGroup) root.getParent();
            if (p != null) {
                p.removeView(root);
            }
        }
        return root;
    }

    private void initViews() {
        followsList = (VPullListView) root.findViewById(R.id.Lv_Discover);
        adapter = new FeedAdapter(getActivity(), followsList);
        followsList.setAdapter(adapter);
        followsList.setOnRefreshListener(this);
    }


    /**
     * The JSON is parsed into a ResponseMessage, and its units are stored only when a result map
     * is present; the handler is signalled even when parsing yields nothing.
     */
    private void loadFromCache() {
        DataManager.getInstance(getActivity()).getCacheString(
                DISCOVERY_CACHE, new CacheStringGetTask.CacheStringListener() {

                    @Override
                    public void onCacheStringFinish(
                            String cacheName, String jsonData) {
                        ResponseMessage responseMessage = (ResponseMessage) ParserManager.getInstance()
                                .jsonToObject(jsonData, ResponseMessage.class);
                        if (responseMessage != null && responseMessage.getResultMap() != null) {
                            feeds = responseMessage.getResultMap().getUnits();
                        }
                        mHandler.sendEmptyMessage(1);
                    }

                });
    }

    /**
     * First-page request: ten units from URL_DISCOVER with the user's base parameters and, unlike
     * loadData, no minID.
     */
    private void initData() {
        RequestParams params = LoginManager.getInstance(getActivity()).createUserParams();
        params.addBodyParameter("pageInfo.requestNum", "10");

        ProtocolManager.getInstance(getActivity()).setRequest(ProtocolEnum.URL_DISCOVER, new ProtocolManager.RequestListener() {

            @Override
            public void onRequestSucess(ResponseMessage responseMessage) {
                // The refresh indicator stops before any checks, so it ends on every success path,
                // including an empty result.
                followsList.onRefreshComplete();
                if (responseMessage.getResultMap() != null) {
                    // This local list shadows the field, which keeps whatever the cache supplied.
                    List<HomePageUnitVO> feeds = responseMessage.getResultMap().getUnits();
                    // Only a non-empty page overwrites the cache and the adapter data, so an empty
                    // reply keeps both the shown items and the last saved page.
                    if (feeds != null && !feeds.isEmpty()) {
                        String content = ParserManager.getInstance().ObjectToJson(responseMessage);
                        DataManager.getInstance(getActivity()).saveCacheStr(DISCOVERY_CACHE, content);
                        adapter.setDatas(feeds);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onRequestFiled(String errorMsg) {
                followsList.onRefreshComplete();
            }
        }, params);
    }

    public void loadData() {
        RequestParams params = LoginManager.getInstance(getActivity()).createUserParams();

        params.addBodyParameter("pageInfo.requestNum", "10");
        // With no marker yet (null or empty), minID is sent as "0"; an adapter whose getLastPage
        // returns "57" sends minID=57.
        params.addBodyParameter("pageInfo.minID",
                TextUtils.isEmpty(adapter.getLastPage()) ? "0" : adapter.getLastPage());

        ProtocolManager.getInstance(getActivity()).setRequest(ProtocolEnum.URL_DISCOVER, new ProtocolManager.RequestListener() {
            @Override
            public void onRequestSucess(ResponseMessage responseMessage) {
                if (responseMessage.getResultMap() == null) {
                    followsList.onLoadMoreComplete(true);//没有数据
                } else {
                    List<HomePageUnitVO> feeds = responseMessage.getResultMap().getUnits();
                    // An empty or missing page marks the end of the list and adds nothing.
                    if (feeds == null || feeds.isEmpty()) {
                        followsList.onLoadMoreComplete(true);//没有数据
                    } else {
                        // false is passed only when a page arrived, unlike the true used on each
                        // no-data and failure path; the units are appended after those already
                        // shown.
                        followsList.onLoadMoreComplete(false);
                        adapter.addDatas(feeds);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onRequestFiled(String errorMsg) {
                followsList.onLoadMoreComplete(true);//没有数据
            }
        }, params);
    }


    @Override
    public void onResume() {
        super.onResume();
        // needUpdate is a static flag on CircleActivity; clearing it here means
        // FollowDrawFragment's onResume, if it runs later, finds it false.
        if (CircleActivity.needUpdate) {
            CircleActivity.needUpdate = false;
            if (adapter != null) {
                adapter.notifyDataSetChanged();//更新点赞等状态
                // The static current fields of both adapters are reset only when this fragment's
                // adapter exists.
                FeedAdapter.current = null;
                TimeLineAdapter.current = null;
            }
        }
    }

    @Override
    public void onRefresh() {
        initData();
    }

    @Override
    public void onLoadMore() {
        loadData();
    }

    //返回第一个
    public void goTop() {
        // Only a visible list is moved; switching stack-from-bottom on and back off makes the list
        // lay itself out again from the top, which brings the first item into view.
        if (followsList.getVisibility() == View.VISIBLE) {
            if (!followsList.isStackFromBottom()) {
                followsList.setStackFromBottom(true);
            }
            followsList.setStackFromBottom(false);
        }
    }
}
