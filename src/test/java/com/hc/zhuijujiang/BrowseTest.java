/*
 * Tests the recommendation and 选剧 tabs of the main screen and the screens they open, against the
 * local test server and the app's SQLite cache. Each test starts MainFragmentActivity through
 * AppDriver and switches tabs by tapping bar layouts. It waits with AppDriver.idleUntil for grids
 * to fill, then taps cells and reads the resulting intents. The static helpers here are shared
 * with BrowseDetailTest. next() pops the application's started-activity queue, so every tap that
 * starts an activity must be followed by exactly one read. Paging is checked through a footer row
 * whose label moves between the tap-to-load, failed and all-loaded strings.
 */
package com.hc.zhuijujiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.hc.zhuijujiang.activity.DramaInsideActivity;
import com.hc.zhuijujiang.activity.HotDramaChooseNewActivity;
import com.hc.zhuijujiang.activity.SearchListActivity;
import com.hc.zhuijujiang.assistant.AccessTokenKeeper;
import com.hc.zhuijujiang.database.DBUtil;
import com.hc.zhuijujiang.util.ConfigUtils;

/** Browsing: the 推荐 and 选剧 tabs, the topic and "更多" screens, search. */
@RunWith(AppRunner.class)
public class BrowseTest {

	/**
	 * The hot grid's names in server order, used for both the fresh and the refreshed home page.
	 */
	static final String[] HOT = { "那年夏天的我们", "星光下的约定", "海边的咖啡馆" };

	@Test
	public void homeShowsTheServerGridsCachesThemAndShowsTheCacheFirst() {
		MainFragmentActivity main = AppDriver.startMain();
		// The recommendation tab's grids come from the server and are also written to the cache
		// tables checked below.
		main.findViewById(R.id.today_bar_layout).performClick();
		AppDriver.idleUntil("the home grids", () -> count(main, R.id.recommend_noScrollgridview) == 3
				&& count(main, R.id.recommend_noScrollgridview2) == 2 && count(main, R.id.recommend_noScrollgridview3) == 2, 20000);
		assertEquals(List.of(HOT), names(main, R.id.recommend_noScrollgridview));
		assertEquals(List.of("王宫秘史", "医生日记"), names(main, R.id.recommend_noScrollgridview2));
		assertTrue(AppDriver.describe(main).contains("经典回顾"));
		// Each cache table holds one row per grid cell: 3 hot, 2 classic and 2 topics.
		assertEquals(3, rows("home_hot_soap_info"));
		assertEquals(2, rows("home_classic_soap_info"));
		assertEquals(2, rows("recommendnew"));
		main.findViewById(R.id.my_drama_bar_layout).performClick();

		// a later start shows the cached rows before any answer comes back
		MainFragmentActivity again = AppDriver.startMain();
		again.findViewById(R.id.today_bar_layout).performClick();
		// Makes the tab's fragment attach now, so its views can be read before the looper runs and
		// before any answer arrives.
		again.getSupportFragmentManager().executePendingTransactions();
		ListView list = (ListView) again.findViewById(R.id.today_list_recommend);
		// Adapter position 1 holds the grids; building it with getView reads the cached data
		// without waiting for layout.
		View head = list.getAdapter().getView(1, null, list);
		assertEquals(3, ((GridView) head.findViewById(R.id.recommend_noScrollgridview)).getAdapter().getCount());
		assertEquals(2, ((GridView) head.findViewById(R.id.recommend_noScrollgridview3)).getAdapter().getCount());

		// pull to refresh asks again and replaces, not appends
		AppDriver.idleUntil("the list laid out", () -> list.getChildCount() > 0, 5000);
		pull(list);
		TextView tips = (TextView) list.findViewById(R.id.head_tipsTextView);
		// Right after release, the header says it is refreshing.
		assertEquals(again.getString(R.string.p2refresh_doing_head_refresh), tips.getText().toString());
		// The header returns to the pull label once the answer is in.
		AppDriver.idleUntil("the refresh to end", () -> tips.getText().toString().equals(again.getString(R.string.p2refresh_pull_to_refresh)), 20000);
		AppDriver.idleUntil("the grids", () -> count(again, R.id.recommend_noScrollgridview) == 3, 5000);
		assertEquals(List.of(HOT), names(again, R.id.recommend_noScrollgridview));
		assertEquals(3, rows("home_hot_soap_info"));
	}

	@Test
	public void homeCellsOpenTheDramaAndTheTopic() {
		MainFragmentActivity main = AppDriver.startMain();
		main.findViewById(R.id.today_bar_layout).performClick();
		AppDriver.idleUntil("the home grids", () -> count(main, R.id.recommend_noScrollgridview2) == 2
				&& count(main, R.id.recommend_noScrollgridview3) == 2, 20000);

		// The first hot cell, 那年夏天的我们, is drama 3.
		Intent i = clickCell(main, R.id.recommend_noScrollgridview, 0);
		assertEquals(DramaInsideActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(3, i.getIntExtra("soapId", -1));
		// The first classic cell, 王宫秘史, is drama 4.
		assertEquals(4, clickCell(main, R.id.recommend_noScrollgridview2, 0).getIntExtra("soapId", -1));


		// a topic opens its own list (getTopicSoapList), without the filter rows
		i = clickCell(main, R.id.recommend_noScrollgridview3, 0);
		assertEquals("浪漫爱情", i.getStringExtra("titleString"));
		assertEquals(1, i.getIntExtra("soapId", -1));
		// with the sign-in expired, the list comes once the app has signed in anew
		SupportTest.keepPhoneAccount(main);
		AccessTokenKeeper.setGUID(main, "");
		Activity topic = AppDriver.open(i);
		AppDriver.idleUntil("the topic's dramas", () -> count(topic, R.id.noScrollgridview) == 3, 20000);
		assertEquals(List.of("星光下的约定", "海边的咖啡馆", "迟到的春天"), names(topic, R.id.noScrollgridview));
		assertEquals("浪漫爱情", ((TextView) topic.findViewById(R.id.city_check_title_text)).getText().toString());
		// The topic screen hides the status filter row that the 选剧 tab shows.
		assertFalse(topic.findViewById(R.id.status_layout).isShown());
		// Cell 2 of the topic grid, 迟到的春天, is drama 6.
		assertEquals(6, clickCell(topic, R.id.noScrollgridview, 2).getIntExtra("soapId", -1));
		topic.findViewById(R.id.setting_return_btn).performClick();
		assertTrue(topic.isFinishing());
	}

	@Test
	public void chooseTabPagesBy18AndItsFiltersReloadFromTheStart() {
		MainFragmentActivity main = AppDriver.startMain();
		// 18 dramas fill the first page.
		AppDriver.idleUntil("the first page", () -> count(main, R.id.noScrollgridview) == 18, 20000);
		loadTheShortSecondPage(main);
		// A filter tap reloads from page one, so the count drops from 19 to 4 instead of adding to
		// it.
		main.findViewById(R.id.text_on_air).performClick();
		AppDriver.idleUntil("dramas on air", () -> count(main, R.id.noScrollgridview) == 4, 20000);
		assertEquals(List.of("星光下的约定", "海边的咖啡馆", "迟到的春天", "未来的你"), names(main, R.id.noScrollgridview));
		// The fav tap keeps the same four dramas in a new order; since the count does not change,
		// the wait keys on the new first name.
		main.findViewById(R.id.text_fav).performClick();
		AppDriver.idleUntil("on air by followers", () -> names(main, R.id.noScrollgridview).get(0).equals("海边的咖啡馆"), 20000);
		assertEquals(List.of("海边的咖啡馆", "星光下的约定", "未来的你", "迟到的春天"), names(main, R.id.noScrollgridview));
		main.findViewById(R.id.text_end).performClick();
		// Ended dramas ordered by followers: 15 in all.
		AppDriver.idleUntil("ended dramas by followers", () -> count(main, R.id.noScrollgridview) == 15, 20000);
		assertEquals(List.of("医生日记", "那年夏天的我们", "王宫秘史"), names(main, R.id.noScrollgridview).subList(0, 3));
		// Cell 1 in that order is 那年夏天的我们, drama 3.
		assertEquals(3, clickCell(main, R.id.noScrollgridview, 1).getIntExtra("soapId", -1));
	}

	@Test
	public void moreScreensFilterAndPageLikeTheTab() {
		MainFragmentActivity main = AppDriver.startMain();
		main.findViewById(R.id.today_bar_layout).performClick();
		AppDriver.idleUntil("the home grids", () -> count(main, R.id.recommend_noScrollgridview2) == 2, 20000);
		// The classic link opens HotDramaChooseNewActivity with recommendFlag 1; the hot link
		// below opens it with 0.
		main.findViewById(R.id.classic_more).performClick();
		Activity classic = AppDriver.open(assertMore(next(), 1));
		// Flag 1 starts on ended dramas, as the 15 count and the names show.
		AppDriver.idleUntil("ended dramas", () -> count(classic, R.id.noScrollgridview) == 15, 20000);
		assertEquals(List.of("那年夏天的我们", "医生日记", "王宫秘史"), names(classic, R.id.noScrollgridview).subList(0, 3));
		assertEquals("电视剧", ((TextView) classic.findViewById(R.id.city_check_title_text)).getText().toString());
		classic.findViewById(R.id.text_on_air).performClick();
		AppDriver.idleUntil("dramas on air", () -> count(classic, R.id.noScrollgridview) == 4, 20000);
		// With the on-air filter, cell 0 is drama 1.
		assertEquals(1, clickCell(classic, R.id.noScrollgridview, 0).getIntExtra("soapId", -1));
		classic.findViewById(R.id.setting_return_btn).performClick();

		main.findViewById(R.id.hot_more).performClick();
		Activity hot = AppDriver.open(assertMore(next(), 0));
		AppDriver.idleUntil("the first page", () -> count(hot, R.id.noScrollgridview) == 18, 20000);
		// The hot list pages like the 选剧 tab: 18, then one more.
		loadTheShortSecondPage(hot);
	}

	/** Taps "load more" under a full first page: one more row comes, and the list says it has all. */
	static void loadTheShortSecondPage(Activity a) {
		// The footer belongs to the list that holds the grid, not to the grid itself.
		ListView list = (ListView) a.findViewById(R.id.watch_online_listview);
		// A failed attempt comes first, so the tap below also shows that the retry reaches the
		// server.
		failALoadMore(a, list);
		footerOf(list).performClick();
		// 19 = the full first page of 18 plus a second page of 1.
		AppDriver.idleUntil("the second page", () -> count(a, R.id.noScrollgridview) == 19, 20000);
		assertEquals(a.getString(R.string.p2refresh_over_load_more), footerText(list).getText().toString());
		// The finished footer ignores a further tap.
		footerOf(list).performClick();
		assertEquals(a.getString(R.string.p2refresh_over_load_more), footerText(list).getText().toString());
	}

	@Test
	public void searchFromBothTabsOpensTheDrama() {
		MainFragmentActivity main = AppDriver.startMain();
		main.findViewById(R.id.drama_search_button).performClick();
		// The search screen is followed as the next started activity, waiting up to 5 s.
		Activity search = AppDriver.followNextActivity(5000);
		assertEquals(SearchListActivity.class, search.getClass());
		search.findViewById(R.id.btnSearch).performClick();
		// An empty query is refused with a toast straight away, with no wait.
		assertEquals(search.getString(R.string.inputstring_empty), ShadowToast.getTextOfLatestToast());
		((TextView) search.findViewById(R.id.etSearch)).setText("不存在的剧");
		search.findViewById(R.id.btnSearch).performClick();
		// A name with no match gives its toast only after the server answers, so it is waited for.
		AppDriver.idleUntil("the no-result toast", () -> "没有找到相关的剧".equals(ShadowToast.getTextOfLatestToast()), 20000);

		main.findViewById(R.id.today_bar_layout).performClick();
		main.getSupportFragmentManager().executePendingTransactions();
		// The recommendation tab has its own search button, leading to the same screen.
		main.findViewById(R.id.recommend_search_button).performClick();
		search = AppDriver.followNextActivity(5000);
		((TextView) search.findViewById(R.id.etSearch)).setText("咖啡");
		search.findViewById(R.id.btnSearch).performClick();
		ListView results = (ListView) search.findViewById(R.id.search_result_list);
		// 咖啡 matches one drama.
		AppDriver.idleUntil("a result", () -> results.getChildCount() == 1, 20000);
		assertTrue(AppDriver.describe(search).contains("海边的咖啡馆"));
		// Passing the row, position 0 and id 0 drives the list's item listener as a tap would.
		results.performItemClick(results.getChildAt(0), 0, 0);
		Intent i = next();
		assertEquals(DramaInsideActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(2, i.getIntExtra("soapId", -1));
	}

	static Intent assertMore(Intent i, int recommendFlag) {
		// Both more links send the same screen and title, differing only in recommendFlag; the
		// intent is returned so it can be opened in the same expression.
		assertEquals(HotDramaChooseNewActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("电视剧", i.getStringExtra("titleString"));
		assertEquals(recommendFlag, i.getIntExtra("recommendFlag", -1));
		// 0 is asserted against the -1 default, so the extra must be present and zero.
		assertEquals(0, i.getIntExtra("soapId", -1));
		return i;
	}

	static Intent next() {
		// Returns the oldest activity intent started since the last call, or null when none was
		// started, which then makes callers' getComponent throw.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static Intent clickCell(Activity a, int gridId, int position) {
		GridView grid = (GridView) a.findViewById(gridId);
		// Passes the laid-out child, its position, and the position again as the id; the child
		// must exist, so callers wait on count first.
		grid.performItemClick(grid.getChildAt(position), position, position);
		return next();
	}

	static int count(Activity a, int gridId) {
		View grid = a.findViewById(gridId);
		// -1 when the grid is not in the layout yet, so waits keep polling instead of throwing.
		return grid == null ? -1 : ((ViewGroup) grid).getChildCount();
	}

	/** The drama names the grid's cells show. */
	static List<String> names(Activity a, int gridId) {
		ViewGroup grid = (ViewGroup) a.findViewById(gridId);
		List<String> names = new ArrayList<String>();
		// Only laid-out cells are read, each through its text_name label.
		for (int i = 0; i < grid.getChildCount(); i++) {
			names.add(((TextView) grid.getChildAt(i).findViewById(R.id.text_name)).getText().toString());
		}
		return names;
	}

	static int rows(String table) {
		// The table name is joined into the SQL, so only the fixed names the tests pass go in;
		// try-with-resources closes the cursor.
		try (Cursor c = DBUtil.getInstance(RuntimeEnvironment.getApplication()).SelectTable("select * from " + table, null)) {
			return c.getCount();
		}
	}

	/** Taps "load more" while the server can't be reached; the list offers it again, and the server is back. */
	static void failALoadMore(Activity a, ListView list) {
		// The current base address is saved so it can be put back; the test relies on the app
		// reading this key for each request.
		String server = ConfigUtils.getString(a, "http_interface_path");
		// Points requests at an address where they fail.
		ConfigUtils.setString(a, "http_interface_path", "http://localhost:1/interface/");
		footerOf(list).performClick();
		String again = a.getString(R.string.p2refresh_end_click_load_more);
		// The label goes back to its tap-to-load text after the failure; the address is restored
		// only after that, so the failing request is the one that used the bad address.
		AppDriver.idleUntil("the failed load", () -> again.equals(footerText(list).getText().toString()), 20000);
		// Restored before returning; otherwise every later request would fail too.
		ConfigUtils.setString(a, "http_interface_path", server);
	}

	static View footerOf(ListView list) {
		// The footer is the adapter's last position, built anew with getView rather than taken
		// from the screen.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	static TextView footerText(ListView list) {
		// The footer's load_more label carries the paging state the tests compare.
		return (TextView) footerOf(list).findViewById(R.id.load_more);
	}

	/** A finger pulling the list down from its top and letting go. */
	static void pull(ListView list) {
		// All events share down time t; the moves are stamped t+60 to t+960 and the release
		// t+1000.
		long t = SystemClock.uptimeMillis();
		// The press lands at x 100, y 10, near the top, so the moves below read as a pull down.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// Moves at y = 60, 210, 360, 510, 660, 810 and 960: seven steps of 150 px, ending 950 px
		// below the press.
		for (int y = 60; y <= 960; y += 150) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		// Released at the last move's place, which lets the list start its refresh.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 960, 0));
	}
}
