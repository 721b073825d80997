/*
 * Drives a drama's detail screen from end to end. Each test reaches a DramaInsideActivity through
 * openDrama, which gets past the splash and taps a cell of the 选剧 grid. The test then taps
 * buttons, tabs and rows and checks what comes out: started intents, toasts, the clipboard and
 * view texts. Started activities are read back one at a time with BrowseTest.next and opened with
 * AppDriver.open, so checks on intents must follow the order in which the taps made them. The
 * net-disk tab is reached with resourceTab and measured with rowCount and inFooters. downloads
 * asks the local test server for a resource's counter, so a tap can be checked to have reached the
 * server.
 */
package com.hc.zhuijujiang;

import static com.hc.zhuijujiang.BrowseTest.clickCell;
import static com.hc.zhuijujiang.BrowseTest.footerOf;
import static com.hc.zhuijujiang.BrowseTest.footerText;
import static com.hc.zhuijujiang.BrowseTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hc.zhuijujiang.activity.DownLoadResourceActivity;
import com.hc.zhuijujiang.activity.DownloadListActivity;
import com.hc.zhuijujiang.activity.DramaInsideActivity;
import com.hc.zhuijujiang.activity.DramaProfileActivity;
import com.hc.zhuijujiang.activity.MyHotDramaInsideFragmentActivity;
import com.hc.zhuijujiang.assistant.AccessTokenKeeper;
import com.hc.zhuijujiang.database.DBUtil;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/** Browsing a drama: its detail page, profile, share targets, net-disk resources. */
@RunWith(AppRunner.class)
public class BrowseDetailTest {

	/** From the start (waiting on the splash for the review switch), taps the drama at that place of the 选剧 grid (hot order: 3, 5, 1, 2, 4, ...). */
	static DramaInsideActivity openDrama(int cell, String name) {
		MainFragmentActivity main = AppDriver.startApproved();
		// The grid must have more than cell children, because clickCell takes the view by child
		// index and a shorter grid would hand it null.
		AppDriver.idleUntil("the 选剧 grid", () -> BrowseTest.count(main, R.id.noScrollgridview) > cell, 20000);
		// The cast holds only because the tapped cell starts a DramaInsideActivity; its intent is
		// taken off the started-activity queue here, not by the caller.
		DramaInsideActivity d = (DramaInsideActivity) AppDriver.open(clickCell(main, R.id.noScrollgridview, cell));
		// The wait matches the exact title, so it also proves the right drama loaded; a wrong name
		// makes it run out after 20 s.
		AppDriver.idleUntil("the drama's header", () -> text(d, R.id.audio_visual_title_text).equals(name), 20000);
		return d;
	}

	@Test
	public void detailShowsHeaderTabsButtonsAndProfile() {
		// Cell 2 of the grid is drama 1, as the soap_id extras checked below show.
		DramaInsideActivity d = openDrama(2, "星光下的约定");
		assertEquals("剧情简介：落魄歌手与经纪人在星光下许下约定。", text(d, R.id.content_text));
		assertEquals("更新至10集", text(d, R.id.play_aspect));
		// The whole screen text is passed as the assert message, so a failure prints what was on
		// screen.
		String shown = AppDriver.describe(d);
		assertTrue(shown, shown.contains("选集") && shown.contains("网盘"));
		assertTrue(d.findViewById(R.id.play_button).isShown());
		// Here the intent is only read with next(), not opened, so DownloadListActivity never
		// actually starts.
		d.findViewById(R.id.download_button).performClick();
		Intent i = next();
		assertEquals(DownloadListActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(1, i.getIntExtra("soap_id", -1));

		d.findViewById(R.id.drama_content_layout).performClick();
		i = next();
		assertEquals(DramaProfileActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("soap", i.getStringExtra("type"));
		// Profile extras travel as strings, so the episode count is compared as "16", not as a
		// number.
		assertEquals("16", i.getStringExtra("drama_count"));
		assertEquals("爱情/都市", i.getStringExtra("drama_type"));
		Activity profile = AppDriver.open(i);
		shown = AppDriver.describe(profile);
		// The first-air date is not fixed in the test, so the expected text is built from the
		// intent's own drama_time extra.
		assertTrue(shown, shown.contains("剧名：星光下的约定") && shown.contains("主演：金夏媛,朴俊浩")
				&& shown.contains("首播：" + i.getStringExtra("drama_time")) && shown.contains("落魄歌手与经纪人在星光下许下约定。"));
	}

	@Test
	public void shareTargetsReachTheirSdkStandIns() {
		DramaInsideActivity d = openDrama(2, "星光下的约定");
		// The last two entries both tap the Weibo button, first with no sign-in kept and then with
		// one; says[t] is the toast each round must end on.
		int[] targets = { R.id.friend_cirle, R.id.weixin_friend, R.id.qq_friend, R.id.qq_kongjian, R.id.xinlang_weibo, R.id.xinlang_weibo };
		String[] says = { "未安装微信", "未安装微信", "分享失败", "分享失败", "已取消微博授权", "未安装微博客户端" };
		for (int t = 0; t < targets.length; t++) {
			if (t == 5) {
				// signed in to Weibo before: the share posts at once with the kept token
				Oauth2AccessToken token = new Oauth2AccessToken();
				token.setUid("42");
				token.setToken("t");
				// The token expires one hour (3600000 ms) after now, so it stays valid for the
				// whole test.
				token.setExpiresTime(System.currentTimeMillis() + 3600000);
				AccessTokenKeeper.writeSinaAccessToken(d, token);
				// A loginType row of type weibo is stored along with the token, and both are
				// written before the tap of this round.
				ContentValues row = new ContentValues();
				row.put("type", "weibo");
				row.put("name", "someone");
				DBUtil.getInstance(d).InsertTable("loginType", row);
			}
			// Clears earlier toasts so the wait below cannot pass on text left by the previous
			// target.
			ShadowToast.reset();
			d.findViewById(R.id.add_btn).performClick();
			// Each tap of add_btn shows a fresh share sheet, taken as the latest dialog.
			Dialog dialog = ShadowDialog.getLatestDialog();
			dialog.findViewById(targets[t]).performClick();
			String expected = says[t];
			// Copied into a final local so the lambda can use it.
			AppDriver.idleUntil(expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()), 20000);
			// Both the sheet and the newest dialog must be closed, so no target leaves a window
			// open for the next round.
			assertFalse(dialog.isShowing());
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
	}

	@Test
	public void resourceTabCopiesThePasswordOpensTheLinkAndCountsIt() throws Exception {
		DramaInsideActivity d = openDrama(2, "星光下的约定");
		ListView list = resourceTab(d);
		// Six rows counted by rowCount, which leaves out headers and footers.
		AppDriver.idleUntil("six resource rows", () -> rowCount(list) == 6, 20000);
		// The "more" link lives in a footer, so it is found with inFooters rather than among the
		// rows.
		View more = inFooters(list, R.id.hot_more);
		assertEquals(View.VISIBLE, more.getVisibility());
		// findViewById on the list gives the first matching view, the top row's title.
		assertTrue(((TextView) list.findViewById(R.id.download_resource_item_title)).getText().toString().contains("星光下的约定 第10集 1080P"));
		// Read before the tap, so the wait below checks a rise of one, not a fixed total that
		// earlier tests may have moved.
		int before = downloads(101);
		// One tap does three things checked below: the password goes to the clipboard, a VIEW
		// intent opens the link, and the server's counter for resource 101 goes up.
		list.findViewById(R.id.download_btn).performClick();
		assertEquals("am00", clipboard());
		Intent view = next();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://pan.example.com/s/101am00", view.getDataString());
		// The counter rises through a background request, so it is polled rather than asserted at
		// once.
		AppDriver.idleUntil("the download counted", () -> downloads(101) == before + 1, 20000);

		// the full list pages by 20 and stops after a short page
		more.performClick();
		Intent next = next();
		assertEquals(DownLoadResourceActivity.class.getName(), next.getComponent().getClassName());
		// This screen's extra is spelled SoapId, unlike the soap_id and soapId extras of other
		// screens.
		assertEquals(1, next.getIntExtra("SoapId", -1));
		Activity all = AppDriver.open(next);
		ListView rows = (ListView) all.findViewById(R.id.download_resource_listview);
		// The first page fills the page size of 20.
		AppDriver.idleUntil("the first page", () -> rowCount(rows) == 20, 20000);
		// a load-more that fails on the network is asked for again by the next one
		BrowseTest.failALoadMore(all, rows);
		footerOf(rows).performClick();
		// 26 = the 20 rows of page one plus a short second page of 6, after which the footer reads
		// as all loaded.
		AppDriver.idleUntil("the second page", () -> rowCount(rows) == 26, 20000);
		assertEquals(all.getString(R.string.p2refresh_over_load_more), footerText(rows).getText().toString());
		// A tap on the finished footer changes nothing; the label stays on the all-loaded text.
		footerOf(rows).performClick();
		assertEquals(all.getString(R.string.p2refresh_over_load_more), footerText(rows).getText().toString());

		// Index 1 of the on-screen rows is the second resource, id 102 per the checks below.
		View second = rowViews(rows)[1];
		int before2 = downloads(102);
		// Tapping the whole row does what the button did on the first screen: clipboard, link and
		// counter.
		second.findViewById(R.id.item_layout).performClick();
		assertEquals("bq07", clipboard());
		assertEquals("https://pan.example.com/s/102bq07", next().getDataString());
		AppDriver.idleUntil("the download counted", () -> downloads(102) == before2 + 1, 20000);
		all.findViewById(R.id.back_btn).performClick();
		assertTrue(all.isFinishing());
	}

	@Test
	public void aRecreatedDramaScreenShowsTheSameDramasEpisodesAndResources() {
		// The screen returned by AppDriver.recreate is the one checked, so episodes and resources
		// must be loaded again by it.
		DramaInsideActivity d = (DramaInsideActivity) AppDriver.recreate(openDrama(2, "星光下的约定"));
		// The episode grid may not exist yet after recreation, hence the null check inside the
		// wait; ten matches the 更新至10集 label of the first test.
		AppDriver.idleUntil("the ten episodes", () -> d.findViewById(R.id.watch_online_gridView) != null
				&& ((AdapterView<?>) d.findViewById(R.id.watch_online_gridView)).getCount() == 10, 20000);
		ListView list = resourceTab(d);
		AppDriver.idleUntil("six resource rows", () -> rowCount(list) == 6, 20000);
	}

	@Test
	public void aDramaWithoutResourcesAndAnUnknownDramaSaySo() {
		// Cell 4 is a drama the server lists with no resources.
		DramaInsideActivity d = openDrama(4, "王宫秘史");
		ListView list = resourceTab(d);
		// The empty-state image also sits in a footer; it is found first and then polled until it
		// becomes visible.
		View none = inFooters(list, R.id.no_episode_imageview);
		AppDriver.idleUntil("the empty resource list", () -> none.getVisibility() == View.VISIBLE, 20000);
		assertEquals(0, rowCount(list));
		// With no rows, the more link stays gone.
		assertEquals(View.GONE, inFooters(list, R.id.hot_more).getVisibility());

		// An id the server does not know; the error toast must come and the title must stay empty.
		Intent unknown = new Intent(d, DramaInsideActivity.class).putExtra("soapId", 999);
		Activity u = AppDriver.open(unknown);
		AppDriver.idleUntil("the error", () -> "获取热剧信息失败".equals(ShadowToast.getTextOfLatestToast()), 20000);
		assertEquals("", text(u, R.id.audio_visual_title_text));
	}

	@Test
	public void myHotDramaScreenOpensAndShowsItsList() {
		MainFragmentActivity main = AppDriver.startMain();
		// Drama 2 is opened directly by intent, without going through a grid.
		Activity a = AppDriver.open(new Intent(main, MyHotDramaInsideFragmentActivity.class).putExtra("soapId", 2));
		AppDriver.idleUntil("the episode list", () -> {
			ViewGroup grid = (ViewGroup) a.findViewById(R.id.watch_online_gridView);
			// Counts laid-out children: six episodes for drama 2.
			return grid != null && grid.getChildCount() == 6;
		}, 20000);
		assertNotNull(a.findViewById(R.id.hot_drama_listview));
		// The back key goes straight to onKeyDown, so the check covers the activity's own handling
		// of it.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}

	/** Taps the 网盘 tab and returns its list. */
	static ListView resourceTab(DramaInsideActivity d) {
		((ViewGroup) ((ViewGroup) d.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(1).performClick();
		// The tap above hits child 1 of the tab strip's first child, the second tab; the list is
		// looked up only once the pager shows page 1, where it lives.
		AppDriver.idleUntil("the 网盘 page", () -> ((ViewPager) d.findViewById(R.id.viewpager)).getCurrentItem() == 1, 5000);
		// The lookup searches the whole activity, so only one view in the tree may carry this id.
		return (ListView) d.findViewById(R.id.download_resource_listview);
	}

	/**
	 * Walks adapter positions from the last one down, so footers are searched before rows. Each
	 * view is built fresh with getView(i, null, list) rather than read from the screen. The loop
	 * has no lower bound, so the id must exist at some position.
	 */
	static View inFooters(ListView list, int id) {
		for (int i = list.getAdapter().getCount() - 1;; i--) {
			View v = list.getAdapter().getView(i, null, list).findViewById(id);
			if (v != null) {
				return v;
			}
		}
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Counts only the wrapped adapter's rows, leaving out header and footer views; the cast needs
	 * the list to have a header or footer so that its adapter is a HeaderViewListAdapter.
	 */
	static int rowCount(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** The list's rows on screen (the ones holding a resource title). */
	static View[] rowViews(ListView list) {
		// Only laid-out children are seen, so rows scrolled off screen are not returned; the
		// item_layout check drops header and footer views.
		java.util.List<View> rows = new java.util.ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i).findViewById(R.id.item_layout) != null) {
				rows.add(list.getChildAt(i));
			}
		}
		return rows.toArray(new View[0]);
	}

	static String clipboard() {
		ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		// Reads the first item of the primary clip, so a clip must have been set before the call.
		return cm.getPrimaryClip().getItemAt(0).getText().toString();
	}

	/** The server's download count of a resource, asked with a follow-up request. */
	static int downloads(int seedId) {
		try {
			// The question goes straight to the local test server, not through the app, so it sees
			// the stored counter.
			HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8080/interface/GetSeedResource").openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			// Resource ids are read as the drama id times 100 plus a number: 101 / 100 = 1 and 102
			// / 100 = 1, both drama 1.
			int soapId = seedId / 100;
			try (OutputStream o = c.getOutputStream()) {
				// Only page 1 is asked for, so a resource beyond the first page is not found.
				o.write(("{\"identity\":{\"guid\":\"test\"},\"inputs\":{\"soapId\":\"" + soapId + "\",\"uid\":\"0\",\"pageNum\":\"1\"}}")
						.getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = c.getInputStream()) {
				// path() never returns null, so a missing result or datas gives an empty loop and
				// the method returns -1.
				for (JsonNode r : new ObjectMapper().readTree(in).path("result").path("datas")) {
					if (r.path("id").asInt() == seedId) {
						return r.path("downloadCount").asInt();
					}
				}
			}
			// -1 means the id was not on the page; a wait on before + 1 then keeps failing until
			// it times out.
			return -1;
		} catch (Exception e) {
			// Any network or JSON error becomes an AssertionError, so the helper works inside
			// lambdas without checked exceptions.
			throw new AssertionError(e);
		}
	}
}
