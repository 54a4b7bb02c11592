package com.solsarel.aj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.solsarel.aj.activity.MainActivity;
import com.solsarel.aj.activity.WelcomeActivity;
import com.solsarel.aj.util.GlobalStatic;
import com.solsarel.standin.StandInServer;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * For Robolectric tests of the app's jobs: the backend stand-in runs for the test class
 * (@ClassRule), and {@link #login} gives the app a logged-in user the way it keeps one.
 */
public class StandInRule extends ExternalResource {
	public StandInServer server;

	@Override
	protected void before() throws Throwable {
		// Used as a @ClassRule, this starts one server for the whole test class.
		server = StandInServer.start();
	}

	@Override
	protected void after() {
		server.close();
	}

	/**
	 * Registers the user on the stand-in, saves the login as LoginActivity does (GlobalStatic) and
	 * lets the app's own splash auto-login fill the session (LibApplication); returns the uid.
	 */
	public long login(String phone, String password) throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		long uid = server.addUser(phone, password, "测试用户");
		// Writes the same store LoginActivity writes, so WelcomeActivity finds a saved login.
		GlobalStatic.savaLoginUserConfig(app, phone, server.token(uid), uid);
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		Intent[] next = new Intent[1];
		// The auto-login replies on a network thread, so this pumps the main looper until an
		// activity start appears or 10 s pass.
		await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		// A null next[0] means the 10 s ran out without any activity being started.
		if (next[0] == null || !MainActivity.class.getName().equals(next[0].getComponent().getClassName())) {
			throw new AssertionError("the auto-login did not reach MainActivity: " + next[0]);
		}
		return uid;
	}

	/** Runs the main looper until done holds (network replies arrive on other threads), at most 10 s. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		// Uses wall-clock time, so the limit is 10 real seconds and is not affected by idleFor.
		long end = System.currentTimeMillis() + 10_000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// The short real sleep lets background threads deliver replies; idleFor alone only
			// moves the looper's clock.
			Thread.sleep(20);
		}
	}

	/**
	 * Robolectric gives each test its own storage, but FileProvider keeps the roots it read in a
	 * static cache: lets it read them anew for this test.
	 */
	public static void freshFileProviderRoots() throws ReflectiveOperationException {
		// Reads a private static field by name. If FileProvider renames it, this throws
		// NoSuchFieldException.
		Field roots = FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
	}
}
