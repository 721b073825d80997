/*
 * Shows the download records as two swipeable pages, with downloaded at index 0 and downloading at
 * index 1, and takes the starting page from the CurrIndex extra. One edit button toggles a delete
 * mode for whichever page is showing. The activity keeps each page's mode in its own flag, passes
 * the change to that page's fragment through a static listener, and hears back from the fragment
 * through DownLoadDataEmptyListener. Selecting a page slides an underline, recolors the tab labels
 * and clears the other page's delete mode. Back leaves delete mode before it closes the screen.
 */
package com.hc.zhuijujiang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hc.zhuijujiang.R;
import com.hc.zhuijujiang.adapter.DownLoadingViewPagerAdapter;
import com.hc.zhuijujiang.assistant.PositionAdaptive;
import com.hc.zhuijujiang.assistant.SystemController;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 下载记录
 * 
 */
public class DownLoadHistoryFragmentActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Page indexes, which must match the order in which initView adds fragments to mFragmentList.
	 */
	private final int DOWNLOADED = 0;
	private final int DOWNLOADING = 1;
	private ImageView iv_bottom_line;
	private Context mContext;

	/**
	 * Underline x positions in pixels, computed by InitWidth and used as TranslateAnimation start
	 * and end points.
	 */
	private int position_one, position_two;
	private DownLoadedFragment downLoadedFragment;
	private DownLoadingFragment downLoadingFragment;
	private TextView mDownLoadedTextView, mDownLoadingTextView;
	private ViewPager mViewPager;
	private ImageButton return_btn;
	private ImageButton mEditBtn;
	/**
	 * The last selected page. onPageSelected reads it as the old page before currentViewChange
	 * overwrites it, and it is the default when the intent has no CurrIndex.
	 */
	private int mCurrIndex = DOWNLOADING;
	/**
	 * The page requested by the intent's CurrIndex extra, applied when initView builds the pager.
	 */
	private int mTempCurrentIndex = DOWNLOADING;

	/**
	 * Mirror the delete state last sent to each fragment, so the edit button and Back know which
	 * way to toggle.
	 */
	private boolean mDownLoadingDeletMode = false;
	private boolean mDownLoadedDeletMode = false;
	
	private RelativeLayout edit_btn_layout;
	private DownLoadDataEmptyListener mDownLoadDataEmptyListener;
	/**
	 * Static, so one value is shared by every instance of this activity; onCreate and onNewIntent
	 * null both listeners so one left by an earlier instance is not called.
	 */
	public static DownLoadingDeletStateListener mDownLoadingDeletStateListener;
	public static DownLoadedDeletStateListener mDownLoadedDeletStateListener;

	private DownLoadingViewPagerAdapter mViewPagerAdapter;
	private ArrayList<Fragment> mFragmentList;
	private boolean isGoToWatchFlag = false;
	/**
	 * Left x of the underline on the downloaded page.
	 */
	private int offset = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.down_load_history_activity_layout);

		HuLaKoreaApplication hulaKoreaApplication = (HuLaKoreaApplication) getApplication();
		hulaKoreaApplication.init();
		hulaKoreaApplication.addActivity(DownLoadHistoryFragmentActivity.this);
		mContext = DownLoadHistoryFragmentActivity.this;
		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null) {
			mTempCurrentIndex = intent.getExtras().getInt("CurrIndex", mCurrIndex);
		}
		// Cleared before initView builds new fragments, which are expected to register again
		// through the static setters.
		mDownLoadedDeletStateListener = null;
		mDownLoadingDeletStateListener = null;

		initView();

	}

	private void InitWidth() {
		 int bmpW= 220;
		// The dip2px result for 220 is treated as the width of the two-tab strip, and each half
		// holds one tab. If it returned 440, the underline would be 220 wide, one 220, offset (220
		// − 220) / 2 = 0, position_one 220 and position_two 440.
		int screenW = SystemController.dip2px(mContext, bmpW);
		ViewGroup.LayoutParams params = iv_bottom_line.getLayoutParams();
		params.width = screenW / 2;
		int one = screenW / 2;
		screenW = (screenW / 2 - one) / 2;
		offset = screenW;
		 position_one= (one+offset);
		 position_two= one*2+offset;
	}

	// 初始化Fragment
	private void initView() {
		// The underline must be found before InitWidth, which resizes it.
		iv_bottom_line = (ImageView) findViewById(R.id.iv_bottom_line);
		InitWidth();
		mDownLoadedTextView = (TextView) findViewById(R.id.down_load_history_downloaded_tv);
		mDownLoadedTextView.setOnClickListener(this);

		mDownLoadingTextView = (TextView) findViewById(R.id.down_load_history_downloading_tv);
		mDownLoadingTextView.setOnClickListener(this);

		return_btn = (ImageButton) findViewById(R.id.down_load_history_back_btn);
		return_btn.setOnClickListener(this);

		mEditBtn = (ImageButton) findViewById(R.id.down_load_history_edit_btn);
		edit_btn_layout = (RelativeLayout)findViewById(R.id.edit_btn_layout);
		
		edit_btn_layout.setOnClickListener(this);
		mEditBtn.setOnClickListener(this);
		mViewPager = (ViewPager) findViewById(R.id.down_load_history_viewpager);
		// onEmpty acts only while this fragment's page is showing, and resets the icon when the
		// list is empty. onDeleteOver(true) leaves delete mode and onDeleteOver(false) enters it;
		// both rely on mDownLoadedDeletStateListener having been set.
		downLoadedFragment = new DownLoadedFragment(new DownLoadDataEmptyListener() {

			@Override
			public void onEmpty(boolean isDataEmpty) {
				if (mViewPager.getCurrentItem() == DOWNLOADED) {
					if (isDataEmpty) {
						mEditBtn.setImageResource(R.drawable.delete_icon);
					}
					isGoToWatchFlag = false;
				}
			}

			@Override
			public void onDeleteOver(boolean isDeleteOver) {
				if (isDeleteOver) {
					mDownLoadedDeletStateListener.onDeletState(false);
					mDownLoadedDeletMode = false;
					mEditBtn.setImageResource(R.drawable.delete_icon);
				}else {
					mDownLoadedDeletStateListener.onDeletState(true);
					mDownLoadedDeletMode = true;
					mEditBtn.setImageResource(R.drawable.cancel_icon);
				}
			}
		});

		// This mirrors the downloaded callbacks but checks the downloading page and uses the
		// downloading listener and flag.
		downLoadingFragment = new DownLoadingFragment(new DownLoadDataEmptyListener() {

			@Override
			public void onEmpty(boolean isDataEmpty) {
				if (mViewPager.getCurrentItem() == DOWNLOADING) {
					if (isDataEmpty) {
						mEditBtn.setImageResource(R.drawable.delete_icon);
					}
					isGoToWatchFlag = false;
				}
			}

			@Override
			public void onDeleteOver(boolean isDeleteOver) {
				if (isDeleteOver) {
					mDownLoadingDeletStateListener.onDeletState(false);
					mDownLoadingDeletMode = false;
					mEditBtn.setImageResource(R.drawable.delete_icon);
				}else {
					mDownLoadingDeletStateListener.onDeletState(true);
					mDownLoadingDeletMode = true;
					mEditBtn.setImageResource(R.drawable.cancel_icon);
				}
			}
		});

		// Insertion order fixes the page indexes: downloaded first (0), downloading second (1).
		mFragmentList = new ArrayList<Fragment>();
		// 将要分页显示的View装入数组中
		mFragmentList.add(downLoadedFragment);
		mFragmentList.add(downLoadingFragment);

		mViewPagerAdapter = new DownLoadingViewPagerAdapter(getSupportFragmentManager(), mFragmentList);

		mViewPager.setAdapter(mViewPagerAdapter);

		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		mViewPager.setCurrentItem(mTempCurrentIndex);

		// 将上次的状态置空
		currentViewChange(mTempCurrentIndex, mCurrIndex);
		downloadLoadingChange(mTempCurrentIndex);
	}

	@Override
	public void onClick(View v) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// 开启Fragment事务
		switch (v.getId()) {
		case R.id.down_load_history_back_btn:
			finish();
			PositionAdaptive.overridePendingTransition(mContext, false);
			break;
		// Tapping the edit button's surrounding layout or the button itself does the same thing.
		case R.id.edit_btn_layout:
			onClickmEditBtn();
			break;
		case R.id.down_load_history_edit_btn:
			onClickmEditBtn();
			break;
		// The tab labels only move the pager; onPageSelected then handles the underline, colors
		// and delete mode.
		case R.id.down_load_history_downloaded_tv:
			mViewPager.setCurrentItem(DOWNLOADED);
			break;
		case R.id.down_load_history_downloading_tv:
			mViewPager.setCurrentItem(DOWNLOADING);
			break;
		default:
			break;
		}
		ft.commit();
	}

	/**
	 * Toggles delete mode for the page showing: the listener is told the new state, the flag is
	 * flipped, and the icon shows cancel while deleting and delete otherwise. Any page other than
	 * DOWNLOADED takes the downloading branch.
	 */
	private void onClickmEditBtn() {
		if (mViewPager.getCurrentItem() == DOWNLOADED) {
			if (mDownLoadedDeletMode) {
				mDownLoadedDeletStateListener.onDeletState(false);
				mDownLoadedDeletMode = false;
				mEditBtn.setImageResource(R.drawable.delete_icon);
			} else {
				mDownLoadedDeletStateListener.onDeletState(true);
				mDownLoadedDeletMode = true;
				mEditBtn.setImageResource(R.drawable.cancel_icon);
			}
		} else {
			if (mDownLoadingDeletMode) {
				mDownLoadingDeletStateListener.onDeletState(false);
				mDownLoadingDeletMode = false;
				mEditBtn.setImageResource(R.drawable.delete_icon);
			} else {
				mDownLoadingDeletStateListener.onDeletState(true);
				mDownLoadingDeletMode = true;
				mEditBtn.setImageResource(R.drawable.cancel_icon);
			}
		}
	}

	/**
	 * 隐藏Fragment
	 * 
	 * @param ft
	 */
	private void hideFragmentMethod(FragmentTransaction ft) {
		// Each fragment is hidden only if it is already added to the fragment manager.
		if (downLoadedFragment.isAdded()) {
			ft.hide(downLoadedFragment);
		}

		if (downLoadingFragment.isAdded()) {
			ft.hide(downLoadingFragment);
		}
	}

	/**
	 * Moving to one page turns off delete mode on the other page. For example, swiping to
	 * downloaded while downloading is in delete mode sends false to the downloading listener,
	 * clears its flag and resets the icon. This happens only if that listener is non-null, and
	 * mCurrIndex is updated in every case.
	 */
	private void currentViewChange(int changeToIndex, int currentIndex) {
		switch (changeToIndex) {
		case DOWNLOADED:
			if (mDownLoadingDeletStateListener != null) {
				mDownLoadingDeletStateListener.onDeletState(false);
				mDownLoadingDeletMode = false;
				mEditBtn.setImageResource(R.drawable.delete_icon);
			}
			break;
		case DOWNLOADING:
			if (mDownLoadedDeletStateListener != null) {
				mDownLoadedDeletStateListener.onDeletState(false);
				mDownLoadedDeletMode = false;
				mEditBtn.setImageResource(R.drawable.delete_icon);
			}
			break;
		default:
			break;
		}
		mCurrIndex = changeToIndex;
	}

	/**
	 * The selected tab gets font_color_90 and the other gets font_color_50; any mode other than
	 * DOWNLOADING counts as downloaded.
	 */
	private void downloadLoadingChange(int currentMode) {
		if (currentMode == DOWNLOADING) {
			mDownLoadingTextView.setTextColor(getResources().getColor(R.color.font_color_90));
			mDownLoadedTextView.setTextColor(getResources().getColor(R.color.font_color_50));
		} else {
			mDownLoadedTextView.setTextColor(getResources().getColor(R.color.font_color_90));
			mDownLoadingTextView.setTextColor(getResources().getColor(R.color.font_color_50));

		}
	}

	@Override
	public void onBackPressed() {
		// If the page showing is in delete mode, Back only leaves that mode and the screen stays
		// open.
		if (mViewPager.getCurrentItem() == DOWNLOADED) {
			if (mDownLoadedDeletMode) {
				mDownLoadedDeletStateListener.onDeletState(false);
				mDownLoadedDeletMode = false;
				mEditBtn.setImageResource(R.drawable.delete_icon);
			} else {
				super.onBackPressed();
			}
		} else {
			if (mDownLoadingDeletMode) {
				mDownLoadingDeletStateListener.onDeletState(false);
				mDownLoadingDeletMode = false;
				mEditBtn.setImageResource(R.drawable.delete_icon);
			} else {
				super.onBackPressed();
			}
		}
	}

	/**
	 * Fragments call back here. In the shown handlers, onEmpty(true) resets the edit icon,
	 * onDeleteOver(true) makes the activity leave delete mode and onDeleteOver(false) puts it into
	 * delete mode.
	 */
	public interface DownLoadDataEmptyListener {
		void onEmpty(boolean isDataEmpty);

		void onDeleteOver(boolean isDeleteOver);
	}

	public interface DownLoadingDeletStateListener {
		void onDeletState(boolean state);
	}

	public interface DownLoadedDeletStateListener {
		void onDeletState(boolean state);
	}

	/**
	 * Static, so a fragment can register without a reference to the activity instance.
	 */
	public static void setDownLoadingDeletStateListener(
			DownLoadingDeletStateListener deletStateListener) {
		mDownLoadingDeletStateListener = deletStateListener;
	}

	public static void setDownLoadedDeletStateListener(
			DownLoadedDeletStateListener deletStateListener) {
		mDownLoadedDeletStateListener = deletStateListener;
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * mCurrIndex still holds the old page here. For example, going from page 1 to page 0
		 * slides the underline from position_one to offset, such as 220 to 0 px, over 300 ms, and
		 * fill-after keeps it at the end point. Selecting page 0 while mCurrIndex is already 0
		 * builds no animation.
		 */
		@Override
		public void onPageSelected(int index) {
			Animation animation = null;
			switch (index) {
			case 0:
				if (mCurrIndex == 1) {
					animation = new TranslateAnimation(position_one, offset, 0, 0);
				} else if (mCurrIndex == 2) {
					animation = new TranslateAnimation(position_two, offset, 0, 0);
				}
				break;
			case 1:
				 if (mCurrIndex == 0||mCurrIndex == 1) {
					animation = new TranslateAnimation(offset, position_one, 0, 0);
				} else if (mCurrIndex == 2) {
					animation = new TranslateAnimation(position_two, position_one, 0, 0);
				}
				break;
			}
			if (animation != null) {
				animation.setFillAfter(true);
				animation.setDuration(300);
				iv_bottom_line.startAnimation(animation);
			}
			// Must follow the animation choice, because it overwrites mCurrIndex.
			currentViewChange(index, mCurrIndex);
			downloadLoadingChange(index);
		}
	}

	/**
	 * Outside delete mode, Back closes the screen with the custom transition as soon as the key
	 * goes down, and the event still reaches the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if(keyCode == KeyEvent.KEYCODE_BACK){
	        // A tab in delete mode leaves it first, as onBackPressed does.
	        if (mViewPager.getCurrentItem() == DOWNLOADED ? mDownLoadedDeletMode : mDownLoadingDeletMode) {
	            onBackPressed();
	            // Returning true consumes the key so the superclass does not act on it as well.
	            return true;
	        }
	        finish();
	        PositionAdaptive.overridePendingTransition(mContext, false);
	    }
	    return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onResume() {
		super.onResume();
		// The page name must match the one in onPause for Umeng to pair them.
		MobclickAgent.onPageStart("com.hc.zhuijujiang.activity.DownLoadHistoryFragmentActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("com.hc.zhuijujiang.activity.DownLoadHistoryFragmentActivity");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mContext = DownLoadHistoryFragmentActivity.this;
		
		if (intent != null && intent.getExtras() != null) {
			mTempCurrentIndex = intent.getExtras().getInt("CurrIndex", mCurrIndex);
		}
		
		mDownLoadedDeletStateListener = null;
		mDownLoadingDeletStateListener = null;
		
		initView();
	}
	
}
