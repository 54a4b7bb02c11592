/*
 * Checks that an exception thrown on a plain thread after a login ends up as exactly one crash-log
 * post on the StandInRule server. The uncaught-exception handler has run by the time join returns.
 * Only then are the post's path, user, os, platform and message prefix compared.
 */
package com.solsarel.aj.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solsarel.aj.StandInRule;

import java.util.List;
import java.util.Map;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's start work hands uncaught exceptions to CrashHandler, which posts them to the crash log. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
	@ClassRule
	public static StandInRule standIn = new StandInRule();

	@Test
	public void anUncaughtExceptionIsPostedToTheCrashLogWithTheLoginUser() throws Exception {
		standIn.login("13900000081", "abc123");
		Thread worker = new Thread(() -> {
			throw new IllegalStateException("测试崩溃");
		});
		worker.start();
		worker.join();

		List<Map<String, String>> logs = standIn.server.crashLogs();
		assertEquals(1, logs.size());
		Map<String, String> log = logs.get(0);
		assertEquals("/hyapp/crash/save/log", log.get("path"));
		// ygbm carries the phone number the test logged in with.
		assertEquals("13900000081", log.get("ygbm"));
		assertEquals("android", log.get("os"));
		assertEquals("hyaj", log.get("platform"));
		// Only the start of the message is compared, and the full message becomes the failure text
		// if the check fails.
		assertTrue(log.get("message"), log.get("message").startsWith("java.lang.IllegalStateException: 测试崩溃"));
	}
}
