/*
 * Inflates four guide pages and one indicator dot per page, shows the pages in a ViewPager and
 * keeps the selected dot in step with the current page. pages and dots are filled together in
 * onCreate before the adapter is set, so their indexes line up. The button on the last page clears
 * first_guide and then either starts the main screen or just closes, depending on flag.
 */
package com.hc.zhuijujiang.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.hc.zhuijujiang.MainFragmentActivity;
import com.hc.zhuijujiang.R;
import com.hc.zhuijujiang.assistant.PositionAdaptive;
import com.hc.zhuijujiang.assistant.SystemController;
import com.hc.zhuijujiang.util.ConfigUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页：guide_viewpage1/2/3/5 四页，最后一页的按钮进入首页。
 */
public class GuideActivity extends Activity {
	private Context mContext;
	private ViewPager viewPager;
	private LinearLayout dotLayout;
	/**
	 * Filled once; the adapter hands out these same instances instead of inflating a page per
	 * request.
	 */
	private List<View> pages = new ArrayList<View>();
	private List<ImageView> dots = new ArrayList<ImageView>();
	/**
	 * false: opened by the splash, which has already finished, so the guide goes on to the main
	 * screen. true: opened from inside the app, so it only closes.
	 */
	private boolean flag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guide_activity_layout);
		HuLaKoreaApplication application = (HuLaKoreaApplication) getApplication();
		application.init();
		application.addActivity(this);
		mContext = GuideActivity.this;
		flag = getIntent().getBooleanExtra("flag", false);

		LayoutInflater inflater = LayoutInflater.from(mContext);
		int[] layouts = { R.layout.guide_viewpage1, R.layout.guide_viewpage2, R.layout.guide_viewpage3, R.layout.guide_viewpage5 };
		dotLayout = (LinearLayout) findViewById(R.id.viewpage_dot);
		// 4 dp of padding on each side leaves 8 dp between neighbouring dots.
		int padding = SystemController.dip2px(mContext, 4);
		for (int i = 0; i < layouts.length; i++) {
			// Inflated without a parent, because instantiateItem adds each page to the pager
			// itself.
			pages.add(inflater.inflate(layouts[i], null));
			ImageView dot = new ImageView(mContext);
			dot.setPadding(padding, 0, padding, 0);
			dotLayout.addView(dot);
			dots.add(dot);
		}
		// Marks the first dot before the pager exists, matching the pager's initial page 0.
		setCurrentDot(0);

		viewPager = (ViewPager) findViewById(R.id.viewpage);
		viewPager.setAdapter(new GuidePagerAdapter());
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setCurrentDot(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// Looked up in the last page's own view, because the pages are not yet in the activity's
		// hierarchy and findViewById on the activity would not reach them.
		View startButton = pages.get(pages.size() - 1).findViewById(R.id.guide_drama_bt);
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// SplashActivity reads this key and shows the guide only while it is true.
				ConfigUtils.setBoolean(mContext, "first_guide", false);
				if (!flag) {
					startActivity(new Intent(mContext, MainFragmentActivity.class));
				}
				finish();
				PositionAdaptive.overridePendingTransition(mContext, true);
			}
		});
	}

	private void setCurrentDot(int position) {
		// Every call resets all dots, so exactly the dot at position shows the selected image.
		for (int i = 0; i < dots.size(); i++) {
			dots.get(i).setImageResource(i == position ? R.drawable.lead_page_dot_icon_sel : R.drawable.lead_page_dot_icon);
		}
	}

	class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so an identity comparison
			// is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The cached page is added back whenever the pager asks for it. This relies on
			// destroyItem having removed it first, since a view can have only one parent.
			container.addView(pages.get(position));
			return pages.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
