/*
 * Drives MainActivity's update check. startWithRelease sets the release the StandInRule server
 * offers, logs in, builds MainActivity and waits for an "upinfo" log entry, which shows the
 * version reply has arrived. clickUpdate checks the non-cancelable dialog, presses its positive
 * button and returns the progress dialog. signatures() is called before the download so that
 * Robolectric's package manager reports the signatures of the downloaded archive and of the
 * installed app. Matching signatures lead to an install intent; differing ones delete the file.
 */
package com.solsarel.aj.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;

import com.solsarel.aj.StandInRule;
import com.solsarel.aj.activity.MainActivity;

import java.io.File;
import java.util.zip.ZipFile;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * MainActivity's version check (APP00018 with the versionName 1.0.0): a newer release with
 * needUpdate gives the forced-update dialog; "立即更新" downloads the file into the app's cache
 * folder through XUpdate, and it is installed only when package and signature match.
 */
@RunWith(RobolectricTestRunner.class)
public class ForcedUpdateTest {
	/**
	 * The download address shared by the first three tests; the failure test passes its own
	 * address.
	 */
	private static final String URL = "http://download.example/erp/app/download/hyaj.apk";

	@ClassRule
	public static StandInRule standIn = new StandInRule();

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The file the tests expect the download to produce, whose length or existence they check.
	 */
	private final File apk = new File(Environment.getExternalStorageDirectory(), "Android/data/com.solsarel.aj/cache/app/hyaj.apk");

	/** Logs in, offers the release, opens the main screen and waits for the version reply. */
	private void startWithRelease(String phone, String version, String url) throws Exception {
		// External storage is reported as mounted, so the cache folder on it is available to the
		// code.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		StandInRule.freshFileProviderRoots();
		standIn.server.setRelease(version, url);
		standIn.login(phone, "abc123");
		// Clearing the log makes the await below see only the upinfo entry from this start.
		ShadowLog.clear();
		Robolectric.buildActivity(MainActivity.class).setup();
		StandInRule.await(() -> !ShadowLog.getLogsForTag("upinfo").isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The archive as the package manager reads it (Robolectric reads no signature) and the app's own signature. */
	private void signatures(String archive, String installed) throws Exception {
		// The archive reports the app's own package name, so only the signature can differ from
		// the installed package.
		PackageInfo info = new PackageInfo();
		info.packageName = app.getPackageName();
		info.signatures = new Signature[] {new Signature(archive)};
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), info);
		// Sets the installed package's signature directly on Robolectric's internal record of it.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {new Signature(installed)};
	}

	private ProgressDialog clickUpdate() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("检测到软件需要更新！", shadowOf(dialog).getMessage().toString());
		// The dialog cannot be cancelled, so the update cannot be dismissed.
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("下载进度", shadowOf(progress).getMessage().toString());
		return progress;
	}

	@Test
	public void newerReleaseIsDownloadedAndInstalledWhenItsSignatureMatches() throws Exception {
		signatures("0a1b", "0a1b");
		startWithRelease("13900000061", "1.0.1", URL);
		ProgressDialog progress = clickUpdate();
		// The progress dialog closes when the download ends, whether it succeeded or not, so the
		// test waits on it.
		StandInRule.await(() -> !progress.isShowing());

		assertFalse(progress.isShowing());
		// A size above 1000 bytes, together with an AndroidManifest.xml entry in the ZIP below,
		// shows that a whole archive was saved.
		assertTrue(apk.length() > 1000);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent refers to the file by name through its data Uri.
		assertEquals("hyaj.apk", install.getData().getLastPathSegment());
		try (ZipFile served = new ZipFile(apk)) {
			assertTrue(served.getEntry("AndroidManifest.xml") != null);
		}
	}

	@Test
	public void aWrongSignatureDeletesTheDownload() throws Exception {
		signatures("0a1b", "0c2d");
		startWithRelease("13900000062", "1.0.1", URL);
		ProgressDialog progress = clickUpdate();
		StandInRule.await(() -> !progress.isShowing());

		assertFalse(apk.exists());
		// When the signatures differ, no install intent is started.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void anEqualOrOlderReleaseShowsNothing() throws Exception {
		startWithRelease("13900000063", "1.0.0", URL); // needUpdate false
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// A version lower than 1.0.0 also shows no dialog.
		startWithRelease("13900000064", "0.9.0", URL);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aFailedDownloadClosesTheProgressAndShowsXUpdatesFailureToast() throws Exception {
		// A .invalid host never resolves, so the download fails.
		startWithRelease("13900000065", "1.0.1", "https://nowhere.invalid/hyaj.apk");
		ProgressDialog progress = clickUpdate();
		StandInRule.await(() -> !progress.isShowing());

		assertFalse(progress.isShowing());
		// Only the start of the toast is compared, up to code=4000.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("UpdateError{code=4000"));
	}
}
