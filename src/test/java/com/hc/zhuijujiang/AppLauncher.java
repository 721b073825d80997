package com.hc.zhuijujiang;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.hc.zhuijujiang.activity.GuideActivity;
import com.hc.zhuijujiang.activity.SplashActivity;

/**
 * The app's start under Robolectric: starts the server stand-in, launches SplashActivity and follows
 * the app until its main screen shows, printing each screen it passes.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void start() {
		Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
		System.out.println("screen: " + AppDriver.describe(screen));
		while (!(screen instanceof MainFragmentActivity)) {
			if (screen instanceof GuideActivity) {
				// A person pages to the guide's last page and taps its button.
				ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpage);
				pager.setCurrentItem(pager.getAdapter().getCount() - 1);
				AppDriver.idleUntil("the guide's last page", () -> true, 1000);
				screen.findViewById(R.id.guide_drama_bt).performClick();
			}
			screen = AppDriver.followNextActivity(20000);
			System.out.println("screen: " + AppDriver.describe(screen));
		}
		final long shown = System.currentTimeMillis();
		AppDriver.idleUntil("the main screen's first tab", () -> System.currentTimeMillis() - shown > 3000, 10000);
		System.out.println("screen: " + AppDriver.describe(screen));
		assertTrue(screen instanceof MainFragmentActivity);
	}
}
