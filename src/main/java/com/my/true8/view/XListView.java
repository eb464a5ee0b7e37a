/*
 * Adds pull-to-refresh and load-more to a ListView. Dragging down at the top grows a zero-height
 * header. On release it either refreshes, when pulled past mHeaderHeight, or collapses. Pulling up
 * at the bottom past the same distance, or tapping the footer, starts a load. Each action sets a
 * busy flag and calls the listener once, and the owner must call stopRefresh or stopLoadMore when
 * its work ends.
 */
package com.my.true8.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的 ListView。头部占第 0 行，尾部在数据之后，二者都不参与 item 点击。
 */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /** 手指移动距离与头部拉开距离之比 */
    private static final float OFFSET_RATIO = 1.8f;

    private IXListViewListener mListener;

    /** 头部的内容，其高度即头部可见的高度（ListView 把高度为 0 的头部按自然高度量，故放在外层容器里） */
    private LinearLayout mHeaderView;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    /** 拉开超过这个高度松手即刷新 */
    private int mHeaderHeight;
    private boolean mEnablePullRefresh = true;
    /**
     * True from the release that triggers onRefresh until stopRefresh. While it is set, moves no
     * longer resize the header and a release does not collapse it.
     */
    private boolean mPullRefreshing = false;

    private TextView mFooterView;
    private boolean mEnablePullLoad = false;
    /**
     * True from startLoadMore until stopLoadMore or setPullLoadEnable. It blocks repeated
     * onLoadMore calls.
     */
    private boolean mPullLoading = false;
    private boolean mFooterAdded = false;
    /** 在底部继续上拉的距离 */
    private float mPullUp;

    /**
     * Raw Y of the previous touch, or -1 between gestures, so the first move measures from itself.
     */
    private float mLastY = -1;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // 60 dp in pixels, for example 180 px at density 3. It is both the release threshold and
        // the height the header holds while refreshing.
        mHeaderHeight = (int) (60 * density);

        mHeaderView = new LinearLayout(context);
        mHeaderView.setOrientation(LinearLayout.VERTICAL);
        mHeaderView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        mHeaderView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        mHeaderHint = new TextView(context);
        mHeaderHint.setTextColor(Color.GRAY);
        mHeaderTime = new TextView(context);
        mHeaderTime.setTextColor(Color.GRAY);
        mHeaderTime.setTextSize(12);
        mHeaderView.addView(mHeaderHint);
        mHeaderView.addView(mHeaderTime);
        mHeaderView.setPadding(0, 0, 0, (int) (8 * density));
        LinearLayout headerBox = new LinearLayout(context);
        headerBox.addView(mHeaderView);
        // Not selectable, so the header row takes no item clicks. Positions passed to item
        // listeners still count it as row 0.
        addHeaderView(headerBox, null, false);
        setHeaderState();

        mFooterView = new TextView(context);
        mFooterView.setGravity(Gravity.CENTER);
        mFooterView.setTextColor(Color.GRAY);
        int pad = (int) (12 * density);
        mFooterView.setPadding(0, pad, 0, pad);
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        setPullLoadEnable(false);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer is added once, here, so it is always in place before the adapter is set.
        if (!mFooterAdded) {
            mFooterAdded = true;
            addFooterView(mFooterView, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!enable) {
            setHeaderVisibleHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        // Enabling or disabling clears a pending load and resets the footer text, so a load in
        // flight no longer blocks new ones.
        mPullLoading = false;
        mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
        mFooterView.setText("查看更多");
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    /** 头部显示的上次刷新时间 */
    public void setRefreshTime(String time) {
        mHeaderTime.setText("最近更新：" + time);
    }

    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            setHeaderVisibleHeight(0);
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterView.setText("查看更多");
        }
    }

    private void startLoadMore() {
        // Also reached from a footer tap and from a long pull-up, so this check is what keeps
        // loads to one at a time.
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        mPullLoading = true;
        mFooterView.setText("正在加载...");
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    private int getHeaderVisibleHeight() {
        return mHeaderView.getLayoutParams().height;
    }

    private void setHeaderVisibleHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderView.getLayoutParams();
        // Negative heights from upward drags are clamped to zero. Every change also refreshes the
        // hint text.
        lp.height = Math.max(0, height);
        mHeaderView.setLayoutParams(lp);
        setHeaderState();
    }

    private void setHeaderState() {
        if (mPullRefreshing) {
            mHeaderHint.setText("正在刷新...");
        } else if (getHeaderVisibleHeight() > mHeaderHeight) {
            mHeaderHint.setText("松开刷新数据");
        } else {
            mHeaderHint.setText("下拉刷新");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                mPullUp = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mLastY == -1) {
                    mLastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The header grows only while the top row is visible. Once it is open it also
                // follows upward moves, so the user can push it back closed.
                if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                        && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                    // The drag is divided by OFFSET_RATIO, so a 90 px finger move opens the header
                    // by 50 px. With a 180 px threshold a release refreshes after about 324 px of
                    // dragging.
                    setHeaderVisibleHeight(getHeaderVisibleHeight() + (int) (deltaY / OFFSET_RATIO));
                    // Keeps the list pinned at its top while the header stretches. Returning true
                    // stops ListView from also scrolling by the same move.
                    setSelection(0);
                    return true;
                } else if (getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
                    // deltaY is negative here, so subtracting it adds the upward distance dragged
                    // while the last row is visible.
                    mPullUp -= deltaY;
                }
                break;
            default:
                mLastY = -1;
                if (mEnablePullRefresh && !mPullRefreshing && getHeaderVisibleHeight() > 0) {
                    if (getHeaderVisibleHeight() > mHeaderHeight) {
                        // Set before resizing, so the hint shows the refreshing text and later
                        // moves leave the header alone.
                        mPullRefreshing = true;
                        // Snaps the header from its pulled height back to exactly the threshold
                        // height while the refresh runs.
                        setHeaderVisibleHeight(mHeaderHeight);
                        if (mListener != null) {
                            mListener.onRefresh();
                        }
                    } else {
                        setHeaderVisibleHeight(0);
                    }
                } else if (mPullUp > mHeaderHeight) {
                    startLoadMore();
                }
                mPullUp = 0;
                break;
        }
        // Unless the header branch returned early, ListView still receives the event for scrolling
        // and item clicks.
        return super.onTouchEvent(ev);
    }
}
