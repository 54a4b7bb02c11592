/*
 * Puts one record with two photos on the server, opens the list and taps the second thumbnail of
 * the record's row to open HPictureActivity. It then swipes back to the first photo, downloads it
 * through the popup menu and deletes it. Last, it checks that the viewer finishes and that only
 * the second photo is left on the server.
 */
package com.solsarel.aj.worksite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solsarel.aj.R;
import com.solsarel.aj.StandInRule;
import com.solsarel.aj.activity.HPictureActivity;
import com.solsarel.aj.activity.WorkSiteListActivity;

import java.util.List;
import java.util.Map;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The photo viewer, opened by tapping a record's thumbnail in the list. */
@RunWith(RobolectricTestRunner.class)
public class HPictureActivityTest {
	@ClassRule
	public static StandInRule standIn = new StandInRule();

	@Test
	public void photosAreSwipedDownloadedAndDeleted() throws Exception {
		long uid = standIn.login("13500000001", "abc123");
		// addRecord and addPhoto post to the server the way the app's own calls do, so the list
		// loads this record with both photos.
		int id = WorkSites.addRecord(uid, "三号楼");
		WorkSites.addPhoto(id);
		WorkSites.addPhoto(id);
		List<Object> photos = WorkSites.photos(standIn.server.records(uid).get(0));
		Application app = RuntimeEnvironment.getApplication();
		WorkSiteListActivity list = Robolectric.buildActivity(WorkSiteListActivity.class, new Intent(app, WorkSiteListActivity.class)).setup().get();
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.listView1)).getRefreshableView();
		// Waits until row 1, the record's row, shows its thumbnail grid.
		StandInRule.await(() -> rows.getChildCount() > 2 && rows.getChildAt(1).findViewById(R.id.dayplan_noScrollgridview).isShown());
		GridView thumbs = (GridView) rows.getChildAt(1).findViewById(R.id.dayplan_noScrollgridview);
		// Position 1 is the second photo, so the viewer opens on page 1.
		thumbs.performItemClick(thumbs.getChildAt(1), 1, 1);

		HPictureActivity viewer = Robolectric.buildActivity(HPictureActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.item_grida_vp);
		assertEquals(1, pager.getCurrentItem());
		pager.beginFakeDrag();
		// Dragging right by 0.8 of the width moves back one page, from 1 to 0.
		pager.fakeDragBy(pager.getWidth() * 0.8f);
		pager.endFakeDrag();
		StandInRule.await(() -> pager.getCurrentItem() == 0);
		assertEquals(0, pager.getCurrentItem());

		// the menu's download hands the shown photo to the DownloadManager
		viewer.findViewById(R.id.right_text).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.downloadBtn).performClick();
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(dm).getRequestCount());
		DownloadManager.Request request = null;
		// The request id is not exposed, so ids 0 to 9 are tried until one request is found.
		for (long n = 0; request == null && n < 10; n++) {
			request = shadowOf(dm).getRequest(n);
		}
		// After the swipe the shown photo is the first, so its fileRealPath is the URL downloaded.
		assertEquals(((Map<?, ?>) photos.get(0)).get("fileRealPath"), shadowOf(request).getUri().toString());
		assertTrue(shadowOf(request).getDestination().toString().endsWith(".jpg"));

		// the menu's delete removes the shown photo on the stand-in and closes the viewer
		viewer.findViewById(R.id.right_text).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.deleBtn).performClick();
		// The confirm dialog's positive button does the delete; idling the looper lets its
		// callbacks run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		StandInRule.await(viewer::isFinishing);
		assertTrue(viewer.isFinishing());
		List<Object> left = WorkSites.photos(standIn.server.records(uid).get(0));
		assertEquals(1, left.size());
		// The deleted photo was the first, so the one left has the second photo's id.
		assertEquals(((Map<?, ?>) photos.get(1)).get("id"), ((Map<?, ?>) left.get(0)).get("id"));
	}
}
