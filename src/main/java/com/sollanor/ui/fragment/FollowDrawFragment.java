/*
 * Shows the follow feed as a pull-to-refresh list, restoring the last saved first page before
 * asking URL_HOME_DATA for fresh data. The inflated root, list and adapter are created once in
 * onCreateView; the cache read then reaches mHandler, which loads the cached units into the
 * adapter and calls refresh on the list. A pull-down replaces the items with a new first page and
 * saves it, and reaching the end appends the next page keyed by the adapter's last-page marker.
 * The feeds field carries cached units from the cache callback to the handler and is not touched
 * by the network paths.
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
public class FollowDrawFragment extends BaseFragment implements VPullListView.OnRefreshLoadingMoreListener {
    public static final String TAG = "FollowDrawFragment";

    /**
     * Cache key holding the JSON of the last first-page response that contained units.
     */
    private static final String FOLLOW_CACHE = "follow_cache";

    private List<HomePageUnitVO> feeds;
    /**
     * Reused across view recreation; onCreateView builds it only while it is null.
     */
    private View root;

    private VPullListView followsList;

    private FeedAdapter adapter;

    /**
     * Stores the bundle as arguments, which this class never reads.
     */
    public static FollowDrawFragment newInstance(Bundle bundle) {
        FollowDrawFragment fragment = new FollowDrawFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Created with the no-argument constructor, so it runs on the Looper of the thread that
     * constructs the fragment; the cache callback only sends message 1 here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // An empty or missing cached list leaves the adapter as it was, yet refresh is
                    // still called below.
                    if (adapter != null && feeds != null && !feeds.isEmpty()) {
                        adapter.setDatas(feeds);
                        adapter.notifyDataSetChanged();
                    }
                    followsList.refresh();
                    break;
            }
        }
    };

    public FollowDrawFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_circle, container, false);
            initViews();
            loadFromCache();
        } else {
            // The kept root may still belong to the previous container, and a view can have only
            // one parent, so it is removed from there first.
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
     * The parsed units are kept only when both the response and its result map are non-null;
     * message 1 is sent in every case.
     */
    private void loadFromCache() {
        DataManager.getInstance(getActivity()).getCacheString(
                FOLLOW_CACHE, new CacheStringGetTask.CacheStringListener() {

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
     * Pull-down load: requests ten units from URL_HOME_DATA with no minID, starting the list
     * afresh.
     */
    private void initData() {
        RequestParams params = LoginManager.getInstance(getActivity()).createUserParams();
        params.addBodyParameter("pageInfo.requestNum", "10");

        ProtocolManager.getInstance(getActivity()).setRequest(ProtocolEnum.URL_HOME_DATA, new ProtocolManager.RequestListener() {

            @Override
            public void onRequestSucess(ResponseMessage responseMessage) {
                // Stopping the indicator first ends it whether or not the reply carries units.
                followsList.onRefreshComplete();
                if (responseMessage.getResultMap() != null) {
                    // Shadows the field of the same name, so cached units in the field are left
                    // unchanged.
                    List<HomePageUnitVO> feeds = responseMessage.getResultMap().getUnits();
                    // Cache and adapter change together and only for a non-empty page, so an empty
                    // reply neither clears the list nor overwrites the saved page.
                    if (feeds != null && !feeds.isEmpty()) {
                        String content = ParserManager.getInstance().ObjectToJson(responseMessage);
                        DataManager.getInstance(getActivity()).saveCacheStr(FOLLOW_CACHE, content);
                        adapter.setDatas(feeds);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onRequestFiled(String errorMsg) {
                // A failed refresh just ends the indicator; shown items and cache are kept.
                followsList.onRefreshComplete();
            }
        }, params);
    }

    public void loadData() {
        RequestParams params = LoginManager.getInstance(getActivity()).createUserParams();

        params.addBodyParameter("pageInfo.requestNum", "10");
        // minID is the adapter's last-page marker, or "0" when that is null or empty; a marker of
        // "120" sends minID=120.
        params.addBodyParameter("pageInfo.minID",
                TextUtils.isEmpty(adapter.getLastPage()) ? "0" : adapter.getLastPage());

        ProtocolManager.getInstance(getActivity()).setRequest(ProtocolEnum.URL_HOME_DATA, new ProtocolManager.RequestListener() {
            @Override
            public void onRequestSucess(ResponseMessage responseMessage) {
                if (responseMessage.getResultMap() == null) {
                    followsList.onLoadMoreComplete(true);//没有数据
                } else {
                    List<HomePageUnitVO> feeds = responseMessage.getResultMap().getUnits();
                    // true signals no more data; an empty or missing page adds nothing.
                    if (feeds == null || feeds.isEmpty()) {
                        followsList.onLoadMoreComplete(true);//没有数据
                    } else {
                        // Reported with false only when units arrived; they are added after the
                        // current items rather than replacing them.
                        followsList.onLoadMoreComplete(false);
                        adapter.addDatas(feeds);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onRequestFiled(String errorMsg) {
                // Failure is reported to the list with the same true used when no page came back.
                followsList.onLoadMoreComplete(true);//没有数据
            }
        }, params);
    }


    @Override
    public void onResume() {
        super.onResume();
        // The flag is static and shared; clearing it before use means it triggers one refresh of
        // adapter state, in whichever fragment reading it resumes first.
        if (CircleActivity.needUpdate) {
            CircleActivity.needUpdate = false;
            if (adapter != null) {
                adapter.notifyDataSetChanged();//更新点赞等状态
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
        // The list is moved only while visible; turning stack-from-bottom on and then off relays
        // it out from the top, scrolling back to the first item.
        if (followsList.getVisibility() == View.VISIBLE) {
            if (!followsList.isStackFromBottom()) {
                followsList.setStackFromBottom(true);
            }
            followsList.setStackFromBottom(false);
        }
    }
}
