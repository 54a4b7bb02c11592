/*
 * Checks the worksite records list against the rule's server. It covers paging by pulling up past
 * the last row, searching, deleting with a review check, deleting and adding photos, editing the
 * remark, and opening the appointment map and the pressure-test app. The helpers keep the open
 * list and its inner ListView in fields and wait on the adapter count, which is the records plus
 * two label rows. They scroll a row into view before reading it, since only visible rows exist as
 * child views. Most actions end in a confirm dialog and a reload, so each step waits for the
 * reload before the next one touches the rows.
 */
package com.solsarel.aj.worksite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SearchView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solsarel.aj.R;
import com.solsarel.aj.StandInRule;
import com.solsarel.aj.activity.WebViewActivity;
import com.solsarel.aj.activity.WorkSiteListActivity;
import com.solsarel.aj.util.GlobalStatic;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Mine, grid item 1: the worksite records list and what each row does. */
@RunWith(RobolectricTestRunner.class)
public class WorkSiteListActivityTest {
	@ClassRule
	public static StandInRule standIn = new StandInRule();

	/**
	 * Set by open; every helper that reads rows needs open to have run first.
	 */
	private WorkSiteListActivity list;
	private ListView rows;

	/** Opens the list as the Mine grid does and waits for the given number of rows. */
	private void open(int count) throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		list = Robolectric.buildActivity(WorkSiteListActivity.class, new Intent(app, WorkSiteListActivity.class)).setup().get();
		// The pull-to-refresh view wraps the ListView whose adapter and children the helpers read.
		rows = ((PullToRefreshListView) list.findViewById(R.id.listView1)).getRefreshableView();
		awaitRows(count);
	}

	private void awaitRows(int count) throws InterruptedException {
		// Also requires a second child, so a row view exists and not only a label row; for example
		// open(20) waits for 22 adapter items.
		StandInRule.await(() -> rows.getAdapter().getCount() == count + 2 && rows.getChildCount() > 1); // + the two label rows
		assertEquals(count, rows.getAdapter().getCount() - 2);
	}

	/** Waits until the first row shows this many thumbnails (the reload after a change has come). */
	private void awaitThumbs(int count) throws InterruptedException {
		StandInRule.await(() -> ((GridView) row(0).findViewById(R.id.dayplan_noScrollgridview)).getAdapter().getCount() == count);
		assertEquals(count, ((GridView) row(0).findViewById(R.id.dayplan_noScrollgridview)).getAdapter().getCount());
	}

	/** The shown row of the record at this list position. */
	private View row(int position) {
		// Positions are shifted by one for the leading label row, and the child index is taken
		// relative to the first visible position.
		scrollTo(position + 1);
		return rows.getChildAt(position + 1 - rows.getFirstVisiblePosition());
	}

	private void scrollTo(int position) {
		// Scrolls half a screen at a time: up while the target is above the view, then down until
		// the target and the row after it (where one exists) are visible; each loop stops after
		// 100 steps so a list that won't move can't hang the test.
		for (int i = 0; i < 100 && rows.getFirstVisiblePosition() > position; i++) {
			rows.scrollListBy(-rows.getHeight() / 2);
		}
		for (int i = 0; i < 100 && rows.getLastVisiblePosition() < Math.min(position + 1, rows.getCount() - 1); i++) {
			rows.scrollListBy(rows.getHeight() / 2);
		}
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void confirm() {
		// Confirms the newest dialog and idles the main looper so the work posted by the click
		// runs.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Before
	public void fixedStorage() throws Exception {
		WorkSites.fixedStorage();
	}

	@Test
	public void listIsPagedByPullingUpSearchedAndShowsThumbnails() throws Exception {
		long uid = standIn.login("13700000001", "abc123");
		// Makes 41 records, paged 20 at a time: 20, then 40, then 41, then a toast that there is
		// no more. Only record 41 gets a photo and it is listed first, so row 0 shows one
		// thumbnail and row 1 none.
		for (int i = 1; i <= 41; i++) {
			int id = WorkSites.addRecord(uid, "工地" + i + "号楼");
			if (i == 41) {
				WorkSites.addPhoto(id);
			}
		}
		open(20);
		assertEquals("工地41号楼", text(row(0), R.id.title));
		GridView thumbs = (GridView) row(0).findViewById(R.id.dayplan_noScrollgridview);
		assertEquals(View.VISIBLE, thumbs.getVisibility());
		assertEquals(1, thumbs.getAdapter().getCount());
		assertEquals(View.GONE, row(1).findViewById(R.id.dayplan_noScrollgridview).getVisibility());

		pullUp();
		awaitRows(40);
		pullUp();
		awaitRows(41);
		pullUp();
		assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());

		SearchView search = (SearchView) list.findViewById(R.id.problem_searchview);
		search.setQuery("11号楼", false);
		awaitRows(1);
		assertEquals("工地11号楼", text(row(0), R.id.title));

		// typed on quickly: the reply to the earlier text is not shown with the later one
		search.setQuery("1", false);
		search.setQuery("11号楼", false);
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		awaitRows(1);

		// deleting a found record reloads the search, not the whole list
		row(0).findViewById(R.id.linear_dele).performClick();
		confirm();
		awaitRows(0);
	}

	/** Scrolls to the last row and pulls up past it, as a finger does. */
	private void pullUp() throws Exception {
		PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.listView1);
		// All events share one timestamp; the finger starts at 80% of the height and moves 300
		// pixels up, dragging past the end, and the release triggers the load.
		scrollTo(rows.getCount() - 1);
		long t = SystemClock.uptimeMillis();
		float x = pull.getWidth() / 2f, y = pull.getHeight() * 0.8f;
		for (float[] e : new float[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 40}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_UP, 300}}) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], x, y - e[1], 0));
		}
	}

	@Test
	public void recordIsDeletedUnlessReviewed() throws Exception {
		long uid = standIn.login("13700000002", "abc123");
		int open = WorkSites.addRecord(uid, "未审核");
		int reviewed = WorkSites.addRecord(uid, "已审核");
		// Marks the second record reviewed on the server; it is listed first.
		standIn.server.review(reviewed);
		open(2);

		row(0).findViewById(R.id.linear_dele).performClick();
		assertEquals("当前工地单已审核，不能删除！", ShadowToast.getTextOfLatestToast());
		// A reviewed record is refused with a toast and no dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		row(1).findViewById(R.id.linear_dele).performClick();
		confirm();
		awaitRows(1);
		List<Object> left = standIn.server.records(uid);
		assertEquals(1, left.size());
		// Only the unreviewed record is removed.
		assertEquals(reviewed, ((Map<?, ?>) left.get(0)).get("id"));
	}

	@Test
	public void photosAreDeletedAndAddedAndTheRemarkEdited() throws Exception {
		long uid = standIn.login("13700000003", "abc123");
		int id = WorkSites.addRecord(uid, "一号楼");
		WorkSites.addPhoto(id);
		WorkSites.addPhoto(id);
		open(1);

		// a long press on a thumbnail deletes that photo
		GridView thumbs = (GridView) row(0).findViewById(R.id.dayplan_noScrollgridview);
		// The long-click listener is called directly with the first thumbnail.
		thumbs.getOnItemLongClickListener().onItemLongClick(thumbs, thumbs.getChildAt(0), 0, 0);
		confirm();
		StandInRule.await(() -> WorkSites.photos(standIn.server.records(uid).get(0)).size() == 1);
		assertEquals(1, WorkSites.photos(standIn.server.records(uid).get(0)).size());
		awaitThumbs(1); // the list reloaded

		// photos from the picker are uploaded to the record
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
		List<String> picked = WorkSites.deviceImages(3);
		row(0).findViewById(R.id.linear_cama).performClick();
		assertEquals(View.VISIBLE, list.getPhotoLayout().getVisibility());
		list.getAlbumButton().performClick();
		// Picking zero photos sends nothing; the following pick of two brings the record to three
		// photos.
		WorkSites.pick(list, 0); // none chosen: nothing is sent
		list.getAlbumButton().performClick();
		WorkSites.pick(list, 2);
		StandInRule.await(() -> WorkSites.photos(standIn.server.records(uid).get(0)).size() == 3);
		assertEquals(3, WorkSites.photos(standIn.server.records(uid).get(0)).size());
		awaitThumbs(3); // the list reloaded: the next step starts from a settled list
		assertTrue(new File(picked.get(0)).exists()); // a small picture is sent as it is, and stays on the device

		// and a photo from the camera
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
		row(0).findViewById(R.id.linear_cama).performClick();
		list.getTackButton().performClick();
		Intent camera = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		try (OutputStream out = app.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			out.write(Files.readAllBytes(WorkSites.jpg().toPath()));
		}
		// Reports success with no data; the photo is read from the Uri written above.
		shadowOf(list).receiveResult(camera, WorkSiteListActivity.RESULT_OK, null);
		StandInRule.await(() -> WorkSites.photos(standIn.server.records(uid).get(0)).size() == 4);
		assertEquals(4, WorkSites.photos(standIn.server.records(uid).get(0)).size());

		// the remark is edited in its pop-up window
		awaitThumbs(4);
		row(0).findViewById(R.id.fixed_txt).performClick();
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		EditText remark = (EditText) pop.getContentView().findViewById(R.id.text_info);
		// The pop-up starts with the record's current remark.
		assertEquals("旧备注", remark.getText().toString());
		remark.setText("新备注");
		pop.getContentView().findViewById(R.id.btn_save_pop).performClick();
		StandInRule.await(() -> "新备注".equals(((Map<?, ?>) standIn.server.records(uid).get(0)).get("comment")));
		assertEquals("新备注", ((Map<?, ?>) standIn.server.records(uid).get(0)).get("comment"));
	}

	@Test
	public void appointmentMapAndPressureTestAppOpen() throws Exception {
		long uid = standIn.login("13700000004", "abc123");
		int id = WorkSites.addRecord(uid, "二号楼");
		open(1);
		Application app = RuntimeEnvironment.getApplication();

		list.findViewById(R.id.left_text).performClick();
		Intent web = shadowOf(app).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		// The map URL carries the logged-in user's uid.
		assertEquals("https://wx.worksite.example/app/templates/sjappiontment/appiontmentMap.html?uid=" + uid, web.getStringExtra("url"));

		// the pressure-test app is not installed: its download page is offered
		shadowOf(app).checkActivities(true);
		row(0).findViewById(R.id.linear_sy).performClick();
		confirm();
		AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否下载示例试压软件？", shadowOf(download).getMessage().toString());
		shadowOf(app).checkActivities(false);
		confirm();
		assertEquals("http://service.example/ui/erweima/index.html?packageName=com.smarttest.app.hongyan",
				shadowOf(app).getNextStartedActivity().getDataString());
		// No consent is stored on the download path, so the setting stays empty.
		assertEquals("", GlobalStatic.getSYgoto(app));

		// installed: after consent it opens with the record, and later without asking
		row(0).findViewById(R.id.linear_sy).performClick();
		confirm();
		// The link carries the record id and the record's contact and address.
		String pressure = "smart://pressure?dh=" + id + "&username=李四&usertel=13900000000&address=二号楼";
		assertEquals(pressure, shadowOf(app).getNextStartedActivity().getDataString());
		// Consent is stored as "0", so the next tap opens the app straight away.
		assertEquals("0", GlobalStatic.getSYgoto(app));
		int dialogs = ShadowAlertDialog.getShownDialogs().size();
		row(0).findViewById(R.id.linear_sy).performClick();
		assertEquals(pressure, shadowOf(app).getNextStartedActivity().getDataString());
		// The second tap shows no new dialog.
		assertEquals(dialogs, ShadowAlertDialog.getShownDialogs().size());
	}
}
