package com.solsarel.aj.worksite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.elvevik.photopicker.activity.PickerImageActivity;
import com.solsarel.aj.R;
import com.solsarel.aj.StandInRule;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/** Test helpers: worksite records put on the stand-in over its HTTP calls, and the device's pictures. */
final class WorkSites {
	private WorkSites() {
	}

	/**
	 * Robolectric gives each test its own external storage, but the screens keep their camera
	 * folder in a static field and FileProvider caches its roots: one folder for all tests.
	 */
	static void fixedStorage() throws Exception {
		// One fixed folder under the JVM's temp dir, the same in every test.
		ShadowEnvironment.setExternalStorageDirectory(Paths.get(System.getProperty("java.io.tmpdir"), "sdcard"));
		// Clears roots FileProvider cached from an earlier test's storage folder.
		StandInRule.freshFileProviderRoots();
	}

	/** Saves a record for the user as the add screen's call does; returns its id. */
	static int addRecord(long uid, String address) throws IOException {
		RequestBody form = new FormBody.Builder().add("openId", "").add("address", address).add("comment", "旧备注")
				.add("uid", "" + uid).add("userName", "李四").add("userTel", "13900000000").add("gcType", "PPR")
				.add("syFs", "手动试压").build();
		// fastjson's getIntValue gives 0 when data has no id.
		return JSON.parseObject(post("https://api.worksite.example/wxDev/file/saveDropower", form)).getJSONObject("data").getIntValue("id");
	}

	/** Uploads a photo to the record as the upload call does. */
	static void addPhoto(int id) throws IOException {
		RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("openId", "")
				.addFormDataPart("id", "" + id).addFormDataPart("files", "p.jpg",
						RequestBody.create(MediaType.parse("image/jpeg"), java.nio.file.Files.readAllBytes(jpg().toPath())))
				.build();
		post("https://wx.worksite.example/wxDev/file/saveDropowerDetails", body);
	}

	private static String post(String url, RequestBody body) throws IOException {
		// The body is read inside the try, since closing the Response closes its body.
		try (Response r = new OkHttpClient().newCall(new Request.Builder().url(url).post(body).build()).execute()) {
			return r.body().string();
		}
	}

	/** The record's photos on the stand-in. */
	@SuppressWarnings("unchecked")
	static List<Object> photos(Object record) {
		return (List<Object>) ((Map<String, Object>) record).get("children");
	}

	/** A small real JPEG file. */
	static File jpg() throws IOException {
		File f = File.createTempFile("site", ".jpg");
		// RGB with no alpha, as ImageIO's JPEG writer does not take an alpha channel.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f;
	}

	/** Puts n pictures into the device's media store (the images the pickers list); returns their paths. */
	static List<String> deviceImages(int n) throws IOException {
		// Cleared so earlier calls don't add up. The list is static and shared with the provider.
		Images.paths.clear();
		for (int i = 0; i < n; i++) {
			Images.paths.add(jpg().getAbsolutePath());
		}
		// Registered under MediaStore's authority, so the pickers' image queries reach Images.
		Robolectric.setupContentProvider(Images.class, MediaStore.AUTHORITY);
		return new ArrayList<>(Images.paths);
	}

	/**
	 * Runs the photo picker the caller started for a result: ticks the first n pictures and taps
	 * done (n = 0: leaves with back, no photo chosen), then hands the picker's result back to the
	 * caller.
	 */
	static void pick(Activity caller, int n) {
		ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
		Activity picker = Robolectric.buildActivity(PickerImageActivity.class, started.intent).setup().get();
		GridView grid = (GridView) picker.findViewById(R.id.photopicker_grid);
		// A null first item is the camera tile, which is skipped, so ticking starts at 1.
		int first = grid.getAdapter().getItem(0) == null ? 1 : 0; // the camera tile
		for (int i = first; i < first + n; i++) {
			grid.performItemClick(null, i, i);
		}
		// n = 0 leaves by back, so no selection is handed over.
		picker.findViewById(n == 0 ? R.id.photopicker_back : R.id.photopicker_done).performClick();
		shadowOf(caller).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** The device's pictures as MediaStore answers them. */
	public static class Images extends ContentProvider {
		static final List<String> paths = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// projection must not be null: its length is read for every row.
			MatrixCursor c = new MatrixCursor(projection);
			for (int i = 0; i < paths.size(); i++) {
				Object[] row = new Object[projection.length];
				for (int k = 0; k < projection.length; k++) {
					switch (projection[k]) {
						case MediaStore.Images.Media.DATA: row[k] = paths.get(i); break;
						case MediaStore.Images.Media.BUCKET_ID: row[k] = "1"; break;
						case MediaStore.Images.Media.BUCKET_DISPLAY_NAME: row[k] = "Camera"; break;
						// Newest first, one day apart: i = 0 gives 1700000000 and i = 1 gives
						// 1699913600.
						case MediaStore.Images.Media.DATE_ADDED: row[k] = 1700000000L - i * 86400L; break;
						// Any other column, such as the id, counts from 1.
						default: row[k] = i + 1;
					}
				}
				c.addRow(row);
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// insert, delete and update change nothing; only query is served.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
