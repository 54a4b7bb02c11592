/*
 * Hosts WorkSiteFragment in MainActivity over one record and three device pictures, then walks the
 * in-app album. The album opens from the record's camera row; two pictures are ticked, previewed
 * in CGalleryActivity, one is deleted there, and the rest is confirmed. Bimp.tempSelectBitmap is
 * the shared selection list that both the album and the gallery change. The album's result,
 * forwarded to MainActivity by hand, leads to one photo uploaded to the record.
 */
package com.solsarel.aj.worksite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ToggleButton;

import androidx.viewpager.widget.ViewPager;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solsarel.aj.R;
import com.solsarel.aj.StandInRule;
import com.solsarel.aj.activity.CGalleryActivity;
import com.solsarel.aj.activity.HReqAlbumActivity;
import com.solsarel.aj.activity.MainActivity;
import com.solsarel.aj.fragment.WorkSiteFragment;
import com.solsarel.aj.utils.photo.Bimp;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** WorkSiteFragment hosted in MainActivity: photos for a record from the in-app album and its gallery. */
@RunWith(RobolectricTestRunner.class)
public class WorkSiteFragmentTest {
	@ClassRule
	public static StandInRule standIn = new StandInRule();

	@Before
	public void fixedStorage() throws Exception {
		// Runs before each test, so every test sees the same camera folder and fresh FileProvider
		// roots.
		WorkSites.fixedStorage();
	}

	/**
	 * Collects every ToggleButton under v, depth first and in child order; the album's grid cells
	 * are found this way.
	 */
	private static void toggles(View v, List<ToggleButton> found) {
		if (v instanceof ToggleButton) {
			found.add((ToggleButton) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				toggles(((ViewGroup) v).getChildAt(i), found);
			}
		}
	}

	@Test
	public void albumPhotosChosenAndPreviewedAreUploaded() throws Exception {
		long uid = standIn.login("13400000001", "abc123");
		WorkSites.addRecord(uid, "四号楼");
		WorkSites.deviceImages(3);
		Application app = RuntimeEnvironment.getApplication();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
		WorkSiteFragment sites = new WorkSiteFragment();
		// commitNow attaches the fragment at once, so its view exists for the lookup below.
		main.getSupportFragmentManager().beginTransaction().add(R.id.fragment_content, sites).commitNow();
		ListView rows = ((PullToRefreshListView) sites.getView().findViewById(R.id.listView1)).getRefreshableView();
		StandInRule.await(() -> rows.getAdapter().getCount() > 2 && rows.getChildCount() > 2); // a row between the label rows

		// Row 1 is the record's row; its camera area shows MainActivity's photo layout with the
		// album button.
		rows.getChildAt(1).findViewById(R.id.linear_cama).performClick();
		assertEquals(View.VISIBLE, main.getPhotoLayout().getVisibility());
		main.getAlbumButton().performClick();
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		// the album gets its own copy of the intent, as on a device (it changes it to open the gallery)
		HReqAlbumActivity album = Robolectric.buildActivity(HReqAlbumActivity.class, new Intent(started.intent)).setup().get();
		// Clears what MainActivity started, so the next check sees only what the album starts.
		shadowOf(app).clearNextStartedActivities();
		album.findViewById(R.id.album_preview).performClick(); // none chosen yet: no gallery
		assertEquals(null, shadowOf(album).getNextStartedActivity());
		List<ToggleButton> cells = new ArrayList<>();
		toggles(album.findViewById(R.id.album_grid), cells);
		assertEquals(3, cells.size());
		for (int i = 0; i < 2; i++) {
			cells.get(i).performClick();
		}
		// Two clicks select two pictures; the button text shows the count over a limit of 16, here
		// 2/16.
		assertEquals(2, Bimp.tempSelectBitmap.size());
		assertEquals("完成(2/16)", ((Button) album.findViewById(R.id.album_ok_button)).getText().toString());

		// the gallery shows the chosen photos; deleting one there unchooses it
		album.findViewById(R.id.album_preview).performClick();
		Activity gallery = Robolectric.buildActivity(CGalleryActivity.class, shadowOf(album).getNextStartedActivity()).setup().get();
		assertEquals(2, ((ViewPager) gallery.findViewById(R.id.gallery_viewfixed)).getAdapter().getCount());
		// Deleting the shown picture in the gallery removes it from the shared selection: 2
		// becomes 1 and the send button reads 1/16.
		gallery.findViewById(R.id.gallery_del).performClick();
		assertEquals(1, Bimp.tempSelectBitmap.size());
		assertEquals("完成(1/16)", ((Button) gallery.findViewById(R.id.gallery_send)).getText().toString());
		gallery.findViewById(R.id.gallery_send).performClick();

		album.findViewById(R.id.album_ok_button).performClick();
		// The album's result is handed to MainActivity by hand, which uploads the one chosen
		// picture; the server then lists one photo.
		shadowOf(main).receiveResult(started.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
		StandInRule.await(() -> WorkSites.photos(standIn.server.records(uid).get(0)).size() == 1);
		assertEquals(1, WorkSites.photos(standIn.server.records(uid).get(0)).size());
	}
}
