/*
 * Writes values through GlobalStatic's save methods into the Robolectric application's storage and
 * reads them back. It also checks that keyed entries (the avatar per uid, city lists per start
 * code) stay under their own key, and that an unsaved key reads as an empty string.
 */
package com.solsarel.aj.util;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GlobalStaticTest {

	private Context context;

	@Before
	public void setUp() {
		// Robolectric gives each test a fresh application, so no value saved in another test is
		// visible here.
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void savedLoginIsReadBack() {
		GlobalStatic.savaLoginUserConfig(context, "13800000000", "tok-1", 42L);

		assertEquals("13800000000", GlobalStatic.getUserName(context));
		assertEquals("tok-1", GlobalStatic.getToken(context));
		assertEquals(42L, GlobalStatic.getUid(context));
	}

	@Test
	public void avatarIsKeptPerUid() {
		GlobalStatic.savafromFile(context, "content://media/head/7", 7L);

		assertEquals("content://media/head/7", GlobalStatic.getfromFile(context, 7L));
		// Uid 8 was never saved, so the read falls back to an empty string rather than null.
		assertEquals("", GlobalStatic.getfromFile(context, 8L));
	}

	@Test
	public void cityCachesAreKeptPerLevelAndStart() {
		GlobalStatic.saveCityA(context, "{\"list\":[\"provinces\"]}");
		GlobalStatic.saveCityB(context, "{\"list\":[\"cities of 3\"]}", "3");

		assertEquals("{\"list\":[\"provinces\"]}", GlobalStatic.getCityA(context));
		assertEquals("{\"list\":[\"cities of 3\"]}", GlobalStatic.getCityB(context, "3"));
		assertEquals("", GlobalStatic.getCityB(context, "9"));
	}

	@Test
	public void pressureAppConsentIsRemembered() {
		assertEquals("", GlobalStatic.getSYgoto(context));
		GlobalStatic.saveSYgoto(context, "0");
		assertEquals("0", GlobalStatic.getSYgoto(context));
	}
}
