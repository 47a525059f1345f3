/*
 * Checks the three id sources of OpenIdSDK on its process-wide instance. Each id is empty before
 * its init and stays the same across repeated reads and repeated inits, and the project id is
 * replaced when initElvanoId is forced.
 */
package com.elvano.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import com.elvano.openid.base.OpenIdSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The device ids OpenIdSDK gives: OAID, the fingerprint-service id and the project's own id. */
@RunWith(RobolectricTestRunner.class)
public class OpenIdSDKTest {
	private Application app;
	private final OpenIdSDK sdk = OpenIdSDK.getInstance();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void initOAIDThenGetOaid() {
		sdk.initOAID(app, false);
		String oaid = sdk.getOaid(app, false);
		assertFalse(oaid.isEmpty());
		assertEquals(oaid, sdk.getOaid(app, false));
		// With true as the second argument, getOaid gives an empty string even after init.
		assertEquals("", sdk.getOaid(app, true));
	}

	@Test
	public void initShumeiIdKeepsTheFirstId() {
		assertEquals("", sdk.getShumeiId(app));
		sdk.initShumeiId(app, "1001");
		String id = sdk.getShumeiId(app);
		assertFalse(id.isEmpty());
		// A second init with another value keeps the first id.
		sdk.initShumeiId(app, "2002");
		assertEquals(id, sdk.getShumeiId(app));
	}

	@Test
	public void initElvanoIdIsKeptUntilForced() {
		assertEquals("", sdk.getElvanoId(app));
		sdk.initElvanoId(app, false);
		String id = sdk.getElvanoId(app);
		assertFalse(id.isEmpty());
		sdk.initElvanoId(app, false);
		assertEquals(id, sdk.getElvanoId(app));
		// true forces a new id, which must also be non-empty.
		sdk.initElvanoId(app, true);
		assertNotEquals(id, sdk.getElvanoId(app));
		assertFalse(sdk.getElvanoId(app).isEmpty());
	}
}
