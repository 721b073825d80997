/*
 * Drives the running app through AppDriver and checks the 我 tab, the settings and about screens,
 * the update check, the update download and the ad banner against the answers of StubServer. Each
 * test begins with mine(), AppDriver.startApproved or AppDriver.startMain, then waits with
 * idleUntil, because network answers, dialogs and started activities arrive only after a click
 * returns. Dialogs are found through ShadowDialog: a test records the latest dialog before a
 * click, and nextDialog waits for a different one to show. Ad tracking is checked by counting
 * StubServer hits per event code against baselines taken once earlier traffic has stopped.
 */
package com.hc.zhuijujiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hc.zhuijujiang.activity.AboutFanActivity;
import com.hc.zhuijujiang.activity.DownLoadHistoryFragmentActivity;
import com.hc.zhuijujiang.activity.DownLoadSavePathSettingActivity;
import com.hc.zhuijujiang.activity.SettingNewActivity;
import com.hc.zhuijujiang.activity.WatchHistoryActivity;
import com.hc.zhuijujiang.database.DBUtil;

import stubserver.StubServer;

/** The 我 tab, settings, about, the update check and download from them, and the ad banner. */
@RunWith(AppRunner.class)
public class MineTest {

	/**
	 * Lines the update dialog must list, in this order; assertFeatures checks both the row count
	 * and each row's text against them.
	 */
	private static final String[] FEATURES = { "修复下载中断的问题", "新增剧集搜索", "播放页更流畅" };

	/** Starts the app, waits for the approval and the main screen's own update check, and opens the 我 tab. */
	private static MainFragmentActivity mine() {
		// The start update check is awaited before the tab is opened; otherwise its dialog could
		// show later and be taken by nextDialog for the dialog opened from the tab.
		MainFragmentActivity main = AppDriver.startApproved();
		AppDriver.idleUntil("the start update check", MineTest::updateOffered, 10000);
		main.findViewById(R.id.mine_bar_layout).performClick();
		// update_layout exists only once the 我 tab's view is built, so finding it marks the tab as
		// ready for clicks.
		AppDriver.idleUntil("the 我 tab", () -> main.findViewById(R.id.update_layout) != null, 5000);
		return main;
	}

	/** Whether an update dialog has been shown (the guide popup may have shown before it). */
	private static boolean updateOffered() {
		// Scans every dialog shown so far rather than only the latest one, and recognises the
		// update dialog by its update_button.
		return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.findViewById(R.id.update_button) != null);
	}

	private static Dialog nextDialog(Dialog before) {
		// The first check short-circuits, so a null latest dialog is never asked isShowing; a null
		// before works as soon as any dialog shows.
		AppDriver.idleUntil("a new dialog", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing(), 10000);
		return ShadowDialog.getLatestDialog();
	}

	private static String text(Object in, int id) {
		// The lookup goes through either a Dialog or an Activity; any other argument fails with a
		// ClassCastException, and a missing id fails on getText.
		View v = in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((Activity) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	/** The update dialog's feature rows as shown. */
	private static void assertFeatures(Dialog dialog) {
		ListView list = (ListView) dialog.findViewById(R.id.dialog_text_listview);
		assertEquals(FEATURES.length, list.getAdapter().getCount());
		for (int i = 0; i < FEATURES.length; i++) {
			// Each row is built straight from the adapter with no recycled view, so the check does
			// not depend on the list having been laid out.
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(FEATURES[i], ((TextView) row.findViewById(R.id.dialog_text)).getText().toString());
			// Numbers are one-based with two leading spaces, so the first row reads "  1." and the
			// third "  3.".
			assertEquals("  " + (i + 1) + ".", ((TextView) row.findViewById(R.id.dialog_text_num)).getText().toString());
		}
	}

	private static long hits(String ev) {
		// The prefix ends at "&ts=", so code "8" does not also count hits with code "18" or "80".
		return StubServer.trackingHits().stream().filter(h -> h.startsWith("/track?ad=1&ev=" + ev + "&ts=")).count();
	}

	@Test
	public void mineEntriesOpenWatchHistoryDownloadsSettingsAndAbout() {
		MainFragmentActivity main = mine();
		for (int id : new int[] { R.id.mine_play_layout, R.id.mine_download_layout, R.id.setting_button }) {
			assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
		}
		// check_layout must stay hidden while the three entries above are visible.
		assertEquals(View.GONE, main.findViewById(R.id.check_layout).getVisibility());

		main.findViewById(R.id.mine_play_layout).performClick();
		assertTrue(AppDriver.followNextActivity(5000) instanceof WatchHistoryActivity);
		main.findViewById(R.id.mine_download_layout).performClick();
		Activity downloads = AppDriver.followNextActivity(5000);
		assertTrue(downloads instanceof DownLoadHistoryFragmentActivity);
		// The downloads screen must be told to open at index 0; the default of -1 makes a missing
		// extra fail the check.
		assertEquals(0, downloads.getIntent().getIntExtra("CurrIndex", -1));
		main.findViewById(R.id.setting_button).performClick();
		assertTrue(AppDriver.followNextActivity(5000) instanceof SettingNewActivity);
		main.findViewById(R.id.about_layout).performClick();
		assertTrue(AppDriver.followNextActivity(5000) instanceof AboutFanActivity);
	}

	@Test
	public void mineVersionRowChecksTheServerAndOffersTheNewerVersion() {
		MainFragmentActivity main = mine();
		// Recorded before the click so nextDialog can tell the dialog this click opens from the
		// start check's dialog.
		Dialog before = ShadowDialog.getLatestDialog();
		main.findViewById(R.id.update_layout).performClick();
		Dialog dialog = nextDialog(before);

		assertEquals("New", text(main, R.id.update_version));
		// The check stores the server's newer version, 1.0.1, through DBUtil, which the settings
		// screen later reads back.
		assertEquals("1.0.1", DBUtil.getInstance(main).getNewVersion());
		assertFeatures(dialog);
		// exit_button carries the update action here, while update_button only closes the dialog
		// without starting a download.
		assertEquals("立即更新", text(dialog, R.id.exit_button));
		dialog.findViewById(R.id.update_button).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void mineRefusesADownloadedPackageNotSignedAsThisApp() {
		MainFragmentActivity main = mine();
		Dialog before = ShadowDialog.getLatestDialog();
		main.findViewById(R.id.update_layout).performClick();
		Dialog dialog = nextDialog(before);
		// Accepting the update starts the download, whose package assertPackageRefused then
		// expects to be rejected and deleted.
		dialog.findViewById(R.id.exit_button).performClick();
		assertPackageRefused();
	}

	@Test
	public void settingsShowsTheKeptVersionAndRefusesAPackageNotSignedAsThisApp() {
		MainFragmentActivity main = mine();
		main.findViewById(R.id.setting_button).performClick();
		SettingNewActivity settings = (SettingNewActivity) AppDriver.followNextActivity(5000);
		// Settings shows the version stored by the start check rather than the installed one.
		assertEquals("New", text(settings, R.id.update_version));

		Dialog before = ShadowDialog.getLatestDialog();
		settings.findViewById(R.id.update_layout).performClick();
		Dialog dialog = nextDialog(before);
		assertFeatures(dialog);
		dialog.findViewById(R.id.exit_button).performClick();
		assertFalse(dialog.isShowing());
		assertPackageRefused();
	}

	@Test
	public void aFailedUpdateDownloadClosesItsProgressDialogOnEachScreen() {
		// a folder where the package goes makes its write fail
		assertTrue(new File(Environment.getExternalStorageDirectory(), "HuLaKoreaFan.apk").mkdirs());
		MainFragmentActivity main = AppDriver.startApproved();
		AppDriver.idleUntil("the start update check", MineTest::updateOffered, 10000);
		// Picks the update dialog out of all shown dialogs, since the guide popup may be the
		// latest one.
		Dialog start = ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.update_button) != null).findFirst().get();
		start.findViewById(R.id.exit_button).performClick();
		assertDownloadEndsWithNoInstaller();

		// The same failing download is started again from the 我 tab and then from settings, so
		// each screen's own progress dialog must close when the write fails.
		main.findViewById(R.id.mine_bar_layout).performClick();
		AppDriver.idleUntil("the 我 tab", () -> main.findViewById(R.id.update_layout) != null, 5000);
		Dialog before = ShadowDialog.getLatestDialog();
		main.findViewById(R.id.update_layout).performClick();
		nextDialog(before).findViewById(R.id.exit_button).performClick();
		assertDownloadEndsWithNoInstaller();

		main.findViewById(R.id.setting_button).performClick();
		SettingNewActivity settings = (SettingNewActivity) AppDriver.followNextActivity(5000);
		before = ShadowDialog.getLatestDialog();
		settings.findViewById(R.id.update_layout).performClick();
		nextDialog(before).findViewById(R.id.exit_button).performClick();
		assertDownloadEndsWithNoInstaller();
	}

	/** The progress dialog of the update download just started closes at its end, and no installer opens. */
	private static void assertDownloadEndsWithNoInstaller() {
		// Taken right after the update button, the latest dialog is the progress dialog of the
		// download just started.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertEquals("更新中，请稍后。。。", text(progress, R.id.tv));
		AppDriver.idleUntil("the download's end", () -> !progress.isShowing(), 10000);
		// A null result shows that no activity, installer included, was started while the download
		// ran.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** The same, and the package, not signed as this app, is deleted with a word. */
	private static void assertPackageRefused() {
		assertDownloadEndsWithNoInstaller();
		// The toast and the missing file together show that the downloaded package was rejected
		// and deleted, not just left unused.
		assertEquals("安装包校验失败，无法更新", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "HuLaKoreaFan.apk").exists());
	}

	@Test
	public void settingsChecksByItselfWhenNoVersionIsKept() {
		MainFragmentActivity main = mine();
		// With no version kept, opening settings runs its own check, which shows the update dialog
		// and stores 1.0.1 again.
		DBUtil.getInstance(main).setNewVersion(null);
		Dialog before = ShadowDialog.getLatestDialog();
		main.findViewById(R.id.setting_button).performClick();
		SettingNewActivity settings = (SettingNewActivity) AppDriver.followNextActivity(5000);

		assertFeatures(nextDialog(before));
		assertEquals("1.0.1", DBUtil.getInstance(main).getNewVersion());
		assertEquals("New", text(settings, R.id.update_version));
	}

	@Test
	public void theSameVersionAsTheServersIsNotOfferedAgain() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Reporting the installed version as 1.0.1, equal to the server's, makes the check answer
		// with the up-to-date toast instead of a dialog.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0.1";
		// startMain is used because mine() would wait for a start update dialog that never shows
		// in this case.
		MainFragmentActivity main = AppDriver.startMain();
		main.findViewById(R.id.mine_bar_layout).performClick();
		AppDriver.idleUntil("the 我 tab", () -> main.findViewById(R.id.update_layout) != null, 5000);
		main.findViewById(R.id.update_layout).performClick();
		AppDriver.idleUntil("the answer", () -> "您当前已经是最新版本了哦~".equals(ShadowToast.getTextOfLatestToast()), 10000);
		// The row then shows the installed version prefixed with "当前版本V" rather than "New".
		assertEquals("当前版本V1.0.1", text(main, R.id.update_version));
		assertFalse(updateOffered());
	}

	@Test
	public void settingsSavePathClearCacheAboutAndReturn() throws Exception {
		MainFragmentActivity main = mine();
		File images = new File(main.getCacheDir(), "images");
		// Waits for cached images so that clearing has files to remove.
		AppDriver.idleUntil("cached images", () -> images.list() != null && images.list().length > 0, 10000);
		main.findViewById(R.id.setting_button).performClick();
		SettingNewActivity settings = (SettingNewActivity) AppDriver.followNextActivity(5000);

		settings.findViewById(R.id.savepath_layout).performClick();
		Activity path = AppDriver.followNextActivity(5000);
		assertTrue(path instanceof DownLoadSavePathSettingActivity);
		assertTrue(((ListView) path.findViewById(R.id.path_listview)).getAdapter().getCount() > 0);

		// Names cached before the clearing; the later check only requires that none of them
		// survive.
		List<String> cached = Arrays.asList(images.list());
		settings.findViewById(R.id.clear_memory_layout).performClick();
		// The progress dialog is the latest one right after the click and must close once the
		// cleared toast appears.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertEquals("追剧酱正在拼命劳动中....", text(progress, R.id.tv));
		AppDriver.idleUntil("the cache cleared", () -> "缓存已清除".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertFalse(progress.isShowing());
		// pictures still loading may land after the clearing; those cached before it are gone
		assertTrue(Collections.disjoint(cached, Arrays.asList(images.list())));

		settings.findViewById(R.id.about_layout).performClick();
		assertTrue(AppDriver.followNextActivity(5000) instanceof AboutFanActivity);
		settings.findViewById(R.id.setting_return_btn).performClick();
		// The return button finishes the settings screen.
		assertTrue(settings.isFinishing());
	}

	@Test
	public void aboutClosesByItsReturnButtonAndByBack() {
		MainFragmentActivity main = mine();
		main.findViewById(R.id.about_layout).performClick();
		Activity about = AppDriver.followNextActivity(5000);
		about.findViewById(R.id.my_return_btn).performClick();
		assertTrue(about.isFinishing());

		main.findViewById(R.id.about_layout).performClick();
		about = AppDriver.followNextActivity(5000);
		assertTrue(about instanceof AboutFanActivity);
		// A back key press alone must also finish the about screen.
		about.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(about.isFinishing());
	}

	@Test
	public void adBannerShowsTheServerAdAndReportsImpressionAndClick() {
		MainFragmentActivity main = AppDriver.startMain();
		// the 选剧 tab's own banner reports first
		int before;
		// Repeats 1.5-second quiet windows until the hit count stops changing, so the baselines
		// below leave out the other banner's reports.
		do {
			before = StubServer.trackingHits().size();
			long until = System.currentTimeMillis() + 1500;
			AppDriver.idleUntil("a quiet moment", () -> System.currentTimeMillis() > until, 3000);
		} while (StubServer.trackingHits().size() != before);
		// Baselines for the three event codes the 我 banner must add to.
		long shown = hits("120"), loaded = hits("18"), clicked = hits("8");

		main.findViewById(R.id.mine_bar_layout).performClick();
		// the server's images are 90 px wide, the placeholders are not
		AppDriver.idleUntil("the ad's image", () -> main.findViewById(R.id.advertisement_image_mine) != null
				&& ((ImageView) main.findViewById(R.id.advertisement_image_mine)).getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) ((ImageView) main.findViewById(R.id.advertisement_image_mine)).getDrawable()).getBitmap().getWidth() == 90, 10000);
		// Held so the click goes to the same view whose image was checked.
		ImageView image = (ImageView) main.findViewById(R.id.advertisement_image_mine);
		assertEquals(View.VISIBLE, main.findViewById(R.id.advertisement_image_mine_layout).getVisibility());
		assertEquals("会员月卡限时优惠", text(main, R.id.advertisement_title_mine));
		// Both counters must grow past their baselines once the banner has shown.
		AppDriver.idleUntil("the impression hits", () -> hits("120") > shown && hits("18") > loaded, 5000);

		image.performClick();
		// The click must start a VIEW intent whose data is the landing page on StubServer.
		Intent landing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, landing.getAction());
		assertEquals(StubServer.BASE + "/files/ad/1.html", landing.getDataString());
		// Exactly one new hit with code 8 is allowed, so a click reported twice fails.
		AppDriver.idleUntil("the click hit", () -> hits("8") == clicked + 1, 5000);
		List<String> all = StubServer.trackingHits();
		// The newest hit must carry numeric ev and ts fields.
		assertTrue(all.get(all.size() - 1).matches("/track\\?ad=1&ev=\\d+&ts=\\d+"));
	}
}
