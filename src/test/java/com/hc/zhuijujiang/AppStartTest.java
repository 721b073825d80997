/*
 * Checks the start path end to end against StubServer, with each test in a fresh app process from
 * AppRunner. Tests drive screens through AppDriver. They read results from the app's stored
 * config, from Robolectric's shadows for dialogs, toasts, logs and started intents, and from the
 * server's tracking hits. Tests that change server behaviour with StubServer setters restore it in
 * a finally block.
 */
package com.hc.zhuijujiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.hc.zhuijujiang.activity.HotDramaChooseNewFragment;
import com.hc.zhuijujiang.activity.HuLaKoreaApplication;
import com.hc.zhuijujiang.activity.MineNewFragment;
import com.hc.zhuijujiang.activity.RecommendFragment;
import com.hc.zhuijujiang.activity.SplashActivity;
import com.hc.zhuijujiang.activity.WebActivity;
import com.hc.zhuijujiang.assistant.AccessTokenKeeper;
import com.hc.zhuijujiang.util.ConfigUtils;

import stubserver.StubServer;

/** The start path: application, splash with its ads, guide, main screen with its tabs, exit and update check. */
@RunWith(AppRunner.class)
public class AppStartTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Counts tracking hits for one event; the id sits between "ev=" and "&", so that, for example,
	 * event 12 would not also count hits of 120.
	 */
	private static int hits(String event) {
		int n = 0;
		for (String hit : StubServer.trackingHits()) {
			n += hit.contains("ev=" + event + "&") ? 1 : 0;
		}
		return n;
	}

	@Test
	public void splashShowsTheServerAdTracksItAndATapOpensItsLandingPage() {
		// The counts are taken first, so the checks below look for new hits rather than assume an
		// empty log.
		int shown = hits("120"), seen = hits("18"), clicked = hits("8");
		final SplashActivity splash = AppDriver.launch(SplashActivity.class);
		final View image = splash.findViewById(R.id.top_image);
		// Only event 18 is waited for; the next assert requires event 120 to have been counted by
		// then as well.
		AppDriver.idleUntil("the ad's impression", () -> hits("18") > seen, 10000);
		assertTrue(hits("120") > shown);
		assertEquals(View.VISIBLE, image.getVisibility());
		image.performClick();
		// The tap starts an ACTION_VIEW intent rather than an app screen, so it is read straight
		// from the shadow application instead of through AppDriver.
		Intent landing = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, landing.getAction());
		assertTrue(landing.getDataString().startsWith("http://localhost:8080/files/ad/"));
		AppDriver.idleUntil("the click tracking", () -> hits("8") > clicked, 10000);
		// the countdown then leaves the splash for the guide on its own
		assertTrue(AppDriver.followNextActivity(15000) instanceof com.hc.zhuijujiang.activity.GuideActivity);
	}

	@Test
	public void withNoAdTheAppsOwnImageShowsAndItsTapOpensTheJumpPage() {
		// With ads turned off the splash falls back on the app's own image; the finally block
		// turns ads back on.
		StubServer.setAdsAvailable(false);
		try {
			final SplashActivity splash = AppDriver.launch(SplashActivity.class);
			// Waits until the splash has stored both image URLs; the asserts then tell them apart
			// by whether they contain "login".
			AppDriver.idleUntil("both splash images stored", () -> ConfigUtils.getString(app, "login_page_image_url").length() > 0
					&& ConfigUtils.getString(app, "start_page_image_url").length() > 0, 10000);
			assertTrue(ConfigUtils.getString(app, "login_page_image_url").contains("login"));
			assertFalse(ConfigUtils.getString(app, "start_page_image_url").contains("login"));
			assertTrue(new File(Environment.getExternalStorageDirectory(), "zhuijujiang_download/start_page_top_image.png").isFile());
			splash.findViewById(R.id.top_image).performClick();
			Activity web = AppDriver.followNextActivity(5000);
			assertTrue(web instanceof WebActivity);
			ShadowWebView page = shadowOf((WebView) web.findViewById(R.id.webview));
			// The web page must load exactly the jump URL the splash stored.
			assertEquals(ConfigUtils.getString(app, "start_page_image_jump_url"), page.getLastLoadedUrl());
			// leaving the page goes on to the main screen, since the splash has finished
			web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertTrue(AppDriver.followNextActivity(5000) instanceof MainFragmentActivity);
		} finally {
			StubServer.setAdsAvailable(true);
		}
	}

	@Test
	public void anAdThatCannotBeReadGivesWayToTheAppsOwnImageAndItsCountdown() {
		// Both failure modes run in turn in the same process, and the finally block puts the ads
		// back to "on" before the next run.
		for (String how : new String[] { "missing", "unreadable" }) {
			StubServer.setAdsContent(how);
			try {
				final SplashActivity splash = AppDriver.launch(SplashActivity.class);
				// The skip button showing means the splash went on without the ad.
				AppDriver.idleUntil("the skip button with a " + how + " ad", () -> splash.findViewById(R.id.close_layout).isShown(), 10000);
				assertTrue(AppDriver.followNextActivity(15000) instanceof com.hc.zhuijujiang.activity.GuideActivity);
			} finally {
				StubServer.setAdsContent("on");
			}
		}
	}

	@Test
	public void firstStartGoesThroughTheGuideAndTheNextStartDoesNot() {
		// In a fresh process this start is the first one, so it passes through the guide.
		MainFragmentActivity main = AppDriver.startMain();
		assertTrue(AccessTokenKeeper.getGUID(main).length() > 0);
		// The server address may be stored after the main screen appears, so it is waited for; the
		// guide flag must already be false.
		AppDriver.idleUntil("the server address", () -> "http://localhost:8080/interface/".equals(ConfigUtils.getString(app, "http_interface_path")), 5000);
		assertFalse(ConfigUtils.getBoolean(app, "first_guide"));
		boolean adSdkReady = false;
		// Searches the captured logs for the ad SDK's start-up message.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			adSdkReady |= "sdk init complete.".equals(item.msg);
		}
		assertTrue(adSdkReady);
		// This is a second start in the same process: skipping the splash must lead straight to
		// the main screen, with no guide.
		AppDriver.launch(SplashActivity.class).findViewById(R.id.close_layout).performClick();
		assertTrue(AppDriver.followNextActivity(10000) instanceof MainFragmentActivity);
	}

	@Test
	public void tabsSwitchAndBackTwiceLeavesTheApp() {
		MainFragmentActivity main = AppDriver.startMain();
		// The 选剧 tab shows first; each wait after a bar click lets the fragment switch run.
		assertTrue(visible(main, HotDramaChooseNewFragment.class));
		main.findViewById(R.id.today_bar_layout).performClick();
		AppDriver.idleUntil("the 推荐 tab", () -> visible(main, RecommendFragment.class), 5000);
		assertFalse(visible(main, HotDramaChooseNewFragment.class));
		main.findViewById(R.id.mine_bar_layout).performClick();
		AppDriver.idleUntil("the 我 tab", () -> visible(main, MineNewFragment.class), 5000);

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Two presses in a row are needed: the first gets exit_toast in reply and the second
		// finishes the activity.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(main.getString(R.string.exit_toast), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
	}

	private static boolean visible(MainFragmentActivity main, Class<?> type) {
		// Finds the tab by reflection as the first field of MainFragmentActivity whose declared
		// type is exactly the fragment class; a field typed as a supertype isn't matched and ends
		// in the "no tab" failure.
		for (java.lang.reflect.Field field : MainFragmentActivity.class.getDeclaredFields()) {
			if (field.getType() == type) {
				field.setAccessible(true);
				try {
					android.support.v4.app.Fragment f = (android.support.v4.app.Fragment) field.get(main);
					// isVisible is false for a fragment that is hidden or not added, so only the
					// tab on show counts.
					return f.isVisible();
				} catch (IllegalAccessException e) {
					throw new AssertionError(e);
				}
			}
		}
		throw new AssertionError("no tab of " + type);
	}

	@Test
	public void newerServerVersionOffersTheUpdateAndDownloadsIt() {
		MainFragmentActivity main = AppDriver.startMain();
		// The update dialog is told apart from other dialogs by having an exit_button.
		AppDriver.idleUntil("the update dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.exit_button) != null, 10000);
		Dialog update = ShadowDialog.getLatestDialog();
		assertTrue(update.isShowing());
		ListView rows = (ListView) update.findViewById(R.id.dialog_text_listview);
		View first = rows.getAdapter().getView(0, null, rows);
		// The first row is built through the list's adapter and checked for its number and for the
		// text StubServer sends.
		assertEquals("  1.", ((TextView) first.findViewById(R.id.dialog_text_num)).getText().toString());
		assertEquals("修复下载中断的问题", ((TextView) first.findViewById(R.id.dialog_text)).getText().toString());
		// exit_button starts the download: the update dialog closes, and the newest dialog is then
		// the progress dialog.
		update.findViewById(R.id.exit_button).performClick();
		assertFalse(update.isShowing());
		final Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// the progress dialog closes once the whole package has arrived; its signature is not the app's, so no installer opens
		AppDriver.idleUntil("the package download", () -> !progress.isShowing(), 15000);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(main.isFinishing());
	}

	@Test
	public void guidePopupShowsItsPictureATapActsByItsTypeAndTheNextStartDoesNotShowItAgain() {
		// The update is turned off so that the latest dialog can be the guide popup; the finally
		// block turns it back on.
		StubServer.setUpdateAvailable(false);
		try {
			MainFragmentActivity main = AppDriver.startMain();
			AppDriver.idleUntil("the guide popup", () -> ShadowDialog.getLatestDialog() != null
					&& ShadowDialog.getLatestDialog().findViewById(R.id.guide_imageview) != null, 10000);
			Dialog guide = ShadowDialog.getLatestDialog();
			final ImageView picture = (ImageView) guide.findViewById(R.id.guide_imageview);
			// Waits until the popup holds a bitmap 90 pixels wide, the width the test expects of
			// the served picture.
			AppDriver.idleUntil("the popup's picture", () -> picture.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 90, 10000);
			// Moving to 推荐 first makes the tap's switch back to 选剧 observable.
			main.findViewById(R.id.today_bar_layout).performClick();
			AppDriver.idleUntil("the 推荐 tab", () -> visible(main, RecommendFragment.class), 5000);
			// the stand-in's popup is of type 3: a tap opens the 选剧 tab
			picture.performClick();
			assertFalse(guide.isShowing());
			AppDriver.idleUntil("the 选剧 tab", () -> visible(main, HotDramaChooseNewFragment.class), 5000);

			AppDriver.launch(SplashActivity.class).findViewById(R.id.close_layout).performClick();
			final MainFragmentActivity again = (MainFragmentActivity) AppDriver.followNextActivity(10000);
			// On the next start the new main screen's guide check must end, and the popup must not
			// show again, so the latest dialog is still the first one.
			AppDriver.idleUntil("the popup's answer", () -> !guidePending(again), 10000);
			assertTrue(ShadowDialog.getLatestDialog() == guide);
		} finally {
			StubServer.setUpdateAvailable(true);
		}
	}

	/**
	 * Reads MainFragmentActivity's private isFirstLoadDataForGuide flag by reflection; if the
	 * field is renamed, the test fails with an AssertionError.
	 */
	private static boolean guidePending(MainFragmentActivity main) {
		try {
			java.lang.reflect.Field field = MainFragmentActivity.class.getDeclaredField("isFirstLoadDataForGuide");
			field.setAccessible(true);
			return field.getBoolean(main);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void imageButtonsShowTheirWordFromTheStart() {
		// Each image button is checked on the screen that shows it: the main tabs, the download
		// history and a drama's page.
		MainFragmentActivity main = AppDriver.startMain();
		assertShowsAWord(main.findViewById(R.id.drama_search_button));
		main.findViewById(R.id.today_bar_layout).performClick();
		AppDriver.idleUntil("the 推荐 tab", () -> visible(main, RecommendFragment.class), 5000);
		for (int id : new int[] { R.id.recommend_search_button, R.id.recommend_lookover_button, R.id.recommend_download_button }) {
			assertShowsAWord(main.findViewById(id));
		}
		main.findViewById(R.id.mine_bar_layout).performClick();
		AppDriver.idleUntil("the 我 tab", () -> visible(main, MineNewFragment.class), 5000);
		assertShowsAWord(main.findViewById(R.id.setting_button));

		main.findViewById(R.id.today_bar_layout).performClick();
		main.findViewById(R.id.recommend_download_button).performClick();
		Activity downloads = AppDriver.followNextActivity(5000);
		assertShowsAWord(downloads.findViewById(R.id.down_load_history_back_btn));
		ImageView edit = (ImageView) downloads.findViewById(R.id.down_load_history_edit_btn);
		// The edit button's first picture is kept to compare with the one shown after the tap.
		android.graphics.Bitmap delete = assertShowsAWord(edit);
		edit.performClick();
		// in delete mode the same button cancels it, and shows another word
		assertFalse(delete.sameAs(assertShowsAWord(edit)));

		// The main screen is still alive under the download history, so its bar can be clicked
		// directly.
		main.findViewById(R.id.my_drama_bar_layout).performClick();
		AppDriver.idleUntil("the 选剧 grid", () -> BrowseTest.count(main, R.id.noScrollgridview) > 0, 20000);
		// BrowseTest.clickCell gives the intent for the grid's first cell, and AppDriver.open
		// starts it.
		Activity drama = AppDriver.open(BrowseTest.clickCell(main, R.id.noScrollgridview, 0));
		assertShowsAWord(drama.findViewById(R.id.image_text_live_return_btn));
		assertShowsAWord(drama.findViewById(R.id.add_btn));
	}

	/** The button is shown with a picture that has a word on its shape (more than the shape's one colour); returns the picture. */
	private static android.graphics.Bitmap assertShowsAWord(View button) {
		// isShown fails if the button or any of its ancestors is hidden.
		assertTrue(button.isShown());
		// The drawable must be a BitmapDrawable; any other kind fails with a ClassCastException.
		android.graphics.Bitmap picture = ((BitmapDrawable) ((ImageView) button).getDrawable()).getBitmap();
		java.util.Set<Integer> colours = new java.util.HashSet<Integer>();
		for (int x = 0; x < picture.getWidth(); x++) {
			for (int y = 0; y < picture.getHeight(); y++) {
				colours.add(picture.getPixel(x, y));
			}
		}
		// Two colours allow for a background and the shape's fill, and a third means a word is
		// drawn on it; a one-colour shape on a transparent background gives 2 and fails.
		assertTrue(colours.size() > 2);
		return picture;
	}

	@Test
	public void requestsAreCancelledUnderTheTagTheirScreenGaveThem() {
		AppDriver.startMain();
		Request<String> request = new StringRequest("http://localhost:8080/files/img/a.png", null, null);
		HuLaKoreaApplication.getInstance().addToRequestQueue(request, "SomeScreen");
		// Cancelling by the same tag string reaches the queued request, and its cancelled flag is
		// set at once.
		HuLaKoreaApplication.getInstance().cancelPendingRequests("SomeScreen");
		assertTrue(request.isCanceled());
	}
}
