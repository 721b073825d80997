/*
 * Drives the app through drama screens, the 选集 episode grid, the player, watch history and the
 * Mine tab, and checks what is started, what is played and what is written to the database.
 * Helpers follow the usual path: start() opens the main activity and sets the network type,
 * openDrama taps a drama on the 选剧 grid, episodes waits for its 选集 grid, and nextPlay waits for
 * the player intent. The player is run by building WatchOnlinePlayActivity from that intent, and
 * playback is watched through its ShadowVideoView's URI. Results are read back from play_history,
 * watch_last_time_<uid>, the download provider and the server's play counter.
 */
package com.hc.zhuijujiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.VideoView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hc.zhuijujiang.activity.DramaInsideActivity;
import com.hc.zhuijujiang.activity.HotDramaChooseNewActivity;
import com.hc.zhuijujiang.activity.WatchHistoryActivity;
import com.hc.zhuijujiang.activity.WatchOnlinePlayActivity;
import com.hc.zhuijujiang.assistant.AccessTokenKeeper;
import com.hc.zhuijujiang.bean.SoapPlayInfo;
import com.hc.zhuijujiang.database.DBUtil;
import com.hc.zhuijujiang.download.DownloadProvider;
import com.hc.zhuijujiang.download.DownloadService;
import com.hc.zhuijujiang.view.CustomDialog;

/** The playing jobs: 选集, the player, watch history and the Mine tab's recent plays and downloads. */
@RunWith(AppRunner.class)
public class PlayTest {

	/** Drama 1 of the stand-in: episodes 1..10 (ids 1001..1010), the last two less than a week old. */
	private static final String STAR = "星光下的约定";
	/**
	 * With nothing watched, its play button starts current_index 12.
	 */
	private static final String SUMMER = "那年夏天的我们";
	/** Drama 8: episodes numbered 0..3 (ids 8000..8003). */
	private static final String MOON = "月光小巷";

	/**
	 * Built only by downloaded(), after the app has queued a download, and kept so the service is
	 * created once per test.
	 */
	private ServiceController<DownloadService> downloads;

	@Test
	public void episodeTapOpensThePlayerAtThatEpisodeAndCountsThePlay() {
		MainFragmentActivity main = start(true);
		// Baseline read from the server before the tap, so the later wait expects exactly one
		// added play.
		int plays = playCount(1);
		Activity drama = openDrama(main, STAR);
		AdapterView<?> grid = episodes(drama);
		assertEquals(10, grid.getCount());
		assertEquals("1", text(cell(grid, 0), R.id.count));
		// Cell 7 (episode 8) has no flag, while cells 8 and 9 (episodes 9 and 10) show it.
		assertEquals(View.GONE, cell(grid, 7).findViewById(R.id.flag).getVisibility());
		assertEquals(View.VISIBLE, cell(grid, 8).findViewById(R.id.flag).getVisibility());
		assertEquals(View.VISIBLE, cell(grid, 9).findViewById(R.id.flag).getVisibility());

		// Tapping cell 2 (episode 3) stores episode id 1003 as last watched, turns that cell's
		// number white and starts the player with the one-based current_index 3.
		grid.performItemClick(cell(grid, 2), 2, 2);
		assertEquals(1003, lastWatched(1));
		assertEquals(white(), ((TextView) cell(grid, 2).findViewById(R.id.count)).getCurrentTextColor());
		Intent play = nextPlay();
		assertEquals(1, play.getIntExtra("soap_id", 0));
		assertEquals(STAR, play.getStringExtra("soap_name"));
		assertEquals(3, play.getIntExtra("current_index", 0));
		List<SoapPlayInfo> list = playList(play);
		assertEquals(10, list.size());
		// List entries are zero-based, so entry 2 belongs to episode 3 and points at its page
		// 1003.html.
		assertTrue(list.get(2).getOrgUrl().endsWith("/files/episode/1003.html"));
		// The play counter is raised asynchronously, so it is polled until it is one above the
		// baseline.
		AppDriver.idleUntil("addSoapPlayCount", () -> playCount(1) == plays + 1, 10000);
	}

	@Test
	public void playButtonPlaysTheLastWatchedEpisodeOrElseTheLastOne() {
		MainFragmentActivity main = start(true);
		Activity drama = openDrama(main, SUMMER);
		episodes(drama);
		playButton(drama).performClick();
		assertEquals(12, nextPlay().getIntExtra("current_index", 0));

		drama = openDrama(main, STAR);
		AdapterView<?> grid = episodes(drama);
		// Watching cell 4 makes episode 5 the last watched; reopening the drama then colours that
		// cell white and the play button resumes at index 5.
		grid.performItemClick(cell(grid, 4), 4, 4);
		assertEquals(5, nextPlay().getIntExtra("current_index", 0));
		drama = openDrama(main, STAR);
		grid = episodes(drama);
		assertEquals(white(), ((TextView) cell(grid, 4).findViewById(R.id.count)).getCurrentTextColor());
		playButton(drama).performClick();
		assertEquals(5, nextPlay().getIntExtra("current_index", 0));
	}

	@Test
	public void onMobileDataThePlayerOpensOnlyOnceThePersonAgrees() {
		// Mobile data rather than Wi-Fi makes the player wait for the person's consent.
		MainFragmentActivity main = start(false);
		AdapterView<?> grid = episodes(openDrama(main, STAR));
		grid.performItemClick(cell(grid, 0), 0, 0);
		AppDriver.idleUntil("the mobile data dialog", () -> ShadowDialog.getLatestDialog() instanceof CustomDialog, 10000);
		Dialog ask = ShadowDialog.getLatestDialog();
		// Nothing may be started while the question is still open.
		assertNull(shadowOf(app()).getNextStartedActivity());
		ask.findViewById(R.id.positiveButton).performClick();
		assertEquals(1, nextPlay().getIntExtra("current_index", 0));
	}

	@Test
	public void aDramaWithNoEpisodesShowsTheEmptyImageAndPlaysNothing() {
		MainFragmentActivity main = start(true);
		Activity drama = openDrama(main, "未来的你");
		AppDriver.idleUntil("the no-episode image", () -> {
			View empty = drama.findViewById(R.id.no_episode_imageview);
			return empty != null && empty.isShown();
		}, 15000);
		// With no episodes the play button must start nothing.
		playButton(drama).performClick();
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void playerResolvesThePageThroughTheScriptAndGoesOnToTheNextEpisode() {
		MainFragmentActivity main = start(true);
		AdapterView<?> grid = episodes(openDrama(main, STAR));
		// Cell 8 is episode 9, whose video file is named 1009.mp4.
		grid.performItemClick(cell(grid, 8), 8, 8);
		ActivityController<WatchOnlinePlayActivity> player = player(nextPlay());
		ShadowVideoView video = playing(player, 1009);
		// 2,700,000 ms is 45 minutes; completing stores position 2,700,000 of 2,700,000 for
		// episode 9 before the player moves on to 1010.
		video.setDuration(2700000);
		video.getOnCompletionListener().onCompletion(null);
		assertEquals("星光下的约定 9 2700000 2700000", history(1));
		playing(player, 1010);
		// The shadow keeps the duration set earlier, so pausing episode 10 right away stores
		// 2,700,000 with position 0.
		player.pause();
		assertEquals("星光下的约定 10 2700000 0", history(1));
	}

	@Test
	public void anHlsEpisodePlaysFromTheLocalCopyOfItsPlaylist() throws Exception {
		MainFragmentActivity main = start(true);
		AdapterView<?> grid = episodes(openDrama(main, "迟到的春天"));
		grid.performItemClick(cell(grid, 1), 1, 1);
		ShadowVideoView video = video(player(nextPlay()).get());
		AppDriver.idleUntil("the playlist", () -> video.getVideoURIString() != null, 20000);
		// The URI is a local file path, not a URL, and that file must exist.
		File playlist = new File(video.getVideoURIString());
		assertTrue(playlist + " is missing", playlist.isFile());
		// The kept playlist still points at the server's video segment.
		assertTrue(new String(Files.readAllBytes(playlist.toPath()), StandardCharsets.UTF_8).contains("http://localhost:8080/files/video/6002.mp4"));
	}

	@Test
	public void anHlsPlaylistThatCannotBeKeptPlaysFromTheServer() throws Exception {
		// a file where the playlist's folder goes makes its copy fail
		assertTrue(new File(Environment.getExternalStorageDirectory(), "hulakorea_download").createNewFile());
		MainFragmentActivity main = start(true);
		AdapterView<?> grid = episodes(openDrama(main, "迟到的春天"));
		grid.performItemClick(cell(grid, 1), 1, 1);
		ShadowVideoView video = video(player(nextPlay()).get());
		AppDriver.idleUntil("the playlist", () -> video.getVideoURIString() != null, 20000);
		// When the copy fails, the player keeps the server's m3u8 URL.
		assertTrue(video.getVideoURIString(), video.getVideoURIString().startsWith("http://localhost:8080/") && video.getVideoURIString().contains("m3u8"));
	}

	@Test
	public void historyOfADramaNumberedFromZeroReplaysTheEpisodeWatched() {
		MainFragmentActivity main = start(true);
		watch(main, MOON, 1);
		Activity history = openHistory(main);
		AdapterView<?> list = (AdapterView<?>) history.findViewById(R.id.watch_history_listview);
		// Row 0 is a date header and row 1 the entry; "剩余45:00" is 45 minutes left, since the
		// position stored was 0.
		assertEquals(MOON + "第1集 剩余45:00", row(list, 1));
		list.performItemClick(cell(list, 1), 1, 1);
		Intent play = nextPlay();
		// current_index is one-based, so list index 1 gives 2; that entry is episode 8001, not
		// 8002, because the drama numbers its episodes from 0.
		assertEquals(2, play.getIntExtra("current_index", 0));
		assertEquals(8001, playList(play).get(1).getEpisodeId() / 10);
	}

	@Test
	public void historyGroupsRowsByDayAndATapPlaysThatEpisodeAgain() {
		MainFragmentActivity main = start(true);
		watch(main, STAR, 2);
		// watched on an earlier day
		ContentValues day = new ContentValues();
		// Backdating drama 1's row moves it under its own earlier date header.
		day.put("watchTime", "2000-01-01");
		day.put("updateTime", 1L);
		DBUtil.getInstance(app()).UpdateTable("play_history", day, "soapId = ?", new String[] { "1" });
		watch(main, SUMMER, 1);

		Activity history = openHistory(main);
		AdapterView<?> list = (AdapterView<?>) history.findViewById(R.id.watch_history_listview);
		// Two date headers and two entries: today with SUMMER, then 2000-01-01 with STAR.
		assertEquals(4, list.getCount());
		assertEquals(today(), text(cell(list, 0), R.id.watch_history_date));
		// Cell 1 shows "第2集": titles count from one.
		assertEquals(SUMMER + "第2集 剩余45:00", row(list, 1));
		assertEquals("2000-01-01", text(cell(list, 2), R.id.watch_history_date));
		assertEquals(STAR + "第3集 剩余45:00", row(list, 3));

		list.performItemClick(cell(list, 3), 3, 3);
		Intent play = nextPlay();
		assertEquals(1, play.getIntExtra("soap_id", 0));
		assertEquals(3, play.getIntExtra("current_index", 0));
	}

	@Test
	public void editModeDeletesTheChosenRowsAndAnEmptyHistoryOffersDramas() {
		MainFragmentActivity main = start(true);
		watch(main, STAR, 2);
		watch(main, SUMMER, 1);
		Activity history = openHistory(main);
		AdapterView<?> list = (AdapterView<?>) history.findViewById(R.id.watch_history_listview);
		View edit = history.findViewById(R.id.history_editor);
		View delete = history.findViewById(R.id.delete_execute);
		edit.performClick();
		assertTrue(history.findViewById(R.id.deleteLayout).isShown());
		// Delete stays disabled until a row is chosen.
		assertFalse(delete.isEnabled());
		// Row 2 is STAR's entry under today's header, so deleting it removes drama 1's database
		// row.
		list.performItemClick(cell(list, 2), 2, 2);
		assertEquals("删除(1)", ((TextView) delete).getText().toString());
		delete.performClick();
		// Only today's header and SUMMER's row remain.
		assertEquals(2, list.getCount());
		assertEquals(SUMMER + "第2集 剩余45:00", row(list, 1));
		assertEquals(0, count("select * from play_history where soapId = 1"));

		list.performItemClick(cell(list, 1), 1, 1);
		delete.performClick();
		// Deleting the last entry also drops its header, leaving the list empty.
		assertEquals(0, list.getCount());
		assertEquals(0, count("select * from play_history"));
		// With the history empty, the edit button opens the drama picker instead of edit mode.
		edit.performClick();
		Intent next = shadowOf(app()).getNextStartedActivity();
		assertEquals(HotDramaChooseNewActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void mineRecentPlaysAndDownloadsOpenThePlayer() {
		MainFragmentActivity main = start(true);
		watch(main, MOON, 1);
		Activity list = downloadList(openDrama(main, SUMMER));
		AdapterView<?> grid = (AdapterView<?>) list.findViewById(R.id.download_list_gridView);
		AppDriver.idleUntil("the episodes to download", () -> grid.getCount() > 0, 15000);
		cell(grid, 0).findViewById(R.id.gride_layout).performClick();
		// The app only asks for the service; downloaded() runs it from this intent.
		Intent service = shadowOf(app()).getNextStartedService();
		// Each poll runs the service once rows exist and then looks for a finished file.
		AppDriver.idleUntil("the download", () -> downloaded(service) != null, 20000);

		main.findViewById(R.id.mine_bar_layout).performClick();
		AppDriver.idleUntil("the Mine tab", () -> shown(main, R.id.soap_play_layout1), 10000);
		assertEquals(MOON, ((TextView) main.findViewById(R.id.soap_play_name)).getText().toString());
		assertEquals("第1集", ((TextView) main.findViewById(R.id.soap_play_count)).getText().toString());
		main.findViewById(R.id.soap_play_layout1).performClick();
		Intent play = nextPlay();
		assertEquals(8, play.getIntExtra("soap_id", 0));
		// MOON's episode 1 sits at list index 1, so the one-based index is 2.
		assertEquals(2, play.getIntExtra("current_index", 0));

		String file = downloaded(service);
		assertTrue(main.findViewById(R.id.soap_download_layout1).isShown());
		assertEquals(SUMMER, ((TextView) main.findViewById(R.id.soap_name)).getText().toString());
		main.findViewById(R.id.soap_download_layout1).performClick();
		play = nextPlay();
		assertEquals(1, play.getIntExtra("current_index", 0));
		// The downloaded episode is marked local, and the player is expected to play the
		// downloaded file itself.
		assertTrue(playList(play).get(0).isLocal());
		ShadowVideoView video = video(player(play).get());
		assertEquals(file, video.getVideoURIString());
	}

	// helpers

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private MainFragmentActivity start(boolean wifi) {
		// Network state is set after the approved start, before any drama is opened, since the
		// player path asks about the network type.
		MainFragmentActivity main = AppDriver.startApproved();
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(wifi
				? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
		return main;
	}

	/** Taps the drama's cell on the 选剧 tab and brings up its detail screen. */
	private Activity openDrama(MainFragmentActivity main, String name) {
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.noScrollgridview);
		int[] at = { -1 };
		// A one-element array lets the lambda hand out the index it found; the lookup repeats
		// until the grid holds the drama.
		AppDriver.idleUntil("the 选剧 grid", () -> (at[0] = indexOf(grid, name)) >= 0, 15000);
		grid.performItemClick(cell(grid, at[0]), at[0], at[0]);
		Activity drama = AppDriver.followNextActivity(10000);
		assertTrue(drama instanceof DramaInsideActivity);
		return drama;
	}

	private static int indexOf(AdapterView<?> grid, String name) {
		for (int i = 0; i < grid.getCount(); i++) {
			// Matches on the exact name shown in text_name; returns -1 while the grid has not
			// loaded it.
			if (name.equals(text(cell(grid, i), R.id.text_name))) {
				return i;
			}
		}
		return -1;
	}

	private static AdapterView<?> episodes(Activity drama) {
		// Waits until the grid exists and has items, as episodes arrive from the network after the
		// screen opens.
		AppDriver.idleUntil("the 选集 grid", () -> drama.findViewById(R.id.watch_online_gridView) != null
				&& ((AdapterView<?>) drama.findViewById(R.id.watch_online_gridView)).getCount() > 0, 15000);
		return (AdapterView<?>) drama.findViewById(R.id.watch_online_gridView);
	}

	private static View playButton(Activity drama) {
		View b = drama.findViewById(R.id.play_button);
		// The button is present before it is wired, so a click is only made once it has a
		// listener.
		AppDriver.idleUntil("the play button", b::hasOnClickListeners, 10000);
		return b;
	}

	private static View cell(AdapterView<?> grid, int i) {
		// Builds a fresh row view from the adapter, so rows outside the visible area can be read;
		// taps go through performItemClick with this view.
		return grid.getAdapter().getView(i, null, (ViewGroup) grid);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private int white() {
		// The colour a chosen or last-watched episode's number takes.
		return app().getResources().getColor(R.color.white);
	}

	/** The next WatchOnlinePlayActivity the app starts. */
	private Intent nextPlay() {
		Intent[] next = { null };
		// Each call takes the next started activity off the queue, so two plays need two calls.
		AppDriver.idleUntil("the player", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 15000);
		assertEquals(WatchOnlinePlayActivity.class.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	@SuppressWarnings("unchecked")
	private static List<SoapPlayInfo> playList(Intent play) {
		return (List<SoapPlayInfo>) play.getSerializableExtra("soap_play_list");
	}

	private static ActivityController<WatchOnlinePlayActivity> player(Intent play) {
		// setup() runs the activity through create, start and resume, so playback begins as it
		// would on screen.
		return Robolectric.buildActivity(WatchOnlinePlayActivity.class, play).setup();
	}

	private static ShadowVideoView video(Activity player) {
		ViewGroup outer = (ViewGroup) player.findViewById(R.id.player_outer_relativelayout);
		// The VideoView is expected as the first child of the outer layout.
		return shadowOf((VideoView) outer.getChildAt(0));
	}

	/** Waits until the player plays the stand-in's video of that episode. */
	private static ShadowVideoView playing(ActivityController<WatchOnlinePlayActivity> player, int episodeId) {
		ShadowVideoView video = video(player.get());
		String file = "http://localhost:8080/files/video/" + episodeId + ".mp4";
		// Waits until the shadow's URI is exactly that episode's mp4 on localhost:8080.
		AppDriver.idleUntil(file, () -> file.equals(video.getVideoURIString()), 20000);
		return video;
	}

	/** Plays an episode from the drama's 选集 tab and leaves the player at its start; a 45-minute episode. */
	private void watch(MainFragmentActivity main, String name, int cell) {
		Activity drama = openDrama(main, name);
		AdapterView<?> grid = episodes(drama);
		grid.performItemClick(cell(grid, cell), cell, cell);
		Intent play = nextPlay();
		ActivityController<WatchOnlinePlayActivity> player = player(play);
		// The episode id divided by ten gives the number used in the video file name; the
		// 45-minute duration is set before leaving.
		playing(player, playList(play).get(cell).getEpisodeId() / 10).setDuration(2700000);
		// Tearing the player down stores the history row with position 0, which the history screen
		// shows as "剩余45:00".
		player.pause().stop().destroy();
		// Closing the drama screen lets the next watch start again from the main activity.
		drama.finish();
	}

	/** The Mine tab's "my plays" row. */
	private static Activity openHistory(MainFragmentActivity main) {
		main.findViewById(R.id.mine_bar_layout).performClick();
		AppDriver.idleUntil("the Mine tab", () -> shown(main, R.id.mine_play_layout), 10000);
		main.findViewById(R.id.mine_play_layout).performClick();
		Activity history = AppDriver.followNextActivity(10000);
		assertTrue(history instanceof WatchHistoryActivity);
		return history;
	}

	private static boolean shown(Activity screen, int id) {
		View v = screen.findViewById(id);
		return v != null && v.isShown();
	}

	private static int count(String sql) {
		// try-with-resources closes the cursor even when counting fails.
		try (Cursor c = DBUtil.getInstance(app()).SelectTable(sql, null)) {
			return c.getCount();
		}
	}

	private static String row(AdapterView<?> list, int i) {
		View v = cell(list, i);
		// Joins title and remaining time with a space, as the expected strings do.
		return text(v, R.id.watch_history_title) + " " + text(v, R.id.watch_history_time);
	}

	private static String today() {
		// Same yyyy-MM-dd form as the history screen's date headers.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
	}

	private static Activity downloadList(Activity drama) {
		View b = drama.findViewById(R.id.download_button);
		AppDriver.idleUntil("the download button", b::hasOnClickListeners, 10000);
		b.performClick();
		return AppDriver.followNextActivity(10000);
	}

	/** Runs the download service the app started, as Android would; the local file of the finished download, or null. */
	private String downloaded(Intent start) {
		// "1 = 1" counts every row; the service is built and started once the app has queued
		// anything, and later calls only poll.
		if (downloads == null && rows("1 = 1") > 0) {
			downloads = Robolectric.buildService(DownloadService.class, start).create();
			downloads.startCommand(0, 1);
		}
		// Returns local_uri of the first row with status 8, or null while no row has it.
		try (Cursor c = app().getContentResolver().query(DownloadProvider.CONTENT_URI, new String[] { "local_uri" }, "status = 8", null, null)) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	private static int rows(String where) {
		try (Cursor c = app().getContentResolver().query(DownloadProvider.CONTENT_URI, null, where, null, null)) {
			return c.getCount();
		}
	}

	private int lastWatched(int soapId) {
		// The table name carries the user's uid, so the lookup is per user.
		int uid = AccessTokenKeeper.readUserUID(app());
		try (Cursor c = DBUtil.getInstance(app()).SelectTable("select episodeId from watch_last_time_" + uid + " where soapId = ?",
				new String[] { "" + soapId })) {
			return c.moveToFirst() ? c.getInt(0) : 0;
		}
	}

	/** The play_history row of the drama: name, episode, length and position reached. */
	private String history(int soapId) {
		try (Cursor c = DBUtil.getInstance(app()).SelectTable("select soapName, episodeIndex, totalTime, playTime from play_history where soapId = ?",
				new String[] { "" + soapId })) {
			// Exactly one row per drama is expected, whatever episode was watched last.
			assertEquals(1, c.getCount());
			c.moveToFirst();
			return c.getString(0) + " " + c.getInt(1) + " " + c.getLong(2) + " " + c.getLong(3);
		}
	}

	/** The drama's play counter, asked of the server stand-in. */
	private static int playCount(int soapId) {
		try {
			// POSTs a JSON body with a fixed guid and the soapId as a string, then reads
			// result.playCount; any failure fails the test as an AssertionError.
			HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8080/interface/getKidSoapBaseDetailInfo").openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			try (OutputStream o = c.getOutputStream()) {
				o.write(("{\"identity\":{\"guid\":\"test\"},\"soapId\":\"" + soapId + "\"}").getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = c.getInputStream()) {
				JsonNode r = new ObjectMapper().readTree(in);
				return r.path("result").path("playCount").asInt();
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
