package com.hc.zhuijujiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import com.hc.zhuijujiang.assistant.AccessTokenKeeper;
import com.hc.zhuijujiang.util.ConfigUtils;

@RunWith(AppRunner.class)
public class AppStartTest {

	@Test
	public void firstStartGoesThroughTheGuideToTheMainScreen() {
		MainFragmentActivity main = AppDriver.startMain();
		assertNotNull(main);
		assertTrue(AccessTokenKeeper.getGUID(main).length() > 0);
		assertEquals("http://localhost:8080/interface/", ConfigUtils.getString(RuntimeEnvironment.getApplication(), "http_interface_path"));
	}

	@Test
	public void secondStartSkipsTheGuide() {
		AppDriver.startMain();
		MainFragmentActivity main = AppDriver.startMain();
		assertNotNull(main);
	}
}
