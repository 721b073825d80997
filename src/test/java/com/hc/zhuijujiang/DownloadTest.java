/*
 * Follows downloads from choosing episodes to files on disk, and through the manager screens that
 * pause, delete, group and replay them. Each test starts past the splash on connected Wi-Fi, opens
 * a drama's episode grid through openDownloadList and taps cells. The app queues rows in the
 * DownloadProvider table and calls startService; runDownloads hands those starts to one
 * DownloadService built on first need. Progress is read only through that table, and every wait
 * goes through until, which runs the main looper in 20 ms steps so delayed posts fire. Files are
 * looked for under the configured save path plus VIDEO_DIR.
 */
package com.hc.zhuijujiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.VideoView;

import com.hc.zhuijujiang.activity.DownLoadHistoryFragmentActivity;
import com.hc.zhuijujiang.activity.DownLoadMoreActivity;
import com.hc.zhuijujiang.activity.DownLoadSavePathSettingActivity;
import com.hc.zhuijujiang.activity.DownloadListActivity;
import com.hc.zhuijujiang.activity.DramaInsideActivity;
import com.hc.zhuijujiang.activity.WatchOnlinePlayActivity;
import com.hc.zhuijujiang.bean.OnlineSortListBean;
import com.hc.zhuijujiang.bean.SoapPlayInfo;
import com.hc.zhuijujiang.download.DownloadProvider;
import com.hc.zhuijujiang.download.DownloadService;
import com.hc.zhuijujiang.util.ConfigUtils;
import com.hc.zhuijujiang.view.CustomDialog;

@RunWith(AppRunner.class)
public class DownloadTest {

	/**
	 * Path under the save path where episodes land; the tests expect 2003 to 2006 for drama 2 and
	 * 4001, 4002 and 6001 for dramas 4 and 6.
	 */
	private static final String VIDEO_DIR = "Android/data/com.hc.zhuijujiang/zhuijujiang_download/video";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set anew before each test by start.
	 */
	private MainFragmentActivity main;
	/**
	 * Built on the first started service and then reused, so every later command goes to the same
	 * instance.
	 */
	private ServiceController<DownloadService> service;
	/**
	 * Incremented before each startCommand, so commands get ids 1, 2, 3 and so on.
	 */
	private int startId;

	@Before
	public void start() {
		main = AppDriver.startApproved();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The mobile-data test overrides this network and then expects one confirmation dialog per
		// episode.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void episodesChosenOnADramaPageDownloadIntoTheSavePath() {
		DownloadListActivity list = openDownloadList("海边的咖啡馆");
		// episodes 1 and 2 have only a source that may not be downloaded
		assertEquals(List.of("3", "4", "5", "6"), cellTexts(list));
		// The first tap queues one episode and shows a toast naming it.
		cell(list, 0).performClick();
		awaitRows("status=1", 1);
		assertEquals("海边的咖啡馆 第3集放到下载队列", ShadowToast.getTextOfLatestToast());
		// Start-all queues the three left, making 4.
		list.findViewById(R.id.all_start_down).performClick();
		awaitRows("status=1", 4);
		// Until the service runs, the rows stay at status 1.
		runDownloads();
		// Each finished row keeps the drama's id 2 and its name.
		awaitRows("status=8 AND soap_id=2 AND soap_name='海边的咖啡馆'", 4);
		File dir = new File(ConfigUtils.getString(app, "down_load_save_path"), VIDEO_DIR);
		for (int ep = 3; ep <= 6; ep++) {
			// Episode ep of drama 2 is written as (2000 + ep).mp4, so 2003.mp4 to 2006.mp4, and
			// each must be non-empty.
			assertTrue(new File(dir, (2000 + ep) + ".mp4").length() > 0);
		}
		list.findViewById(R.id.watch_download).performClick();
		Activity manager = AppDriver.followNextActivity(10000);
		assertTrue(manager instanceof DownLoadHistoryFragmentActivity);
		// The manager opens on its tab at index 1.
		assertEquals(1, manager.getIntent().getIntExtra("CurrIndex", -1));
	}

	@Test
	public void theManagerPausesResumesDeletesAndGroupsFinishedDownloads() {
		DownloadListActivity list = openDownloadList("王宫秘史");
		for (int i = 0; i < 3; i++) {
			cell(list, i).performClick();
			// Each tap is waited for, so every row is in the table before the next cell is tapped.
			awaitRows("status=1", i + 1);
		}
		// The recommendation tab's download button opens the same manager.
		tab(R.id.today_bar_layout, R.id.recommend_download_button).performClick();
		Activity manager = AppDriver.followNextActivity(10000);
		manager.findViewById(R.id.down_load_history_downloading_tv).performClick();
		AdapterView<?> running = (AdapterView<?>) manager.findViewById(R.id.down_loading_listview);
		// the ad banner below the list may leave room for two rows only
		assertEquals("the pull-to-refresh header and three downloads", 4, running.getCount());
		// Fresh rows show the waiting label and 0%.
		assertTrue(shown(running).containsAll(List.of("王宫秘史 第1集", "等待下载", "0%")));

		// Position 1 is the first download because the header takes position 0; tapping a waiting
		// row pauses it.
		running.performItemClick(null, 1, 0);
		awaitRows("status=4 AND eposide_index=1", 1);
		until("the paused row", () -> shown(running).contains("已暂停"));
		// A second tap resumes it, putting all three rows back at status 1.
		running.performItemClick(null, 1, 0);
		awaitRows("status=1", 3);

		manager.findViewById(R.id.edit_btn_layout).performClick();
		// In edit mode, position 3 selects the third download, episode 3; the button label counts
		// the selections.
		running.performItemClick(null, 3, 0);
		until("the count", () -> "确定(1)".equals(text(manager, R.id.down_loading_delete_execute)));
		manager.findViewById(R.id.down_loading_delete_execute).performClick();
		// A null clause counts every row: 2 are left.
		awaitRows(null, 2);
		assertEquals(0, rows("eposide_index=3"));

		runDownloads();
		awaitRows("status=8", 2);
		until("the empty list", () -> manager.findViewById(R.id.down_loading_empty).isShown());
		manager.findViewById(R.id.down_load_history_downloaded_tv).performClick();
		AdapterView<?> done = (AdapterView<?>) manager.findViewById(R.id.down_loaded_listview);
		// Finished episodes show as one row per drama, with the episode count and total size.
		until("the drama row", () -> shown(done).contains("已下载2集 | 11.26 kB"));
		assertEquals(2, done.getAdapter().getCount());
	}

	@Test
	public void aDownloadedEpisodePlaysLocallyAndCanBeDeleted() {
		DownloadListActivity list = openDownloadList("王宫秘史");
		// Episodes 1 and 2 of drama 4 are queued one at a time.
		cell(list, 0).performClick();
		awaitRows(null, 1);
		cell(list, 1).performClick();
		awaitRows(null, 2);
		runDownloads();
		awaitRows("status=8", 2);
		tab(R.id.mine_bar_layout, R.id.mine_download_layout).performClick();
		Activity manager = AppDriver.followNextActivity(10000);
		((AdapterView<?>) manager.findViewById(R.id.down_loaded_listview)).performItemClick(null, 1, 0);
		DownLoadMoreActivity more = (DownLoadMoreActivity) AppDriver.followNextActivity(10000);
		AdapterView<?> eps = (AdapterView<?>) more.findViewById(R.id.download_more_listview);
		assertTrue(shown(eps).containsAll(List.of("王宫秘史 第1集", "王宫秘史 第2集")));

		// Position 2 plays episode 2; the player receives both episodes as one list.
		eps.performItemClick(null, 2, 0);
		WatchOnlinePlayActivity play = (WatchOnlinePlayActivity) AppDriver.followNextActivity(10000);
		@SuppressWarnings("unchecked")
		List<SoapPlayInfo> items = (List<SoapPlayInfo>) play.getIntent().getSerializableExtra("soap_play_list");
		assertEquals(2, items.size());
		assertTrue(items.get(1).isLocal());
		// Item 1, episode 2, plays from the local file, whose path ends in 4002.mp4.
		File ep2 = new File(Uri.parse(items.get(1).getLocalUrl()).getPath());
		assertTrue(ep2.getPath().endsWith(VIDEO_DIR + "/4002.mp4") && ep2.exists());
		// The video view is a direct child of the outer layout.
		VideoView video = findVideo((ViewGroup) play.findViewById(R.id.player_outer_relativelayout));
		assertEquals(items.get(1).getLocalUrl(), shadowOf(video).getVideoURIString());

		more.findViewById(R.id.down_load_more_delet).performClick();
		// the back key leaves delete mode before it leaves the screen
		more.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(more.isFinishing());
		// Back in normal mode, the more button is visible again.
		assertEquals(View.VISIBLE, more.findViewById(R.id.down_load_more_btn).getVisibility());
		more.findViewById(R.id.down_load_more_delet).performClick();
		// Position 1 selects episode 1.
		eps.performItemClick(null, 1, 0);
		until("the count", () -> "确定(1)".equals(text(more, R.id.down_load_more_delsure)));
		more.findViewById(R.id.down_load_more_delsure).performClick();
		// Any service start the delete made is handed over before the row count is awaited.
		runDownloads();
		awaitRows(null, 1);
		// Episode 1's file is gone while episode 2's stays.
		assertFalse(new File(ep2.getParentFile(), "4001.mp4").exists());
		assertTrue(ep2.exists());
		until("the list", () -> !shown(eps).contains("王宫秘史 第1集"));

		// The more button leads back to drama 4's episode grid.
		more.findViewById(R.id.down_load_more_btn).performClick();
		DownloadListActivity again = (DownloadListActivity) AppDriver.followNextActivity(10000);
		assertEquals(4, again.getIntent().getIntExtra("soap_id", 0));
		until("the episodes", () -> cellTexts(again).size() > 1);
		// Episode 1 can be chosen again once deleted; episode 2, still downloaded, cannot.
		assertTrue(cell(again, 0).isEnabled());
		assertFalse(cell(again, 1).isEnabled());
	}

	@Test
	public void deleteModeInTheManagerRemovesTheSelectedDramaAndItsFiles() {
		cell(openDownloadList("王宫秘史"), 0).performClick();
		// Called again for the second drama, going back through the main screen's grid.
		cell(openDownloadList("迟到的春天"), 0).performClick();
		awaitRows(null, 2);
		runDownloads();
		awaitRows("status=8", 2);
		File dir = new File(ConfigUtils.getString(app, "down_load_save_path"), VIDEO_DIR);
		tab(R.id.mine_bar_layout, R.id.mine_download_layout).performClick();
		Activity manager = AppDriver.followNextActivity(10000);
		AdapterView<?> done = (AdapterView<?>) manager.findViewById(R.id.down_loaded_listview);
		assertTrue(shown(done).containsAll(List.of("王宫秘史", "迟到的春天")));

		manager.findViewById(R.id.down_load_history_edit_btn).performClick();
		// The order of the two dramas in the list is not fixed, so the row is picked by which name
		// shows first; rows start at position 1.
		int row = shown(done).indexOf("王宫秘史") < shown(done).indexOf("迟到的春天") ? 1 : 2;
		done.performItemClick(null, row, 0);
		until("the count", () -> "确定(1)".equals(text(manager, R.id.down_loaded_delete_execute)));
		manager.findViewById(R.id.down_loaded_delete_execute).performClick();
		runDownloads();
		awaitRows(null, 1);
		// Only drama 6's row remains, and only drama 4's file is removed.
		assertEquals(1, rows("soap_id=6"));
		assertFalse(new File(dir, "4001.mp4").exists());
		assertTrue(new File(dir, "6001.mp4").exists());
		until("the list", () -> !shown(done).contains("王宫秘史"));
	}

	@Test
	public void theSavePathChosenInSettingsTakesTheNextDownload() {
		tab(R.id.mine_bar_layout, R.id.setting_button).performClick();
		Activity settings = AppDriver.followNextActivity(10000);
		settings.findViewById(R.id.savepath_layout).performClick();
		Activity paths = AppDriver.followNextActivity(10000);
		AdapterView<?> roots = (AdapterView<?>) paths.findViewById(R.id.path_listview);
		assertTrue(roots.getAdapter().getCount() >= 2);
		// The last root is taken; it must differ from the current path so the change can be seen.
		String chosen = (String) roots.getAdapter().getItem(roots.getAdapter().getCount() - 1);
		assertFalse(chosen.equals(ConfigUtils.getString(app, "down_load_save_path")));
		// Tapping a root stores it in the config at once.
		roots.performItemClick(null, roots.getAdapter().getCount() - 1, 0);
		assertEquals(chosen, ConfigUtils.getString(app, "down_load_save_path"));

		cell(openDownloadList("王宫秘史"), 0).performClick();
		awaitRows(null, 1);
		runDownloads();
		awaitRows("status=8", 1);
		// The next download lands under the chosen root.
		assertTrue(new File(chosen, VIDEO_DIR + "/4001.mp4").exists());
	}

	@Test
	public void aParseFailureFreesTheEpisodeThatFailed() {
		DownloadListActivity list = openDownloadList("迟到的春天");
		cell(list, 0).performClick();
		// episode 2 only offers an HLS stream, which cannot be downloaded
		cell(list, 1).performClick();
		// The failure shows as a toast.
		until("the failure", () -> "地址解析失败啦，我们会尽快处理~".equals(ShadowToast.getTextOfLatestToast()));
		// Episode 1, queued, is disabled, while episode 2 is free to tap again.
		assertFalse(cell(list, 0).isEnabled());
		assertTrue(cell(list, 1).isEnabled());
		assertEquals(1, rows("eposide_index=1"));
		// Only episode 1 has a row.
		assertEquals(1, rows(null));
	}

	@Test
	public void startAllOnMobileDataQueuesTheEpisodeEachDialogAskedFor() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
		DownloadListActivity list = openDownloadList("王宫秘史");
		// Every episode the grid offers.
		int episodes = ((AdapterView<?>) list.findViewById(R.id.download_list_gridView)).getAdapter().getCount();
		assertTrue(episodes > 1);
		list.findViewById(R.id.all_start_down).performClick();
		List<Dialog> asks = new ArrayList<Dialog>();
		// Only CustomDialog windows still showing are counted, one per episode asked about.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof CustomDialog && d.isShowing()) {
				asks.add(d);
			}
		}
		assertEquals(episodes, asks.size());
		for (Dialog ask : asks) {
			// Each dialog is confirmed in turn.
			ask.findViewById(R.id.positiveButton).performClick();
		}
		awaitRows(null, episodes);
		for (int i = 1; i <= episodes; i++) {
			// Every episode is queued exactly once.
			assertEquals(1, rows("eposide_index=" + i));
		}
	}

	@Test
	public void anEpisodeTappedTwiceIsQueuedOnce() {
		DownloadListActivity list = openDownloadList("王宫秘史");
		View cell = cell(list, 0);
		cell.performClick();
		// The second tap finds the episode already queued.
		cell.performClick();
		until("the notice", () -> "本集已经在下载列表了哦~".equals(ShadowToast.getTextOfLatestToast()));
		// The repeat adds no row.
		assertEquals(1, rows(null));
	}

	@Test
	public void aMissingSavePathOffersTheSettings() {
		// Points the save path at a directory that is never created, under the cache dir.
		ConfigUtils.setString(app, "down_load_save_path", new File(app.getCacheDir(), "removed-card").getPath());
		DownloadListActivity list = openDownloadList("王宫秘史");
		cell(list, 0).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("当前设置的地址已经无效，是否要重新设置", shadowOf(dialog).getMessage().toString());
		// The negative button is the one that leads to the path settings.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(AppDriver.followNextActivity(10000) instanceof DownLoadSavePathSettingActivity);
		// No row is queued when the path is refused.
		assertEquals(0, rows(null));
	}

	@Test
	public void aFailedDownloadSaysWhyAndRetries() throws Exception {
		// A plain file named Android in external storage sits where the video path needs a
		// directory, so the download cannot make its folders.
		File blocker = new File(Environment.getExternalStorageDirectory(), "Android");
		// createNewFile runs only when the file is not there already, so one left from before is
		// reused.
		assertTrue(blocker.isFile() || blocker.createNewFile());
		cell(openDownloadList("王宫秘史"), 0).performClick();
		awaitRows(null, 1);
		runDownloads();
		// The row ends with status 16 and reason 1007.
		awaitRows("status=16 AND reason=1007", 1);
		tab(R.id.mine_bar_layout, R.id.mine_download_layout).performClick();
		Activity manager = AppDriver.followNextActivity(10000);
		manager.findViewById(R.id.down_load_history_downloading_tv).performClick();
		AdapterView<?> running = (AdapterView<?>) manager.findViewById(R.id.down_loading_listview);
		assertTrue(shown(running).contains("下载失败"));
		// Tapping the failed row opens a dialog with the cause.
		running.performItemClick(null, 1, 0);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("找不到存储卡", shadowOf(dialog).getMessage().toString());
		// The blocker is removed before the retry so the folders can be made this time.
		assertTrue(blocker.delete());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		runDownloads();
		awaitRows("status=8", 1);
		// Android is now a directory holding the video.
		assertTrue(new File(blocker, "data/com.hc.zhuijujiang/zhuijujiang_download/video/4001.mp4").exists());
	}

	/** Shows a tab of the main screen and returns one of its views once it is on screen. */
	private View tab(int bar, int id) {
		main.findViewById(bar).performClick();
		// Waits until the view is shown, not just present in the tree.
		until("the tab", () -> main.findViewById(id) != null && main.findViewById(id).isShown());
		return main.findViewById(id);
	}

	private DownloadListActivity openDownloadList(String drama) {
		AdapterView<?> grid = (AdapterView<?>) tab(R.id.my_drama_bar_layout, R.id.noScrollgridview);
		until("the dramas", () -> grid.getAdapter().getCount() > 0);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Names are read from the adapter items, so the drama need not be on screen, and
			// performItemClick works by position with a null view; every match is tapped, so names
			// must be unique.
			if (drama.equals(((OnlineSortListBean) grid.getAdapter().getItem(i)).getName())) {
				grid.performItemClick(null, i, i);
			}
		}
		DramaInsideActivity detail = (DramaInsideActivity) AppDriver.followNextActivity(10000);
		View download = detail.findViewById(R.id.download_button);
		// The test takes a click listener being set on the download button as the sign that the
		// drama has loaded.
		until("the drama", () -> shadowOf(download).getOnClickListener() != null);
		download.performClick();
		DownloadListActivity list = (DownloadListActivity) AppDriver.followNextActivity(10000);
		until("the episodes", () -> cellTexts(list).size() > 0);
		return list;
	}

	private static View cell(DownloadListActivity list, int i) {
		// The child at i must be laid out; gride_layout is the view whose click and enabled state
		// the tests use.
		return ((ViewGroup) list.findViewById(R.id.download_list_gridView)).getChildAt(i).findViewById(R.id.gride_layout);
	}

	private static List<String> cellTexts(DownloadListActivity list) {
		ViewGroup grid = (ViewGroup) list.findViewById(R.id.download_list_gridView);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			// Episode numbers as the cells show them, such as "3".
			texts.add(((TextView) grid.getChildAt(i).findViewById(R.id.count)).getText().toString());
		}
		return texts;
	}

	/** Hands the app's startService calls to the download service, as Android would. */
	private void runDownloads() {
		// Idles first, so work the app posted runs and makes its startService calls.
		shadowOf(Looper.getMainLooper()).idle();
		Intent i;
		// Loops until the queue is empty, so starts made while a command runs are handled in the
		// same call.
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			if (service == null) {
				// create runs only once, for the first intent.
				service = Robolectric.buildService(DownloadService.class, i).create();
			}
			service.withIntent(i).startCommand(0, ++startId);
		}
	}

	private int rows(String where) {
		// A null where returns every row.
		Cursor c = app.getContentResolver().query(DownloadProvider.CONTENT_URI, null, where, null, null);
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}

	private void awaitRows(String where, int n) {
		// The description names the where clause, so a timeout says which count was expected.
		until(n + " downloads " + where, () -> rows(where) == n);
	}

	/** Runs the main looper, frames included, until the condition holds. */
	private static void until(String what, BooleanSupplier condition) {
		AppDriver.idleUntil(what, () -> {
			// idleFor moves the clock 20 ms on each check, running delayed posts and frames; the
			// whole wait gives up after 10 s.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return condition.getAsBoolean();
		}, 10000);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static List<String> shown(View view) {
		List<String> texts = new ArrayList<String>();
		// Recurses depth-first, taking only TextViews on screen; children of a hidden group report
		// not shown, so they are left out.
		if (view.isShown() && view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(shown(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	private static VideoView findVideo(ViewGroup group) {
		// Only direct children are searched, so a video nested deeper is not found.
		for (int i = 0; i < group.getChildCount(); i++) {
			if (group.getChildAt(i) instanceof VideoView) {
				return (VideoView) group.getChildAt(i);
			}
		}
		throw new AssertionError("no video view");
	}
}
