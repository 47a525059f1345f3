/*
 * Calls ShareSdkForJava.shareBy as Lua would, with a fixed title, text and site, and runs the main
 * looper so the share answer posted there is sent to Lua. Cocos2dxLuaJavaBridge.CALLS records each
 * call to Lua; setUp clears it, and shareBy reads the newest entry, which must be shareByFinished,
 * taking the code from its JSON.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Lua's shareBy: each platform key shares, and Lua's shareByFinished gets code 1, 0 or 2. */
@RunWith(RobolectricTestRunner.class)
public class ShareSdkForJavaTest {

	@Before
	public void setUp() {
		Robolectric.buildActivity(AppActivity.class).setup();
		Cocos2dxLuaJavaBridge.CALLS.clear();
	}

	/** Shares as Lua does and returns the code Lua's shareByFinished got. */
	private static int shareBy(String vtype, String type, String imageSrc, String url, String imgType) throws Exception {
		ShareSdkForJava.shareBy(vtype, type, "Title", "Come play", "", "", "site", "", imageSrc, url, imgType);
		shadowOf(Looper.getMainLooper()).idle();
		String[] last = Cocos2dxLuaJavaBridge.CALLS.get(Cocos2dxLuaJavaBridge.CALLS.size() - 1);
		assertEquals("shareByFinished", last[0]);
		return new JSONObject(last[1]).getInt("code");
	}

	@Test
	public void eachPlatformKeySharesWebpageAndImage() throws Exception {
		// For each of the four keys, vtype "3" shares a webpage by url and vtype "2" shares a
		// remote image; 8 recorded calls mean exactly one shareByFinished per share.
		for (String key : new String[]{"qzone", "weChat", "weChat_friend", "weChat_collect"}) {
			assertEquals(key, 1, shareBy("3", key, "", "https://game.example/invite", "remoteImg"));
			assertEquals(key, 1, shareBy("2", key, "https://game.example/a.png", "", "remoteImg"));
		}
		assertEquals(8, Cocos2dxLuaJavaBridge.CALLS.size());
	}

	@Test
	public void nothingToShareIsErrorAndNoPlatformIsCancel() throws Exception {
		// A local image path that does not exist, and a webpage with no url, both give 0.
		assertEquals(0, shareBy("2", "weChat", "/no/such/picture.png", "", "localImg"));
		assertEquals(0, shareBy("3", "qzone", "", "", "remoteImg"));
		// "WeChat" differs in case from the known "weChat" key, and it is expected to give 2.
		assertEquals(2, shareBy("3", "WeChat", "", "https://game.example/invite", "remoteImg"));
	}
}
