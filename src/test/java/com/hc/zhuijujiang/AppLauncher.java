/*
 * Prints every screen from launch up to the main screen, then prints the main screen again after
 * it has run for a while.
 */
package com.hc.zhuijujiang;

import org.junit.Test;
import org.junit.runner.RunWith;

import android.app.Activity;

/**
 * The app's start under Robolectric: starts the server stand-in, launches SplashActivity and follows
 * the app as a person would until its main screen shows, printing each screen it passes.
 */
@RunWith(AppRunner.class)
public class AppLauncher {

	@Test
	public void start() {
		final Activity main = AppDriver.startMain(screen -> System.out.println("screen: " + AppDriver.describe(screen)));
		final long shown = System.currentTimeMillis();
		// Runs the looper for three seconds of wall time so the first tab can fill in before the
		// last print; ten seconds is only the cap.
		AppDriver.idleUntil("the main screen's first tab", () -> System.currentTimeMillis() - shown > 3000, 10000);
		System.out.println("screen: " + AppDriver.describe(main));
	}
}
