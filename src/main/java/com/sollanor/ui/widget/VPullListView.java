/*
 * Extends ListView with a pull-down header that refreshes and a footer that loads more. Touch
 * events go from onTouchEvent into doActionDown, doActionMove and doActionUp. These stretch the
 * header through its top padding and move mlistViewState from normal through pull and release to
 * loading, and switchViewState redraws the header for each state. A release in the release state
 * calls onRefresh, which either calls the listener at once or first starts a location request
 * whose callbacks then call it. onScroll caches the top index that gates pulling, and
 * onScrollStateChanged or a footer click starts load-more, tracked in loadingMoreState; the caller
 * ends each cycle with onRefreshComplete or onLoadMoreComplete.
 */
package com.sollanor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sollanor.R;
import com.sollanor.tools.DateUtil;
import com.sollanor.tools.Utils;
import com.sollanor.ui.manager.LogManager;
import com.sollanor.ui.manager.VLocationManager;

/**
 * ListView下拉刷新，上拉加载控件
 * <p/>
 * 使用方式:
 * 1.上拉加载与下拉刷新是一起使用的，只需要调用setOnRefreshListener()方法，实现监听器，就可以回调下拉或上拉方法，
 * 但有时候我们想单独使用下拉刷新或上拉加载，这时候可以使用lockRefresh()或者lockLoadMore()方法屏蔽掉其中一个事件调用
 * 2.onRefreshComplete(),刷新加载失败或成功之后，调用此方法，通过标志，切换加载与刷新到正常状态
 * 3.onLoadMoreComplete(boolean flag),加载更多完成之后调用，将底部切换回正常状态
 */
public class VPullListView extends ListView implements View.OnClickListener,
        AbsListView.OnScrollListener, VLocationManager.VLocationListener {
    /**
     * Finger travel is divided by this before it moves the header, so a 100 px drag shifts the
     * header 50 px.
     */
    private static final int RATIO = 2;// 实际的padding的距离与界面上偏移距离的比例
    /**
     * Cached by onScroll and read only by the go-top threshold in onScrollStateChanged.
     */
    private int visibleItemCount;// 可见条目数
    /**
     * Measured once in initHeadView. A top padding of minus this value hides the header exactly,
     * and a pull of more than this after dividing by RATIO arms the release.
     */
    private int mHeadViewHeight;// 头部高度
    /**
     * Starts at -1, so no pull can be recorded until onScroll has reported the position; a pull
     * starts only when this is 0, meaning the header row is at the top.
     */
    private int mFirstItemIndex = -1;// 首索引

    /**
     * Taken when a pull starts; each move measures its offset against it.
     */
    private int mStartY;// 按下Y坐标
    private int mMoveY;// 移动Y坐标

    // 是否已记录下拉起点
    private boolean mIsRecord = false;

    private View mHeadView;
    private ImageView mArrowImageView;
    private ProgressBar mHeadProgressBar;
    private TextView mRefreshTextview;
    private TextView lastReTextView;
    private Animation animation;
    private Animation reverseAnimation;

    // header view status flag
    private DListViewState mlistViewState = DListViewState.LV_NORMAL;
    /**
     * Footer state. Load-more starts only from LV_NORMAL, and while it is LV_LOADING the header
     * pull is bypassed and refresh requests are ignored.
     */
    private DListViewLoadingMore loadingMoreState = DListViewLoadingMore.LV_NORMAL;
    /**
     * Set when the finger goes back from the release zone into the pull zone, so that
     * switchViewState plays the reverse arrow animation once.
     */
    private boolean mBack = false;
    /**
     * Cleared when a pull is pushed back above its start point; while false, onTouchEvent consumes
     * events without letting the list scroll, until the finger lifts.
     */
    private boolean isScroller = true;
    /**
     * Set by lockRefresh. onTouchEvent then hands every event straight to ListView, so no pull can
     * start, though refresh() still works.
     */
    private boolean isLock = false;
    /**
     * Set by lockLoadMore; decides whether a finished refresh puts the footer back to LV_NORMAL or
     * to LV_OVER.
     */
    private boolean isUnLoad = false;
    /**
     * When true, onRefresh runs a location request before calling the refresh listener.
     */
    private boolean isNeedLoc = false;

    private Context context;
    // 加载更多布局
    private View mLoadingView;
    private ProgressBar loadingProgressBar;
    private TextView loadingTextView;
    // 下拉刷新、上拉加载监听器
    private OnRefreshLoadingMoreListener onRefreshLoadingMoreListener;
    // 回到顶部监听器
    private ListViewScrollListener listener;

    // 底部加载布局
    private View mFootView;
    private View mLoadMoreView;
    private TextView mLoadMoreTextView;


    /**
     * Both constructors build the header and footer before storing context, so that setup uses the
     * argument. A transparent cache color hint keeps the list from painting a solid colour behind
     * rows while scrolling.
     */
    public VPullListView(Context context) {
        super(context, null);
        initDragListView(context);
        this.context = context;
        setCacheColorHint(0);
    }

    public VPullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDragListView(context);
        this.context = context;
        setCacheColorHint(0);
    }

    /**
     * setOnRefreshListener:上拉、下拉监听器.
     */

    public void setOnRefreshListener(OnRefreshLoadingMoreListener onRefreshLoadingMoreListener) {
        this.onRefreshLoadingMoreListener = onRefreshLoadingMoreListener;
    }

    /**
     * Receives an OnGoTop call each time scrolling comes to rest.
     */
    public void setOnSorllListener(ListViewScrollListener listener) {
        this.listener = listener;
    }

    /**
     * lockRefresh:关闭下拉刷新功能.
     */

    public void lockRefresh() {
        isLock = true;
    }

    /**
     * unLockRefresh:开启下拉刷新功能.
     */

    public void unLockRefresh() {
        isLock = false;
    }

    /***
     * lockLoadMore:加载完所有数据之后，锁住加载更多功能.
     */

    public void lockLoadMore() {
        // The footer goes to LV_OVER, which is hidden and which onScrollStateChanged and onClick
        // refuse to load from; isUnLoad keeps it there after later refreshes.
        isUnLoad = true;
        updateLoadMoreViewState(DListViewLoadingMore.LV_OVER);
    }

    /**
     * unLoadMore:解锁加载更多功能.
     */

    public void unLoadMore() {
        // Only clears the flag; the footer stays LV_OVER until changeFooter(true) or
        // onRefreshComplete sets it back to normal.
        isUnLoad = false;
    }

    public void lockLoc() {
        // Refreshes started after this first run a location request; see onRefresh.
        isNeedLoc = true;
    }

    public void unLockLoc() {
        isNeedLoc = false;
    }

    /**
     * 切换底部状态：true为正常，false为加载完毕
     *
     * @param flag
     */
    public void changeFooter(boolean flag) {
        if (flag) {
            updateLoadMoreViewState(DListViewLoadingMore.LV_NORMAL);
        } else {
            updateLoadMoreViewState(DListViewLoadingMore.LV_OVER);
        }
    }

    /**
     * 初始化ListView
     */
    private void initDragListView(Context context) {
        initHeadView(context);
        initLoadMoreView(context);
        // The list listens to its own scrolling, to track the top index and to detect reaching the
        // bottom.
        setOnScrollListener(this);
        // The footer starts in LV_OVER, so load-more stays off until changeFooter(true) or a
        // finished refresh while isUnLoad is false.
        changeFooter(false);
    }

    /**
     * init head view 初始化顶部
     */

    private void initHeadView(Context context) {
        mHeadView = LayoutInflater.from(context).inflate(
                R.layout.view_pulllist_header, null);
        mArrowImageView = (ImageView) mHeadView
                .findViewById(R.id.head_arrowImageView);
        mArrowImageView.setMinimumWidth(60);
        mHeadProgressBar = (ProgressBar) mHeadView
                .findViewById(R.id.head_progressBar);
        lastReTextView = (TextView) mHeadView
                .findViewById(R.id.head_lastTextView);
        mRefreshTextview = (TextView) mHeadView
                .findViewById(R.id.head_tipsTextView);
        // measure
        measureView(mHeadView);
        // The height must be known before layout so that the negative padding below hides exactly
        // the header.
        mHeadViewHeight = mHeadView.getMeasuredHeight();
        // Added as a non-selectable row at position 0, which is why an mFirstItemIndex of 0 means
        // the list is at its top.
        addHeaderView(mHeadView, null, false);
        // 初始时隐藏头部
        mHeadView.setPadding(0, -1 * mHeadViewHeight, 0, 0);
        initAnimation();
    }

    /**
     * initLoadMoreView:初始化底部加载更多布局.
     */

    private void initLoadMoreView(Context context) {
        mFootView = LayoutInflater.from(context).inflate(
                R.layout.view_pulllist_footer, null);
        mLoadMoreView = mFootView.findViewById(R.id.load_more_view);
        mLoadMoreTextView = (TextView) mFootView
                .findViewById(R.id.load_more_tv);
        mLoadingView = mFootView.findViewById(R.id.loading_layout);
        loadingTextView = (TextView) mFootView.findViewById(R.id.loading_text);
        loadingProgressBar = (ProgressBar) mFootView
                .findViewById(R.id.loading_progressbar);
        mLoadMoreView.setOnClickListener(this);
        addFooterView(mFootView, null, false);
    }

    /**
     * initAnimation:箭头动画.
     */

    private void initAnimation() {
        // Rotates the arrow half a turn about its centre in 250 ms; fillAfter holds the end angle
        // until the animation is cleared.
        animation = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(250);
        animation.setFillAfter(true);

        // Turns the arrow back from -180 to 0; played when a pull drops back below the release
        // point.
        reverseAnimation = new RotateAnimation(-180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        reverseAnimation.setInterpolator(new LinearInterpolator());
        reverseAnimation.setDuration(250);
        reverseAnimation.setFillAfter(true);
    }

    /**
     * measureView:测量子View的尺寸.
     */

    private void measureView(View child) {
        // A view inflated with a null parent has no layout params, so it is measured as full width
        // and wrap content.
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT);
        }

        // A parent spec of 0 is an unspecified spec of size 0, so the width is not bounded by this
        // list.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // A fixed positive height is measured exactly; a wrap or match height is measured
        // unbounded, which gives the content's natural height.
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // 以下分别处理onTouchEvent
        boolean isSuper = false;
        // With refresh locked or a load-more running, touches go straight to ListView and the
        // header never moves.
        if (isLock) {
            isSuper = super.onTouchEvent(ev);
        } else {
            if (loadingMoreState == DListViewLoadingMore.LV_LOADING) {
                isSuper = super.onTouchEvent(ev);
            } else {
                switch (ev.getAction()) {
                    // 按下
                    case MotionEvent.ACTION_DOWN:
                        doActionDown(ev);
                        break;

                    // 移动
                    case MotionEvent.ACTION_MOVE:
                        doActionMove(ev);
                        break;

                    // 抬起
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        doActionUp(ev);
                        break;

                    default:
                        break;
                }
                // After a pull has been pushed back above its start, the gesture is consumed here
                // so that the list does not scroll under it.
                if (isScroller) {
                    isSuper = super.onTouchEvent(ev);
                } else {
                    isSuper = true;
                }
            }
        }
        return isSuper;
    }

    void doActionDown(MotionEvent ev) {
        // Records the start only when the header row is the first visible one; later moves compare
        // against this Y.
        if (mIsRecord == false && mFirstItemIndex == 0) {
            mStartY = (int) ev.getY();
            mIsRecord = true;
        }
    }

    void doActionMove(MotionEvent ev) {
        mMoveY = (int) ev.getY();
        // Also records on a move, so a gesture that began lower in the list starts pulling once
        // the list has scrolled up to the top.
        if (mIsRecord == false && mFirstItemIndex == 0) {
            mStartY = (int) ev.getY();
            mIsRecord = true;
        }
        // The header does not follow the finger while a refresh is already loading.
        if (mIsRecord == true && DListViewState.LV_LOADING != mlistViewState) {
            // 下拉偏移量
            int tempY = (mMoveY - mStartY) / RATIO;
            switch (mlistViewState) {
                // 开始下拉刷新
                case LV_NORMAL:
                    // Any downward drag begins a pull; zero or upward movement leaves the list
                    // normal.
                    if (tempY > 0) {
                        mHeadView.setPadding(0, tempY - mHeadViewHeight, 0, 0);

                        // 改变状态
                        switchViewState(DListViewState.LV_PULL_REFRESH);
                    } else {
                        switchViewState(DListViewState.LV_NORMAL);
                    }
                    break;

                // 向下拉刷新
                case LV_PULL_REFRESH:
                    // Keeps the list pinned to its first row while the header stretches.
                    setSelection(0);
                    // 向下拉刷新Header滑动
                    mHeadView.setPadding(0, tempY - mHeadViewHeight, 0, 0);
                    // 向上推回到起点之上
                    if (tempY < 0) {
                        // Pushed above the start point: the pull ends and scrolling stays
                        // suppressed until the finger lifts.
                        isScroller = false;
                        switchViewState(DListViewState.LV_NORMAL);
                    } else if (tempY > mHeadViewHeight) {// 到达一定距离
                        // 改变状态
                        switchViewState(DListViewState.LV_RELEASE_REFRESH);
                    }
                    break;
                case LV_RELEASE_REFRESH:
                    setSelection(0);
                    // 向下拉刷新Header滑动
                    mHeadView.setPadding(0, tempY - mHeadViewHeight, 0, 0);
                    // Back within one header height: return to the pull state, with mBack asking
                    // for the reverse arrow animation.
                    if (tempY >= 0 && tempY <= mHeadViewHeight) {
                        // 回推，回到下拉状态
                        mBack = true;
                        switchViewState(DListViewState.LV_PULL_REFRESH);
                    } else if (tempY < 0) {
                        switchViewState(DListViewState.LV_NORMAL);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void doActionUp(MotionEvent event) {
        // Every lift or cancel clears the gesture flags, including during a refresh.
        mIsRecord = false;
        isScroller = true;
        mBack = false;
        if (DListViewState.LV_LOADING != mlistViewState) {// 如果不是正在刷新状态
            switch (mlistViewState) {
                case LV_NORMAL:

                    break;
                // Released before the threshold: the header snaps back hidden and no refresh
                // starts.
                case LV_PULL_REFRESH:
                    // 恢复状态，头部回弹
                    mHeadView.setPadding(0, -1 * mHeadViewHeight, 0, 0);
                    switchViewState(DListViewState.LV_NORMAL);
                    break;
                case LV_RELEASE_REFRESH:
                    if (!isUnLoad) {

                        // Sets only the field and leaves the footer views alone. The footer cannot
                        // be loading here, since onTouchEvent skips pull handling while it is.
                        loadingMoreState = DListViewLoadingMore.LV_NORMAL;
                    } else {
                        loadingMoreState = DListViewLoadingMore.LV_OVER;
                    }
                    // Zero padding keeps the header fully shown while the refresh runs, until
                    // onRefreshComplete hides it.
                    mHeadView.setPadding(0, 0, 0, 0);
                    switchViewState(DListViewState.LV_LOADING);
                    onRefresh();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * switchViewState:切换头部状态.
     */
    private void switchViewState(DListViewState state) {
        // Only the header visuals change here; callers set the padding.
        switch (state) {
            case LV_NORMAL:
                mArrowImageView.clearAnimation();
                mArrowImageView.setImageResource(R.drawable.ic_pulltorefresh_arrow);
                break;
            case LV_PULL_REFRESH:// 下拉更新
                mHeadProgressBar.setVisibility(View.GONE);
                mArrowImageView.setVisibility(View.VISIBLE);
                mRefreshTextview
                        .setText(R.string.pull_to_refresh_release_label);
                mArrowImageView.clearAnimation();
                // mBack is consumed here, so the reverse animation plays once per return from the
                // release zone.
                if (mBack) {
                    mBack = false;
                    mArrowImageView.clearAnimation();
                    mArrowImageView.startAnimation(reverseAnimation);
                }
                break;
            case LV_RELEASE_REFRESH:// 松开刷新
                mHeadProgressBar.setVisibility(View.GONE);
                mArrowImageView.setVisibility(View.VISIBLE);
                mRefreshTextview
                        .setText(R.string.pull_to_refresh_footer_release_label);
                mArrowImageView.clearAnimation();
                mArrowImageView.startAnimation(animation);
                break;
            case LV_LOADING:
                mHeadProgressBar.setVisibility(View.VISIBLE);
                mArrowImageView.clearAnimation();
                mArrowImageView.setVisibility(View.GONE);
                mRefreshTextview.setText(R.string.pull_to_refresh_refreshing_label);
                break;
            case LV_LOCING:// 定位中
                mHeadProgressBar.setVisibility(View.VISIBLE);
                mArrowImageView.clearAnimation();
                mArrowImageView.setVisibility(View.GONE);
                mRefreshTextview.setText(R.string.pull_to_refresh_location_label);
                break;
            default:
                return;
        }
        // The state is stored after the visuals are updated; a value outside the cases returns
        // early and keeps the old state.
        mlistViewState = state;
        LogManager.d("loadingMoreState", "loadingMoreState--2-->"
                + loadingMoreState);
    }

    /**
     * This is a refresh without a gesture: without a listener, or while the footer is loading
     * more, it does nothing; else it shows the header and refreshes through onRefresh.
     */
    public void refresh() {
        if (onRefreshLoadingMoreListener == null
                || loadingMoreState == DListViewLoadingMore.LV_LOADING) {
            return;
        }
        mHeadView.setPadding(0, 0, 0, 0);
        onRefresh();
    }

    /**
     * onRefresh:下拉刷新监听器回调.
     */

    private void onRefresh() {
        // Repeats the guard from refresh() because doActionUp calls this method directly.
        if (onRefreshLoadingMoreListener != null
                && loadingMoreState != DListViewLoadingMore.LV_LOADING) {
            if (!isNeedLoc) {
                switchViewState(DListViewState.LV_LOADING);
                onRefreshLoadingMoreListener.onRefresh();
            } else {
                // 需要定位时先定位，定位结束后再刷新
                if (context != null) {
                    switchViewState(DListViewState.LV_LOCING);
                    // This view is the location listener. Both location callbacks stop the request
                    // and then run the refresh, so the refresh happens whether locating succeeds
                    // or fails.
                    VLocationManager.getInstance(context).startLocation(this);
                } else {
                    switchViewState(DListViewState.LV_LOADING);
                    onRefreshLoadingMoreListener.onRefresh();
                }
            }
        }

    }

    /**
     * onRefreshComplete:下拉刷新完成.
     */

    public void onRefreshComplete() {
        // Hides the header and resets the arrow, stamps the last-refresh label with the current
        // time, then restores the footer according to isUnLoad.
        mHeadView.setPadding(0, -1 * mHeadViewHeight, 0, 0);
        switchViewState(DListViewState.LV_NORMAL);
        // 完成之后需要设置最后刷新时间
        lastReTextView.setText(context.getString(
                R.string.pull_to_refresh_lasttime_label)
                + DateUtil.getMonthDayTime(System.currentTimeMillis()));
        if (!isUnLoad) {
            updateLoadMoreViewState(DListViewLoadingMore.LV_NORMAL);
        } else {
            updateLoadMoreViewState(DListViewLoadingMore.LV_OVER);
        }
    }

    /**
     * onLoadMoreComplete:加载更多完成.
     */

    public void onLoadMoreComplete(boolean flag) {

        // Returns the footer to LV_NORMAL, which hides it but lets the next load-more start.
        updateLoadMoreViewState(DListViewLoadingMore.LV_NORMAL);
    }

    /**
     * updateLoadMoreViewState:切换底部加载更多状态.
     */

    private void updateLoadMoreViewState(DListViewLoadingMore state) {
        // Only LV_LOADING makes the footer visible; LV_NORMAL and LV_OVER both hide it and differ
        // only in whether load-more may start.
        switch (state) {
            case LV_NORMAL:
                mFootView.setVisibility(View.GONE);
                mLoadMoreView.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.GONE);
                mLoadMoreTextView.setVisibility(View.VISIBLE);
                mLoadMoreTextView.setText(R.string.load_more);
                break;
            case LV_LOADING:
                mFootView.setVisibility(View.VISIBLE);
                mLoadMoreView.setVisibility(View.VISIBLE);
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadMoreTextView.setVisibility(View.GONE);
                mLoadMoreView.setVisibility(View.VISIBLE);
                loadingTextView.setVisibility(View.VISIBLE);
                loadingProgressBar.setVisibility(View.VISIBLE);
                break;
            case LV_OVER:
                mFootView.setVisibility(View.GONE);
                mLoadMoreView.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.GONE);
                mLoadMoreTextView.setText(R.string.load_over);
                mLoadMoreTextView.setVisibility(View.GONE);

                break;
            default:
                break;
        }

        // Stored last, after the footer views are set.
        loadingMoreState = state;
    }

    // 滚动状态改变时此事件
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 当不滚动时
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            // 判断是否滚动到底部
            if (view.getLastVisiblePosition() == view.getCount() - 1) {
                // 判断手机是否连接到网络
                if (Utils.isConnect(context)) {
                    // getCount includes the header and footer rows, so this branch runs when the
                    // footer row is the last visible one. Load-more then starts only with a
                    // listener set, an idle footer and a header that is neither mid-pull nor
                    // refreshing.
                    if (onRefreshLoadingMoreListener != null
                            && loadingMoreState == DListViewLoadingMore.LV_NORMAL
                            && mlistViewState == DListViewState.LV_NORMAL) {
                        updateLoadMoreViewState(DListViewLoadingMore.LV_LOADING);
                        onRefreshLoadingMoreListener.onLoadMore();
                    }
                } else {
                    // Offline, the footer is set back to LV_NORMAL instead of loading.
                    onLoadMoreComplete(false); // 网络断开，取消上拉操作
                }

            }
            // 通知是否显示回到顶部
            if (listener != null) {
                // Example: with 5 visible rows the threshold is 14, so a first index of 9 or more,
                // about two screens down, reports true.
                int totalNum = mFirstItemIndex + visibleItemCount;
                if (totalNum >= visibleItemCount * 3 - 1) {

                    listener.OnGoTop(true);
                } else {
                    listener.OnGoTop(false);
                }
            }
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Keeps both values for the pull gate and the go-top check.
        mFirstItemIndex = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
    }

    /**
     * Interface definition for a callback to be invoked when list should be
     * refreshed or loadmore them.
     */
    public interface OnRefreshLoadingMoreListener {
        /**
         * Called once per refresh; onRefreshComplete has to follow to hide the header and restore
         * the footer.
         */
        public void onRefresh();

        /**
         * Called when a load-more starts; onLoadMoreComplete has to follow before the next one can
         * start, since the footer stays LV_LOADING.
         */
        public void onLoadMore();
    }

    /**
     * <p/>
     * Interface jugde is scroll top or not
     * <p/>
     */
    public interface ListViewScrollListener {
        // 当ListView处于顶部时false，非顶部时true
        public void OnGoTop(boolean top);

    }

    /**
     * Header states: normal (hidden), pull (dragged below the threshold), release (past it),
     * loading (refresh running) and locating (waiting for location before the refresh).
     */
    private static enum DListViewState {
        LV_NORMAL, LV_PULL_REFRESH, LV_RELEASE_REFRESH, LV_LOADING, LV_LOCING

    }

    /**
     * Footer states: normal allows load-more, loading shows the spinner, and over means all data
     * is loaded.
     */
    private static enum DListViewLoadingMore {
        LV_NORMAL, LV_LOADING, LV_OVER
    }

    /**
     * View.OnClickListener.
     */

    @Override
    public void onClick(View v) {
        // 点击加载更多
        if (onRefreshLoadingMoreListener != null
                && loadingMoreState == DListViewLoadingMore.LV_NORMAL
                && mlistViewState == DListViewState.LV_NORMAL) {
            updateLoadMoreViewState(DListViewLoadingMore.LV_LOADING);
            onRefreshLoadingMoreListener.onLoadMore();
        }
    }

    /**
     * VLocationListener.
     */

    @Override
    public void onLocationSucess() {
        // Stops location updates first, then moves the header from locating to loading and runs
        // the refresh.
        VLocationManager.getInstance(context).stopLocation();
        switchViewState(DListViewState.LV_LOADING);
        onRefreshLoadingMoreListener.onRefresh();
    }

    @Override
    public void onLocationFailed() {
        VLocationManager.getInstance(context).stopLocation();
        switchViewState(DListViewState.LV_LOADING);
        onRefreshLoadingMoreListener.onRefresh();
    }
}
