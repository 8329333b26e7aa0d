/*
 * Shows recommended users in a pull-to-refresh list whose first row is the adapter's head row. On
 * first creation the view is built. The last saved first page is then read from the cache and
 * shown, and the list is refreshed. A refresh asks the server for page 0, and loadMore asks for
 * the page in currentPageNo; both build their requests through createParams. A refresh that
 * returns users replaces everything after the head and saves the whole response as the cache.
 * Load-more pages are appended and never cached. The root view is kept across view re-creations,
 * so the list and its data survive.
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
import com.sollanor.ui.adapter.FriendAdapter;
import com.sollanor.ui.entity.RecomendUserVO;
import com.sollanor.ui.entity.ResponseMessage;
import com.sollanor.ui.manager.LoginManager;
import com.sollanor.ui.widget.VPullListView;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友推荐: position 0 of the list is FriendAdapter's head row (可能认识的人, opens SameFriendAcivity)
 */
@SuppressLint("HandlerLeak")
public class RecomFriendFragment extends BaseFragment implements VPullListView.OnRefreshLoadingMoreListener {
    public static final String TAG = "RecomFriendFragment";

    /**
     * Cache key under which the JSON of the last non-empty first page is stored and read back.
     */
    private static final String RECOM_FRIEND_CACHE = "recom_friend_cache";

    private View root;
    /**
     * Page number sent with the next request: 0 on refresh, advanced after each non-empty page.
     */
    private int currentPageNo = 0;

    /**
     * Users parsed from the cache, written by the cache callback and read by mHandler; network
     * pages use their own local lists.
     */
    private List<RecomendUserVO> friends;
    private VPullListView lvFriend;
    private FriendAdapter adapter;

    public static RecomFriendFragment newInstance(Bundle bundle) {
        RecomFriendFragment fragment = new RecomFriendFragment();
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
                    // The cache may be empty or unparsable, so the users are checked before
                    // showing; showFriends adds the head placeholder itself.
                    if (adapter != null && friends != null && !friends.isEmpty()) {
                        showFriends(friends);
                    }
                    // Runs whether or not the cache held any users.
                    lvFriend.refresh();
                    break;
            }
        }
    };

    public RecomFriendFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first call builds the view and starts the cache load; later calls reuse root and
        // keep the list as it was.
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_circle, container, false);
            initViews();
            // Must follow initViews, because the cache callback reaches adapter and lvFriend
            // through mHandler.
            loadFromCache();
        } else {
            // A reused root may still sit in the previous container; emptying that parent detaches
            // it so it can be returned and attached again.
            ViewGroup p = (ViewGroup) root.getParent();
            if (p != null) {
                p.removeAllViewsInLayout();
            }
        }
        return root;
    }

    private void initViews() {
        adapter = new FriendAdapter(getActivity());
        adapter.showHead();
        // The head row shows even before any user arrives.
        adapter.setFriends(withHead(null));
        lvFriend = (VPullListView) root.findViewById(R.id.Lv_Discover);
        lvFriend.setAdapter(adapter);
        lvFriend.setOnRefreshListener(this);
    }

    private void loadFromCache() {
        DataManager.getInstance(getActivity()).getCacheString(
                RECOM_FRIEND_CACHE, new CacheStringGetTask.CacheStringListener() {

                    @Override
                    public void onCacheStringFinish(String cacheName, String jsonData) {
                        // The cache holds a whole ResponseMessage as saved by initData, so it is
                        // parsed back the same way.
                        ResponseMessage responseMessage = (ResponseMessage) ParserManager.getInstance()
                                .jsonToObject(jsonData, ResponseMessage.class);
                        if (responseMessage != null && responseMessage.getResultMap() != null) {
                            friends = responseMessage.getResultMap().getRecomendUsers();
                        }
                        // The screen work goes through mHandler, so it runs on mHandler's thread
                        // rather than on the thread that delivers the cache string.
                        mHandler.sendEmptyMessage(1);
                    }

                });
    }

    /**
     * FriendAdapter draws position 0 as its head row and never binds the user there, so the users
     * go after a placeholder entry.
     */
    private List<RecomendUserVO> withHead(List<RecomendUserVO> users) {
        List<RecomendUserVO> list = new ArrayList<RecomendUserVO>();
        list.add(new RecomendUserVO());
        if (users != null) {
            list.addAll(users);
        }
        return list;
    }

    private void showFriends(List<RecomendUserVO> users) {
        // Replaces the whole list; e.g. 3 users become 4 rows, with the placeholder first.
        adapter.setFriends(withHead(users));
        adapter.notifyDataSetChanged();
    }

    private RequestParams createParams() {
        // Starts from the session parameters userID and passID and adds the user and the page.
        // pageNum is read when this is called, so initData must reset currentPageNo before calling
        // it.
        RequestParams params = LoginManager.getInstance(getActivity()).createUserParams();
        params.addBodyParameter("loginUserID", LoginManager.getInstance(getActivity()).getUserId());
        params.addBodyParameter("pageNum", "" + currentPageNo);
        return params;
    }

    private void initData() {
        // Reset before createParams() is evaluated below, so a refresh always asks for page 0.
        currentPageNo = 0;
        ProtocolManager.getInstance(getActivity()).setRequest(ProtocolEnum.URL_NEW_FRIEND_RECOMMEND, new ProtocolManager.RequestListener() {

            @Override
            public void onRequestSucess(ResponseMessage responseMessage) {
                // The refresh indicator is ended first, whether or not users came back.
                lvFriend.onRefreshComplete();
                if (responseMessage.getResultMap() != null) {
                    List<RecomendUserVO> friends = responseMessage.getResultMap().getRecomendUsers();
                    // An empty page keeps the list and the cache as they are.
                    if (friends != null && !friends.isEmpty()) {
                        // Trace: page 0 has users, so currentPageNo becomes 1 and the next
                        // loadMore asks for page 1.
                        currentPageNo++;
                        String content = ParserManager.getInstance().ObjectToJson(responseMessage);
                        // Only refreshed first pages are cached, so the cache never holds appended
                        // pages.
                        DataManager.getInstance(getActivity()).saveCacheStr(RECOM_FRIEND_CACHE, content);
                        showFriends(friends);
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
        ProtocolManager.getInstance(getActivity()).setRequest(ProtocolEnum.URL_NEW_FRIEND_RECOMMEND, new ProtocolManager.RequestListener() {

            @Override
            public void onRequestSucess(ResponseMessage responseMessage) {
                List<RecomendUserVO> friends = null;
                if (responseMessage.getResultMap() != null) {
                    friends = responseMessage.getResultMap().getRecomendUsers();
                }
                if (friends != null && !friends.isEmpty()) {
                    // Advanced only on a non-empty page, so an empty or failed request asks for
                    // the same page next time.
                    currentPageNo++;
                    // The next page goes after the users already shown.
                    adapter.getFriends().addAll(friends);
                    adapter.notifyDataSetChanged();
                    // The flag is false after a page with users and true when the page was empty
                    // or missing.
                    lvFriend.onLoadMoreComplete(false);
                } else {
                    lvFriend.onLoadMoreComplete(true);
                }
            }

            @Override
            public void onRequestFiled(String errorMsg) {
                // A failure ends the load with false, as after a page with users, so the same page
                // can be asked for again.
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
