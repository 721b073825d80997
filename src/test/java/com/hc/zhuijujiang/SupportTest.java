/*
 * Robolectric tests, run through AppRunner, of Reland's re-login and of WXEntryActivity's handling
 * of WeChat's answer. The re-login is checked twice, in order: with no stored account it must
 * refuse, and once keepPhoneAccount has stored a current phone account it must succeed and leave a
 * GUID. The WeChat test hooks a result listener onto HuLaKoreaApplication before it opens the
 * entry screen with a cancel code.
 */
package com.hc.zhuijujiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.hc.zhuijujiang.activity.HuLaKoreaApplication;
import com.hc.zhuijujiang.assistant.AccessTokenKeeper;
import com.hc.zhuijujiang.database.DBUtil;
import com.hc.zhuijujiang.service.Reland;
import com.hc.zhuijujiang.wxapi.WXEntryActivity;

/** The re-login every screen falls back on when the server refuses its identity (402), and WeChat's answer. */
@RunWith(AppRunner.class)
public class SupportTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void reLoginNeedsAStoredAccountAndThenReauthenticatesWithIt() {
		// A one-slot array lets the lambda store the answer, because a local captured by a lambda
		// must be effectively final.
		final Boolean[] answer = new Boolean[1];
		Reland.getInstance(app).reLogin(ok -> answer[0] = ok, "test");
		// The test does not idle before this check, so the no-account answer must arrive before
		// reLogin returns. If the slot were still empty, unboxing null would throw instead.
		assertFalse(answer[0]);

		keepPhoneAccount(app);
		assertTrue(AccessTokenKeeper.isUserLogin(app));
		assertEquals(42, AccessTokenKeeper.readUserUID(app));

		// The slot is cleared so that idleUntil waits for this call's answer and does not stop on
		// the earlier false.
		answer[0] = null;
		Reland.getInstance(app).reLogin(ok -> answer[0] = ok, "test");
		AppDriver.idleUntil("the re-login", () -> answer[0] != null, 10000);
		assertTrue(answer[0]);
		assertTrue(AccessTokenKeeper.getGUID(app).length() > 0);
		AccessTokenKeeper.clearUserLogin(app);
		assertFalse(AccessTokenKeeper.isUserLogin(app));
	}

	/** Stores a phone account (token 42) as the current one, which a re-login signs in with. */
	static void keepPhoneAccount(Context context) {
		ContentValues account = new ContentValues();
		account.put("type", "phone");
		account.put("token", "42");
		account.put("isCurrent", 1);
		DBUtil.getInstance(context).InsertTable("loginType", account);
	}

	@Test
	public void weChatsAnswerIsToldAndItsEntryCloses() {
		// The slot starts at 1, so a listener that is never called cannot pass as the -2 answer.
		final int[] told = { 1 };
		((HuLaKoreaApplication) app).setWxUserResult((code, msg) -> told[0] = code);
		// The WeChat handleIntent in this document reads this errCode extra into the response that
		// the entry screen receives.
		Intent answer = new Intent(app, WXEntryActivity.class).putExtra("errCode", -2);
		Activity entry = AppDriver.open(answer);
		assertEquals(app.getString(R.string.errcode_cancel), ShadowToast.getTextOfLatestToast());
		assertEquals(-2, told[0]);
		assertTrue(entry.isFinishing());
	}
}
