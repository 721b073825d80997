/*
 * Runs the app under Robolectric one activity at a time, starting from its launcher screen. open
 * builds each started activity through its full start-up and records the controller in screens.
 * idleUntil runs the main looper between checks and, like open, first destroys recorded activities
 * that have finished. followNextActivity and startMain chain these calls to walk from the splash
 * through the guide to MainFragmentActivity, and describe lists a screen's visible texts.
 */
package com.hc.zhuijujiang;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hc.zhuijujiang.activity.GuideActivity;
import com.hc.zhuijujiang.activity.SplashActivity;
import com.hc.zhuijujiang.util.ConfigUtils;

/** Drives the app under Robolectric the way a person would: from its start, against the server stand-in. */
public final class AppDriver {

	private AppDriver() {
	}

	/** The screens brought up so far; those that finish are destroyed, as Android does. */
	private static final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();

	/** Runs the main looper until the condition holds; fails after the timeout. */
	public static void idleUntil(String what, BooleanSupplier condition, long timeoutMs) {
		// The condition is checked after each looper pass and before the clock, so it gets at
		// least one check even with a zero timeout.
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			destroyFinished();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				// Sleeping between passes gives work on other threads, such as network replies,
				// time to post its results to the looper.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Destroys the screens that finished, before the next one starts, as Android does while a person taps on. */
	private static void destroyFinished() {
		// Iterates over a copy, because finished screens are removed from the list inside the
		// loop.
		for (ActivityController<? extends Activity> screen : new ArrayList<ActivityController<? extends Activity>>(screens)) {
			// MainFragmentActivity is never destroyed: its onDestroy ends the process
			if (screen.get().isFinishing() && !(screen.get() instanceof MainFragmentActivity)) {
				screens.remove(screen);
				// Pause, stop and destroy run in that order, as for an activity that finishes.
				screen.pause().stop().destroy();
			}
		}
	}

	/** Waits for the next activity the app starts and brings it up through its whole start-up. */
	public static Activity followNextActivity(long timeoutMs) {
		// A one-slot array lets the lambda pass the intent it took out to this method.
		final Intent[] next = new Intent[1];
		// Each pass takes a started intent from the application; one without a component, such as
		// a view intent for a link, doesn't end the wait.
		idleUntil("the next screen", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& next[0].getComponent() != null, timeoutMs);
		return open(next[0]);
	}

	/** Starts the app from its launcher as a person would: skips the splash, pages through the guide, and returns the main screen. */
	public static MainFragmentActivity startMain() {
		return startMain(screen -> {
		});
	}

	/** The same, waiting on the splash for the review switch before the skip, which cancels the splash's request for it. */
	public static MainFragmentActivity startApproved() {
		return startMain(screen -> {
			if (screen instanceof SplashActivity) {
				idleUntil("the review switch", () -> ConfigUtils.getExamineBoolean(screen, "examine_switch"), 20000);
			}
		});
	}

	/** The same, handing each screen it passes to the watcher. */
	public static MainFragmentActivity startMain(Consumer<Activity> watcher) {
		// The watcher sees each screen right after its start-up and before this method acts on it.
		Activity screen = launch(SplashActivity.class);
		watcher.accept(screen);
		final View skip = screen.findViewById(R.id.close_layout);
		idleUntil("the splash's skip button", () -> skip.isShown(), 10000);
		skip.performClick();
		while (!(screen instanceof MainFragmentActivity)) {
			screen = followNextActivity(20000);
			watcher.accept(screen);
			if (screen instanceof GuideActivity) {
				ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpage);
				// The guide's button is clicked only after jumping to the last page and letting
				// the looper apply the page change.
				pager.setCurrentItem(pager.getAdapter().getCount() - 1);
				shadowOf(Looper.getMainLooper()).idle();
				screen.findViewById(R.id.guide_drama_bt).performClick();
			}
		}
		return (MainFragmentActivity) screen;
	}

	@SuppressWarnings("unchecked")
	public static Activity open(Intent intent) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			destroyFinished();
			// setup runs create, start, post-create and resume and makes the window visible, as a
			// real launch does.
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
			screens.add(screen);
			return screen.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Builds the screen anew from its saved state, as Android does after a rotation; its fragments come back by themselves. */
	public static Activity recreate(Activity activity) {
		// Only screens opened through this driver can be recreated; the controller stays in the
		// list and then holds the new instance.
		for (ActivityController<? extends Activity> screen : screens) {
			if (screen.get() == activity) {
				return screen.recreate().get();
			}
		}
		throw new AssertionError("not a screen of the driver: " + activity);
	}

	/** Launches a screen from outside the app, as the launcher does. */
	public static <T extends Activity> T launch(Class<T> type) {
		return type.cast(open(new Intent(RuntimeEnvironment.getApplication(), type)));
	}

	/** The activity's name and the texts it shows. */
	public static String describe(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return activity.getClass().getSimpleName() + " " + texts;
	}

	private static void collect(View view, List<String> texts) {
		// A hidden view ends the walk for its whole subtree, so neither its text nor its
		// children's texts are collected.
		if (!view.isShown()) {
			return;
		}
		// Any TextView subclass with text counts, buttons included; empty ones are skipped.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
