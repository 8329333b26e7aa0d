/*
 * Shows newly joined users in a pull list. On first creation it reads the cached first page, shows
 * it, then calls refresh on the list. A refresh resets paging to page 0, replaces the rows and
 * saves that answer as the new cache. Load more requests the next page and appends it.
 * currentPageNo is shared by both paths and is read when request parameters are built.
 */
package com.sollanor.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollanor.R;
import com.sollanor.datacache.CacheStringGetTask;
import com.sollanor.datacache.DataManager;
import com.sollanor.datacache.ParserManager;
import com.sollanor.protocol.ProtocolEnum;
import com.sollanor.protocol.ProtocolManager;
import com.sollanor.ui.adapter.NewFriendAdapter;
import com.sollanor.ui.entity.RecomendUserVO;
import com.sollanor.ui.entity.ResponseMessage;
import com.sollanor.ui.manager.LoginManager;
import com.sollanor.ui.widget.VPullListView;
import com.lidroid.xutils.http.RequestParams;

import java.util.List;

/**
 * 最新加入的学友
 */
@SuppressLint("HandlerLeak")
public class NewFriendFragment extends BaseFragment implements VPullListView.OnRefreshLoadingMoreListener {
    public static final String TAG = "NewFriendFragment";

    /**
     * Cache key for the last non-empty first page, stored as the whole response JSON.
     */
    private static final String NEW_FRIEND_CACHE = "new_friend_cache";

    private View root;
    /**
     * Page number sent with the next request: 0 on refresh, advanced after each non-empty page.
     */
    private int currentPageNo = 0;

    /**
     * Holds only the list read from the cache; the network handlers use their own local lists.
     */
    private List<RecomendUserVO> friends;
    private VPullListView lvFriend;
    private NewFriendAdapter adapter;

    public static NewFriendFragment newInstance(Bundle bundle) {
        NewFriendFragment fragment = new NewFriendFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Message 1 comes from the cache callback and shows the cached users on the main thread.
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
                    // Runs whether or not the cache held users, so an empty or unreadable cache
                    // still reaches the list refresh.
                    lvFriend.refresh();
                    break;
            }
        }
    };

    public NewFriendFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept for the fragment's life, so the views, the adapter and the
        // cache load are set up only once.
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_circle, container, false);
            initViews();
            loadFromCache();
        } else {
            ViewGroup p = (ViewGroup) root.getParent();
            if (p != null) {
                // A view cannot be returned while still attached to its old parent. This call
                // clears every child of that parent, not only root.
                p.removeAllViewsInLayout();
            }
        }
        return root;
    }

    private void initViews() {
        adapter = new NewFriendAdapter(getActivity());
        lvFriend = (VPullListView) root.findViewById(R.id.Lv_Discover);
        lvFriend.setAdapter(adapter);
        lvFriend.setOnRefreshListener(this);
    }

    private void loadFromCache() {
        DataManager.getInstance(getActivity()).getCacheString(
                NEW_FRIEND_CACHE, new CacheStringGetTask.CacheStringListener() {

                    @Override
                    public void onCacheStringFinish(String cacheName, String jsonData) {
                        // If parsing yields null or no resultMap, friends keeps its value and the
                        // handler adds nothing.
                        ResponseMessage responseMessage = (ResponseMessage) ParserManager.getInstance()
                                .jsonToObject(jsonData, ResponseMessage.class);
                        if (responseMessage != null && responseMessage.getResultMap() != null) {
                            friends = responseMessage.getResultMap().getRecomendNewUserList();
                        }
                        mHandler.sendEmptyMessage(1);
                    }

                });
    }

    private RequestParams createParams() {
        RequestParams params = LoginManager.getInstance(getActivity()).createUserParams();
        params.addBodyParameter("loginUserID", LoginManager.getInstance(getActivity()).getUserId());
        // Read when createParams runs, that is, when the request is built. After a refresh that
        // got rows it is 1, so the first load more asks for page 1 and then moves it to 2.
        params.addBodyParameter("pageNum", "" + currentPageNo);
        return params;
    }

    private void initData() {
        // Must come before createParams() below, which is evaluated as an argument after this line
        // and so sends page 0.
        currentPageNo = 0;
        ProtocolManager.getInstance(getActivity()).setRequest(ProtocolEnum.URL_NEW_FRIEND, new ProtocolManager.RequestListener() {

            @Override
            public void onRequestSucess(ResponseMessage responseMessage) {
                // Ends the refresh indicator on every success, before the answer is looked at.
                lvFriend.onRefreshComplete();
                if (responseMessage.getResultMap() != null) {
                    List<RecomendUserVO> friends = responseMessage.getResultMap().getRecomendNewUserList();
                    // An empty page keeps the list and the cache as they are.
                    if (friends != null && !friends.isEmpty()) {
                        currentPageNo++;
                        // Serializes the whole response, so loadFromCache can parse it back
                        // through the same ResponseMessage path. Only refresh answers are cached.
                        String content = ParserManager.getInstance().ObjectToJson(responseMessage);
                        DataManager.getInstance(getActivity()).saveCacheStr(NEW_FRIEND_CACHE, content);
                        // Replaces rather than appends, since a refresh starts the list over with
                        // page 0.
                        adapter.setFriends(friends);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onRequestFiled(String errorMsg) {
                lvFriend.onRefreshComplete();
            }
        }, createParams());
    }

    private void loadMore() {
        ProtocolManager.getInstance(getActivity()).setRequest(ProtocolEnum.URL_NEW_FRIEND, new ProtocolManager.RequestListener() {

            @Override
            public void onRequestSucess(ResponseMessage responseMessage) {
                // Starts as null, so a missing resultMap falls into the same branch as an empty
                // page.
                List<RecomendUserVO> friends = null;
                if (responseMessage.getResultMap() != null) {
                    friends = responseMessage.getResultMap().getRecomendNewUserList();
                }
                if (friends != null && !friends.isEmpty()) {
                    currentPageNo++;
                    // The next page goes after the users already shown.
                    if (adapter.getFriends() == null) {
                        adapter.setFriends(friends);
                    } else {
                        adapter.getFriends().addAll(friends);
                    }
                    adapter.notifyDataSetChanged();
                    lvFriend.onLoadMoreComplete(false);
                } else {
                    // true is passed only when the page came back empty or without a result map;
                    // currentPageNo then stays put.
                    lvFriend.onLoadMoreComplete(true);
                }
            }

            @Override
            public void onRequestFiled(String errorMsg) {
                // A failed request passes false, the same as a page that added rows, and leaves
                // currentPageNo unchanged.
                lvFriend.onLoadMoreComplete(false);
            }
        }, createParams());
    }

    @Override
    public void onRefresh() {
        initData();
    }

    @Override
    public void onLoadMore() {
        loadMore();
    }
}
