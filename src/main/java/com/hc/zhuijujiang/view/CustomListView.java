/*
 * Adds pull-to-refresh and load-more to a ListView. A measured header is added first and hidden by
 * a negative top padding; onTouchEvent tracks a downward drag from the top, moves the header
 * through PULL_TO_REFRESH and RELEASE_TO_REFRESH, and on release either enters REFRESHING and
 * calls onRefresh or hides the header again. A footer created by setOnLoadListener starts loading
 * when tapped or when scrolling stops at the last row. Callers must end each cycle with
 * onRefreshComplete or onLoadMoreComplete, because each stays blocked until then.
 */
package com.hc.zhuijujiang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.hc.zhuijujiang.R;

/**
 * 下拉刷新、上拉（滚到底部或点击底部）加载更多的 ListView。
 * 下拉头部是第一个 header；没有设置对应监听时下拉和加载更多都不起作用。
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	// 头部状态
	public static final int RELEASE_TO_REFRESH = 0;
	public static final int PULL_TO_REFRESH = 1;
	public static final int REFRESHING = 2;
	public static final int DONE = 3;

	/** 手指移动距离与头部露出距离之比 */
	private static final int RATIO = 3;

	private final View mHeadView;
	private final View mArrow;
	private final View mHeadProgress;
	private final TextView mTips;
	/**
	 * Natural header height, measured once with unspecified specs; it both hides the header and
	 * sets the pull distance that arms a refresh.
	 */
	private final int mHeadHeight;
	private int mState = DONE;
	/**
	 * True while a drag that began at, or reached, the top of the list is being tracked.
	 */
	private boolean mRecording;
	private float mStartY;

	private View mFooter;
	private View mFooterProgress;
	private TextView mFooterText;
	private boolean mCanLoadMore = true;
	/**
	 * Set when a load starts and cleared only by onLoadMoreComplete, so no second load can start
	 * in between.
	 */
	private boolean mLoading;
	private String mLoadOverText;

	private OnRefreshListener mRefreshListener;
	private OnLoadMoreListener mLoadMoreListener;

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeadView = LayoutInflater.from(context).inflate(R.layout.yj_head, this, false);
		mArrow = mHeadView.findViewById(R.id.head_arrowImageView);
		mHeadProgress = mHeadView.findViewById(R.id.head_progressBar);
		mTips = (TextView) mHeadView.findViewById(R.id.head_tipsTextView);
		mHeadView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeadHeight = mHeadView.getMeasuredHeight();
		// Added as a non-selectable header, so it occupies position 0 and
		// getFirstVisiblePosition() == 0 means the header row is on screen.
		addHeaderView(mHeadView, null, false);
		changeHeaderViewByState(DONE);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	public void setOnLoadListener(OnLoadMoreListener listener) {
		mLoadMoreListener = listener;
		// The footer is inflated and added only once; later calls just replace the listener and
		// refresh the footer text.
		if (mFooter == null) {
			mFooter = LayoutInflater.from(getContext()).inflate(R.layout.yj_listfooter_more, this, false);
			mFooterProgress = mFooter.findViewById(R.id.pull_to_refresh_progress);
			mFooterText = (TextView) mFooter.findViewById(R.id.load_more);
			mFooter.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
			addFooterView(mFooter, null, false);
		}
		updateFooter();
	}

	public void setCanLoadMore(boolean canLoadMore) {
		mCanLoadMore = canLoadMore;
		updateFooter();
	}

	/** 没有更多数据时底部显示的文字 */
	public void setLoadOverText(String text) {
		mLoadOverText = text;
		updateFooter();
	}

	public void onRefreshComplete() {
		changeHeaderViewByState(DONE);
	}

	public void onLoadMoreComplete() {
		mLoading = false;
		updateFooter();
	}

	/** 按状态（RELEASE_TO_REFRESH/PULL_TO_REFRESH/REFRESHING/DONE）更新头部 */
	public void changeHeaderViewByState(int state) {
		mState = state;
		switch (state) {
		case RELEASE_TO_REFRESH:
		case PULL_TO_REFRESH:
			mArrow.setVisibility(View.VISIBLE);
			mArrow.setRotation(state == RELEASE_TO_REFRESH ? 180 : 0);
			mHeadProgress.setVisibility(View.GONE);
			mTips.setText(state == RELEASE_TO_REFRESH ? R.string.p2refresh_release_refresh
					: R.string.p2refresh_pull_to_refresh);
			break;
		case REFRESHING:
			mHeadView.setPadding(0, 0, 0, 0);
			mArrow.setVisibility(View.GONE);
			mHeadProgress.setVisibility(View.VISIBLE);
			mTips.setText(R.string.p2refresh_doing_head_refresh);
			break;
		default:
			mState = DONE;
			mHeadView.setPadding(0, -mHeadHeight, 0, 0);
			mArrow.setRotation(0);
			mArrow.setVisibility(View.VISIBLE);
			mHeadProgress.setVisibility(View.GONE);
			mTips.setText(R.string.p2refresh_pull_to_refresh);
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mRefreshListener != null && mState != REFRESHING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Tracking starts on press only when the header row is on screen; otherwise it can
				// start later in a move once the list reaches the top.
				mRecording = getFirstVisiblePosition() == 0;
				mStartY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (!mRecording && getFirstVisiblePosition() == 0) {
					mRecording = true;
					mStartY = ev.getY();
				}
				if (mRecording) {
					// Example with a 60 px header: a 120 px drag gives 40, PULL_TO_REFRESH and top
					// padding -20; a 240 px drag gives 80, RELEASE_TO_REFRESH and padding 20.
					int pulled = (int) ((ev.getY() - mStartY) / RATIO);
					if (pulled > 0) {
						int state = pulled >= mHeadHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
						if (state != mState) {
							changeHeaderViewByState(state);
						}
						mHeadView.setPadding(0, pulled - mHeadHeight, 0, 0);
					} else if (mState != DONE) {
						changeHeaderViewByState(DONE);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mRecording = false;
				// Only a release past the full header height refreshes; a shorter pull snaps back
				// to DONE.
				if (mState == RELEASE_TO_REFRESH) {
					changeHeaderViewByState(REFRESHING);
					mRefreshListener.onRefresh();
				} else if (mState == PULL_TO_REFRESH) {
					changeHeaderViewByState(DONE);
				}
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer, so this fires when scrolling settles with the
		// footer row, if any, on screen.
		if (scrollState == SCROLL_STATE_IDLE && getCount() > 0 && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	private void startLoadMore() {
		// No load starts while refreshing, while another load runs, or after
		// setCanLoadMore(false).
		if (mLoadMoreListener == null || !mCanLoadMore || mLoading || mState == REFRESHING) {
			return;
		}
		mLoading = true;
		updateFooter();
		mLoadMoreListener.onLoadMore();
	}

	/**
	 * Footer text priority is loading first, then the tap-to-load text, then the custom or default
	 * no-more-data text.
	 */
	private void updateFooter() {
		if (mFooter == null) {
			return;
		}
		mFooterProgress.setVisibility(mLoading ? View.VISIBLE : View.GONE);
		if (mLoading) {
			mFooterText.setText(R.string.p2refresh_doing_end_refresh);
		} else if (mCanLoadMore) {
			mFooterText.setText(R.string.p2refresh_end_click_load_more);
		} else {
			mFooterText.setText(mLoadOverText != null ? mLoadOverText
					: getResources().getString(R.string.p2refresh_over_load_more));
		}
	}
}
