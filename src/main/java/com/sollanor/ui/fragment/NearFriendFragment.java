/*
 * Lists nearby recommended users in a pull-to-refresh list, showing a cached JSON reply first and
 * then loading pages from URL_NEW_FRIEND_NEAR_BY. Refresh and load-more both send the stored GPS
 * and location settings plus a zero-based page number held in currentPageNo. That number advances
 * only when a page returns users. The cache read finishes through mHandler, which fills the
 * adapter with cached users and calls refresh on the list.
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
import com.sollanor.tools.SettingUtil;
import com.sollanor.ui.adapter.FriendAdapter;
import com.sollanor.ui.entity.RecomendUserVO;
import com.sollanor.ui.entity.ResponseMessage;
import com.sollanor.ui.manager.LoginManager;
import com.sollanor.ui.widget.VPullListView;
import com.lidroid.xutils.http.RequestParams;

import java.util.List;

/**
 * 附近的人
 */
@SuppressLint("HandlerLeak")
public class NearFriendFragment extends BaseFragment implements VPullListView.OnRefreshLoadingMoreListener {
    public static final String TAG = "NearFriendFragment";

    /**
     * Key for the JSON of the last refresh that returned users; read once when the view is first
     * built.
     */
    private static final String NEARBY_CACHE = "nearby_cache";

    private View root;
    /**
     * Number of the next page to request: initData resets it to 0 and each non-empty reply adds
     * one, so after an empty reply the same page is requested again.
     */
    private int currentPageNo = 0;

    /**
     * Users parsed from the cache, carried from the cache callback to the handler; the network
     * paths use their own local lists.
     */
    private List<RecomendUserVO> friends;
    private VPullListView lvFriend;
    private FriendAdapter adapter;


    public static NearFriendFragment newInstance(Bundle bundle) {
        NearFriendFragment fragment = new NearFriendFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Bound to the Looper of the constructing thread by the no-argument constructor; cached users
     * are shown only if present, and refresh is called in either case.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (adapter != null && friends != null && !friends.isEmpty()) {
                        adapter.setFriends(friends);
                        adapter.notifyDataSetChanged();
                    }
                    lvFriend.refresh();
                    break;
            }
        }
    };

    public NearFriendFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view, adapter and cache read are set up only on the first call; later calls reuse
        // the kept root.
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_circle, container, false);
            initViews();
            loadFromCache();
        } else {
            ViewGroup p = (ViewGroup) root.getParent();
            if (p != null) {
                // Clears every child of the old parent, root included, without requesting a layout
                // pass, so the kept root has no parent when it is returned.
                p.removeAllViewsInLayout();
            }
        }
        return root;
    }


    private void initViews() {
        adapter = new FriendAdapter(getActivity());
        lvFriend = (VPullListView) root.findViewById(R.id.Lv_Discover);
        lvFriend.setAdapter(adapter);
        lvFriend.setOnRefreshListener(this);
    }


    /**
     * The cached reply is parsed, and its recommended users are kept only when a result map
     * exists; message 1 is sent regardless.
     */
    private void loadFromCache() {
        DataManager.getInstance(getActivity()).getCacheString(
                NEARBY_CACHE, new CacheStringGetTask.CacheStringListener() {

                    @Override
                    public void onCacheStringFinish(
                            String cacheName, String jsonData) {
                        ResponseMessage responseMessage = (ResponseMessage) ParserManager.getInstance()
                                .jsonToObject(jsonData, ResponseMessage.class);
                        if (responseMessage != null && responseMessage.getResultMap() != null) {
                            friends = responseMessage.getResultMap().getRecomendUsers();
                        }
                        mHandler.sendEmptyMessage(1);
                    }

                });
    }

    private void initData() {
        // A refresh always starts again from page 0.
        currentPageNo = 0;
        RequestParams params = LoginManager.getInstance(getActivity()).createUserParams();
        String gps = SettingUtil.getValueForKey("GPS");
        // The GPS setting is used only when it splits on commas into exactly two parts: part 0 is
        // sent as latitude and part 1 as longitude, so "30.5,114.3" sends latitude=30.5 and
        // longitude=114.3, and any other shape sends no coordinates.
        if (!TextUtils.isEmpty(gps)) {
            String[] gpsll = gps.split(",");
            if (gpsll != null && gpsll.length == 2) {
                params.addQueryStringParameter("longitude", gpsll[1]);
                params.addQueryStringParameter("latitude", gpsll[0]);
            }
        }
        // location is added whatever the setting returns.
        params.addQueryStringParameter("location", SettingUtil.getValueForKey("LOCATION"));
        params.addQueryStringParameter("pageNum", "" + currentPageNo);
        ProtocolManager.getInstance(getActivity()).setRequest(ProtocolEnum.URL_NEW_FRIEND_NEAR_BY, new ProtocolManager.RequestListener() {

            @Override
            public void onRequestSucess(ResponseMessage responseMessage) {
                lvFriend.onRefreshComplete();
                if (responseMessage.getResultMap() != null) {
                    List<RecomendUserVO> friends = responseMessage.getResultMap().getRecomendUsers();
                    if (friends != null && !friends.isEmpty()) {
                        // After a successful refresh the counter goes from 0 to 1, so the first
                        // load-more asks for page 1, and a further non-empty page makes it 2.
                        currentPageNo++;
                        String content = ParserManager.getInstance().ObjectToJson(responseMessage);
                        DataManager.getInstance(getActivity()).saveCacheStr(NEARBY_CACHE, content);
                        // The replied users replace the adapter's list and the cache together, so
                        // an empty reply keeps the old ones.
                        adapter.setFriends(friends);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onRequestFiled(String errorMsg) {
                // On failure the indicator ends and the page number stays 0.
                lvFriend.onRefreshComplete();
            }
        }, params);
    }

    private void loadMore() {
        RequestParams params = LoginManager.getInstance(getActivity()).createUserParams();
        String gps = SettingUtil.getValueForKey("GPS");
        if (!TextUtils.isEmpty(gps)) {
            String[] gpsll = gps.split(",");
            if (gpsll != null && gpsll.length == 2) {
                params.addQueryStringParameter("latitude", gpsll[0]);
                params.addQueryStringParameter("longitude", gpsll[1]);
            }
        }
        params.addQueryStringParameter("location", SettingUtil.getValueForKey("LOCATION"));
        // Sends the current counter without changing it; only a non-empty reply moves it on.
        params.addQueryStringParameter("pageNum", "" + currentPageNo);
        ProtocolManager.getInstance(getActivity()).setRequest(ProtocolEnum.URL_NEW_FRIEND_NEAR_BY, new ProtocolManager.RequestListener() {

            @Override
            public void onRequestSucess(ResponseMessage responseMessage) {
                // Load-more is ended with false on every outcome: users returned, none returned,
                // or a failed request.
                lvFriend.onLoadMoreComplete(false);
                if (responseMessage.getResultMap() != null) {
                    List<RecomendUserVO> friends = responseMessage.getResultMap().getRecomendUsers();
                    if (friends != null && !friends.isEmpty()) {
                        currentPageNo++;
                        // New users are added to the end of the list getFriends returns, then the
                        // adapter is told its data changed.
                        adapter.getFriends().addAll(friends);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onRequestFiled(String errorMsg) {
                lvFriend.onLoadMoreComplete(false);
            }
        }, params);
    }


    @Override
    public void onRefresh() {
        // A pull-down runs the first-page request, and reaching the end of the list runs loadMore.
        initData();
    }

    @Override
    public void onLoadMore() {
        loadMore();
    }
}
