package com.solsarel.aj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.solsarel.aj.activity.LoginActivity;
import com.solsarel.aj.activity.MainActivity;
import com.solsarel.standin.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (mvn -q test -Pstart [-Dstart.phone=... -Dstart.password=...]): starts the
 * backend stand-in, launches the manifest's launcher and follows every activity it starts, printing
 * each screen's visible texts and writing target/screens/NN-ClassName.png. With a phone and
 * password it logs in on the login screen, follows it to MainActivity and taps its five tabs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
	private final Application app = RuntimeEnvironment.getApplication();
	private final File screens = new File("target/screens");
	private int shot;
	private int toasts;

	@Test
	public void start() throws Exception {
		String phone = System.getProperty("start.phone", "");
		String password = System.getProperty("start.password", "");
		// Old pictures are deleted first so the numbered files in target/screens come only from
		// this run. listFiles returns null while the directory does not exist yet, and the loop
		// condition covers that.
		File[] old = screens.listFiles();
		for (int i = 0; old != null && i < old.length; i++) {
			old[i].delete();
		}
		screens.mkdirs();
		// The status bar is requested before any activity is built, so every picture is laid out
		// below it.
		standardStatusBar();
		try (StandInServer server = StandInServer.start()) {
			if (!phone.isEmpty()) {
				try {
					server.addUser(phone, password, phone);
					System.out.println("stand-in: registered " + phone);
				} catch (RuntimeException known) {
					System.out.println("stand-in: " + phone + " is registered already");
				}
			}
			Activity screen = launch();
			if (screen instanceof LoginActivity && !phone.isEmpty()) {
				((EditText) screen.findViewById(R.id.user_name_edit)).setText(phone);
				((EditText) screen.findViewById(R.id.password_edit)).setText(password);
				screen.findViewById(R.id.login_button).performClick();
				final Activity login = screen;
				final Intent[] next = new Intent[1];
				waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 15);
				// The login screen is pictured after the click, so a refusal toast is printed with
				// it.
				show(login, "LoginActivity-after");
				System.out.println(next[0] != null ? "-- logged in; the login screen opened " + next[0].getComponent().getShortClassName()
						: "-- login did not finish");
				screen = next[0] != null ? follow(next[0]) : login;
			}
			if (screen instanceof MainActivity) {
				MainActivity main = (MainActivity) screen;
				ViewGroup indicator = main.findViewById(R.id.indicator);
				// The indicator's children are taken to be in mFragments' order: index i names
				// both the tab and its fragment.
				for (int i = 0; i < indicator.getChildCount(); i++) {
					indicator.getChildAt(i).performClick();
					settle(20);
					show(main, "MainActivity-" + main.mFragments[i].getClass().getSimpleName());
					// Activities a tab starts are only listed, not followed, and the queue is
					// drained so the next tab's wait does not see them.
					for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
						System.out.println("   (started " + started.getComponent() + ")");
					}
				}
			}
		}
	}

	/**
	 * Robolectric draws no status bar unless asked (only through its package-private SystemUi), and
	 * the app draws its coloured strip where a device's bar is: asks for the bar, so that the pictures
	 * lay the screens out below it as a device does.
	 */
	private static void standardStatusBar() throws ReflectiveOperationException {
		Class<?> systemUi = Class.forName("org.robolectric.shadows.SystemUi");
		Method forDefaultDisplay = systemUi.getDeclaredMethod("systemUiForDefaultDisplay");
		Method setBehavior = systemUi.getDeclaredMethod("setStatusBarBehavior", Class.forName("org.robolectric.shadows.SystemUi$StatusBarBehavior"));
		Field standard = systemUi.getDeclaredField("STANDARD_STATUS_BAR");
		forDefaultDisplay.setAccessible(true);
		setBehavior.setAccessible(true);
		standard.setAccessible(true);
		setBehavior.invoke(forDefaultDisplay.invoke(null), standard.get(null));
	}

	/** Launches the MAIN/LAUNCHER activity and follows each activity started after it; returns the last. */
	private Activity launch() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// The first launcher activity is used; get(0) throws if the manifest declares none.
		String launcher = app.getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo.name;
		intent.setClassName(app, launcher);
		return follow(intent);
	}

	/** Builds the activity the intent names and follows each activity started after it; returns the last. */
	@SuppressWarnings("unchecked")
	private Activity follow(Intent intent) throws Exception {
		org.robolectric.android.controller.ActivityController<? extends Activity> controller = null;
		while (intent != null) {
			if (controller != null) {
				// The previous screen is paused and stopped before the next is built, as a device
				// does when one activity starts another.
				controller.pause().stop();
			}
			controller = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
			show(controller.get(), controller.get().getClass().getSimpleName());
			final Intent[] next = new Intent[1];
			// A screen that starts nothing within 8 seconds ends the chain and is the one
			// returned.
			waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 8);
			intent = next[0];
		}
		return controller.get();
	}

	/** Runs the main looper (its clock 100 ms a step) until done or seconds of real time have passed. */
	private void waitFor(BooleanSupplier done, int seconds) throws InterruptedException {
		// The multiplication is done in long. For example, 15 seconds gives an end 15000 ms away.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			settle(1);
		}
	}

	/**
	 * Each step advances the main looper's clock by 100 ms and sleeps 50 ms of real time, so
	 * replies from other threads can be posted. settle(20) is 2 s of looper time and about 1 s of
	 * real time.
	 */
	private void settle(int steps) throws InterruptedException {
		for (int i = 0; i < steps; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}

	private void show(Activity activity, String name) throws Exception {
		View decor = activity.getWindow().getDecorView();
		System.out.println(String.format("== %02d %s", ++shot, name));
		printTexts(decor);
		// The count seen so far makes each toast print once; if several were shown between
		// screens, only the latest is printed.
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("   [toast] " + ShadowToast.getTextOfLatestToast());
		}
		// createBitmap throws on a zero width or height, so the decor must already be laid out by
		// setup().
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(new File(screens, String.format("%02d-%s.png", shot, name)))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void printTexts(View view) {
		// isShown is false when this view or any ancestor is not visible, so a hidden subtree is
		// skipped whole.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty field prints its hint instead. Newlines become spaces so each text stays on
			// one line.
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0) {
				System.out.println("   " + shown.toString().replace('\n', ' '));
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
