/*
 * Tests the add-record screen reached through the worksite list's add button. It covers validation
 * toasts for missing fields, a save with picked, previewed and camera photos and a chosen region,
 * and a save without photos. Each test opens the list, builds the detail screen from the intent
 * the list started, and keeps it in the detail field. The saved record is then read back from the
 * rule's server by uid. Photo picking and storage go through the WorkSites helpers, with storage
 * set up again before every test.
 */
package com.solsarel.aj.worksite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvevik.photopicker.activity.PreViewImageActivity;
import com.solsarel.aj.R;
import com.solsarel.aj.StandInRule;
import com.solsarel.aj.activity.CityDqActivity;
import com.solsarel.aj.activity.WorkSitDetail;
import com.solsarel.aj.activity.WorkSiteListActivity;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The add-record screen, opened from the list's add button. */
@RunWith(RobolectricTestRunner.class)
public class WorkSitDetailTest {
	@ClassRule
	public static StandInRule standIn = new StandInRule();

	/**
	 * Set by open and used by type and saveRefusal, so open must run first in each test.
	 */
	private WorkSitDetail detail;

	@Before
	public void fixedStorage() throws Exception {
		// Resets storage through the WorkSites helper before each test.
		WorkSites.fixedStorage();
	}

	/**
	 * Logs in, opens the list and taps its add button, then builds the detail screen from the
	 * started intent; it returns the uid for server lookups.
	 */
	private long open(String phone) throws Exception {
		long uid = standIn.login(phone, "abc123");
		Application app = RuntimeEnvironment.getApplication();
		WorkSiteListActivity list = Robolectric.buildActivity(WorkSiteListActivity.class, new Intent(app, WorkSiteListActivity.class)).setup().get();
		list.findViewById(R.id.right_ibtn).performClick();
		detail = Robolectric.buildActivity(WorkSitDetail.class, shadowOf(list).getNextStartedActivity()).setup().get();
		return uid;
	}

	private void type(int id, String text) {
		((EditText) detail.findViewById(id)).setText(text);
	}

	/**
	 * Taps save and returns the latest toast, which is the refusal text when validation fails.
	 */
	private String saveRefusal() {
		detail.findViewById(R.id.right_text).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void emptyFieldsAreRefused() throws Exception {
		long uid = open("13600000001");
		// Fields are checked in the order phone, phone format, address, name; each step fills one
		// field so that the next refusal appears.
		assertEquals("手机号不能为空", saveRefusal());
		type(R.id.customer_phone, "12345");
		assertEquals("手机号格式不正确", saveRefusal());
		type(R.id.customer_phone, "13912345678");
		assertEquals("地址不能为空", saveRefusal());
		type(R.id.addr_dt_edit, "8号楼");
		assertEquals("姓名不能为空", saveRefusal());
		// No refused save may reach the server.
		assertTrue(standIn.server.records(uid).isEmpty());
	}

	@Test
	public void recordIsSavedWithRegionAndPickedPhotos() throws Exception {
		long uid = open("13600000002");
		// Permissions are granted up front so the picker and camera paths run without asking.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.INTERNET);
		List<String> picked = WorkSites.deviceImages(2);

		// the add tile opens the photo source panel; the picker returns two photos
		GridView photos = (GridView) detail.findViewById(R.id.photo_gridview);
		// Position 0 is the add tile while there are no photos.
		photos.performItemClick(null, 0, 0);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.feedback_pop_parent).getVisibility());
		detail.findViewById(R.id.item_popupwindows_Photo).performClick();
		WorkSites.pick(detail, 2);
		// Two photos plus the add tile make three items.
		assertEquals(3, photos.getAdapter().getCount()); // and the add tile

		// a tap on a photo previews them; leaving the preview keeps both
		photos.performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult preview = shadowOf(detail).getNextStartedActivityForResult();
		Activity shown = Robolectric.buildActivity(PreViewImageActivity.class, preview.intent).setup().get();
		shown.findViewById(R.id.photopicker_back).performClick();
		// The preview's own result code and intent are delivered back to the detail screen.
		shadowOf(detail).receiveResult(preview.intent, shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
		assertEquals(3, photos.getAdapter().getCount());

		// and one from the camera, through the add tile again
		photos.performItemClick(null, 2, 2);
		detail.findViewById(R.id.item_popupwindows_camera).performClick();
		Intent camera = shadowOf(detail).getNextStartedActivityForResult().intent;
		// Writes a JPEG into the Uri the screen handed to the camera; the result below carries no
		// data, so the screen must read the photo from that Uri.
		try (OutputStream out = detail.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			out.write(Files.readAllBytes(WorkSites.jpg().toPath()));
		}
		shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, null);
		// Three photos and the add tile.
		assertEquals(4, photos.getAdapter().getCount());

		// the region comes from the region screen
		detail.findViewById(R.id.arrow_layout).performClick();
		ShadowActivity.IntentForResult region = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(CityDqActivity.class.getName(), region.intent.getComponent().getClassName());
		// the region screen answers as its code does: result 70 with the area's name and id
		shadowOf(detail).receiveResult(region.intent, 70, new Intent().putExtra("areaname", "北京市北京市海淀区").putExtra("areaid", "110108"));
		assertEquals("北京市北京市海淀区", ((TextView) detail.findViewById(R.id.add_chose)).getText().toString());

		type(R.id.customer_name, "王先生");
		type(R.id.customer_phone, "13912345678");
		type(R.id.addr_dt_edit, "8号楼");
		type(R.id.remark_dt_edit, "下午到场");
		((Spinner) detail.findViewById(R.id.gclx_spinner)).setSelection(1);
		// Idles the looper so the spinner's selection has taken effect before saving.
		shadowOf(Looper.getMainLooper()).idle();
		detail.findViewById(R.id.right_text).performClick();
		// The screen finishes once the save has gone through.
		StandInRule.await(detail::isFinishing);
		assertTrue(detail.isFinishing());
		Map<?, ?> saved = (Map<?, ?>) standIn.server.records(uid).get(0);
		// The saved address joins the region name and the typed detail address.
		assertEquals("北京市北京市海淀区8号楼", saved.get("address"));
		// With spinner index 1 chosen, gcType is PERT; syfs holds the test method.
		assertEquals("王先生/13912345678/下午到场/PERT/智能试压", saved.get("userName") + "/" + saved.get("userTel") + "/"
				+ saved.get("comment") + "/" + saved.get("gcType") + "/" + saved.get("syfs"));
		// All three photos, two picked and one from the camera, are stored with the record.
		assertEquals(3, WorkSites.photos(saved).size());
		assertTrue(new File(picked.get(0)).exists()); // a small picture is sent as it is, and stays on the device
	}

	@Test
	public void recordWithoutPhotosIsSavedAndTheScreenCloses() throws Exception {
		long uid = open("13600000003");
		type(R.id.customer_name, "李女士");
		type(R.id.customer_phone, "13912345679");
		type(R.id.addr_dt_edit, "3号楼");
		// With no photos the save goes straight to the server and still closes the screen.
		detail.findViewById(R.id.right_text).performClick();
		StandInRule.await(detail::isFinishing);
		assertTrue(detail.isFinishing());
		assertEquals(1, standIn.server.records(uid).size());
		assertTrue(WorkSites.photos(standIn.server.records(uid).get(0)).isEmpty());
	}
}
