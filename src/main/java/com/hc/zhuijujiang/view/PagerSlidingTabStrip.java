/*
 * Builds one equal-width text tab per ViewPager page and makes itself the pager's page-change
 * listener. setViewPager installs that listener and then creates the tabs. A page selection goes
 * first to the PagerChangeAnimation. Every event then goes to the delegate from
 * setOnPageChangeListener, which may be set before or after setViewPager. Tab colour and size come
 * from updateTabStyles, which both text setters run again.
 */
package com.hc.zhuijujiang.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hc.zhuijujiang.R;

/**
 * ViewPager 的标签栏：每页一个等宽的文字标签，点击切到该页。
 * 翻页时通知 PagerChangeAnimation，并把翻页事件转给 setOnPageChangeListener 设置的监听。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	public interface PagerChangeAnimation {
		void changed(int position);
	}

	private final LinearLayout mTabsContainer;
	private ViewPager mPager;
	private ViewPager.OnPageChangeListener mDelegate;
	private PagerChangeAnimation mPagerChangeAnimation;
	private int mTextColor = 0xFF666666;
	private int mTextSize = 32;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Stretches the container to the strip's full width, so the zero-width, weight-1 tabs
		// share that width evenly.
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		mTabsContainer = new LinearLayout(context);
		addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
		// This replaces any listener set on the pager earlier, so other code gets page events only
		// through setOnPageChangeListener on this strip.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Colours don't change here; after a selection the tabs are restyled only if the
				// animation callback or the delegate calls updateTabStyles.
				if (mPagerChangeAnimation != null) {
					mPagerChangeAnimation.changed(position);
				}
				if (mDelegate != null) {
					mDelegate.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (mDelegate != null) {
					mDelegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (mDelegate != null) {
					mDelegate.onPageScrollStateChanged(state);
				}
			}
		});
		// Clearing first lets setViewPager be called again without doubling the tabs; the pager
		// must already have its adapter, since the count is read from it once.
		mTabsContainer.removeAllViews();
		int count = pager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			// A final copy of i, so each click listener keeps its own page index.
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(position);
				}
			});
			mTabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		}
		updateTabStyles(pager.getCurrentItem());
	}

	public void setPagerChangeAnimation(PagerChangeAnimation animation) {
		mPagerChangeAnimation = animation;
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mDelegate = listener;
	}

	/** 未选中标签的文字颜色 */
	public void setTextColor(int color) {
		mTextColor = color;
		updateTabStyles(mPager == null ? 0 : mPager.getCurrentItem());
	}

	/** 标签文字大小（像素） */
	public void setTextSize(int px) {
		mTextSize = px;
		updateTabStyles(mPager == null ? 0 : mPager.getCurrentItem());
	}

	/** 选中的标签用标题色，其余用 setTextColor 的颜色 */
	public void updateTabStyles(int position) {
		// A position outside 0..count-1 leaves every tab in the unselected colour; the cast relies
		// on the container holding only the tabs added in setViewPager.
		int selectedColor = getResources().getColor(R.color.title_back);
		for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) mTabsContainer.getChildAt(i);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
			tab.setTextColor(i == position ? selectedColor : mTextColor);
		}
	}
}
