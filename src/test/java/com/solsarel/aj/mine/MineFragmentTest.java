/*
 * Opens MainActivity, switches to the fifth indicator tab and checks, against the rule's server,
 * what that tab shows and which page each row starts. The helper next() runs pending main-looper
 * work and then pops the next started intent. Each click is therefore followed by one next() that
 * reads exactly the intent it caused, and bare next() calls throw away an intent queued earlier.
 * Server state is set before mineTab, because the tab loads its data when it opens. Results from
 * started pages are fed back with receiveResult, so the tab's onActivityResult reloads or goes on.
 */
package com.solsarel.aj.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.hms.hmsscankit.ScanStandInActivity;
import com.solsarel.aj.R;
import com.solsarel.aj.StandInRule;
import com.solsarel.aj.activity.ChangePhoneActivity;
import com.solsarel.aj.activity.GiftActivity;
import com.solsarel.aj.activity.LoginActivity;
import com.solsarel.aj.activity.MainActivity;
import com.solsarel.aj.activity.ScanWebViewActivity;
import com.solsarel.aj.activity.SetActivity;
import com.solsarel.aj.activity.WebViewActivity;
import com.solsarel.aj.activity.WorkSiteListActivity;
import com.solsarel.aj.util.GlobalStatic;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The Mine tab (MineFragment) of MainActivity, tried as a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {
	@ClassRule
	public static StandInRule rule = new StandInRule();

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Index 4 among the indicator's children is the tab these tests treat as Mine.
	 */
	static MainActivity mineTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(4).performClick();
		// Lets the tab switch and its click handlers run before the activity is returned.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/**
	 * Each call takes one intent off Robolectric's queue, so a call whose result is ignored drops
	 * that intent.
	 */
	private Intent next() {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void realNameStateAndWalletShowWhatTheStandInHolds() throws Exception {
		long uid = rule.login("13900000101", "abc123");
		// Cert status "2" with its label and a balance of 128.50; the tab must show the label and
		// the balance as given.
		rule.server.setCert(uid, "2", "已认证", "128.50");
		MainActivity main = mineTab();
		TextView rz = main.findViewById(R.id.rz_txt), money = main.findViewById(R.id.txt_morepro);
		// The values arrive from the server after the tab opens, so both are awaited together.
		StandInRule.await(() -> "已认证".equals(rz.getText().toString()) && "128.50".equals(money.getText().toString()));
		assertEquals("已认证", rz.getText().toString());
		assertEquals("128.50", money.getText().toString());
		assertEquals("测试用户", ((TextView) main.findViewById(R.id.txt_name)).getText().toString());
		assertEquals("13900000101", ((TextView) main.findViewById(R.id.name_text)).getText().toString());
		// getCreatedFromResId identifies which drawable resource was set: identity_1 goes with
		// status "2".
		assertEquals(R.drawable.identity_1, shadowOf(((ImageView) main.findViewById(R.id.rz_img)).getDrawable()).getCreatedFromResId());

		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		// Drops the intent already queued when the tab opened, so the next call returns the one
		// the rz_txt click starts.
		next();
		rz.performClick();
		Intent certPage = next();
		// The server changes to status "3" before the result comes back, so the reload triggered
		// by RESULT_OK must fetch the new state.
		rule.server.setCert(uid, "3", "认证未通过", "128.50");
		shadowOf(main).receiveResult(certPage, Activity.RESULT_OK, null);
		StandInRule.await(() -> "认证未通过".equals(rz.getText().toString()));
		assertEquals("认证未通过", rz.getText().toString());
		// With status "3" the icon switches to the identity drawable.
		assertEquals(R.drawable.identity, shadowOf(((ImageView) main.findViewById(R.id.rz_img)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void pointsShowWhatTheUserHoldsAtTheirDealer() throws Exception {
		long uid = rule.login("13900000105", "abc123");
		rule.server.bindDealer(uid, "JXS001");
		// Points are stored per dealer; 350 is held at the dealer this user is bound to.
		rule.server.setPoints(uid, "JXS001", 350);
		TextView points = mineTab().findViewById(R.id.txt_integal);
		StandInRule.await(() -> "350".equals(points.getText().toString()));
		assertEquals("350", points.getText().toString());
	}

	@Test
	public void withoutLoginTheTabAndItsRowsOpenTheLoginScreen() throws Exception {
		MainActivity main = mineTab();
		// With no login, opening the tab already starts LoginActivity, and each row tried below
		// does the same.
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
		main.findViewById(R.id.layout_money).performClick();
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
		((GridView) main.findViewById(R.id.func_byself)).performItemClick(null, 0, 0);
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void rowsAndGridOpenTheirPages() throws Exception {
		long uid = rule.login("13900000102", "abc123");
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		MainActivity main = mineTab();
		next();
		// h is the common prefix of most of the page addresses below.
		String h = "http://portal.example/hyaj/";
		// Each row holds the view id, the expected title extra and the expected url extra. Every
		// one of them opens ScanWebViewActivity. The five ghelp rows map to type 0 to 4,
		// morepro_txt gives the same page as the first of them, and the invite row carries the
		// uid.
		Object[][] rows = {
				{R.id.rz_txt, "认证", h + "gauthentic/grealname.html"},
				{R.id.layout_jdsz, "接单设置", h + "gset/gset.html"},
				{R.id.layout_tdgl, "团队管理", h + "gteam/gteam.html"},
				{R.id.layout_zzrz, "资质认证", h + "gexam/gexam.html"},
				{R.id.layout_pjjl, "邀请好友", "https://portal.example/hyaj/gshare/gshare.html?uid=" + uid},
				{R.id.layout_money, "钱包余额", h + "gwallet/gwallet.html"},
				{R.id.morepro_txt, "帮助中心", h + "ghelp/ghelp.html?type=0"},
				{R.id.layout_ghelp1, "帮助中心", h + "ghelp/ghelp.html?type=0"},
				{R.id.layout_ghelp2, "帮助中心", h + "ghelp/ghelp.html?type=1"},
				{R.id.layout_ghelp3, "帮助中心", h + "ghelp/ghelp.html?type=2"},
				{R.id.layout_ghelp4, "帮助中心", h + "ghelp/ghelp.html?type=3"},
				{R.id.layout_ghelp5, "帮助中心", h + "ghelp/ghelp.html?type=4"}};
		for (Object[] row : rows) {
			main.findViewById((Integer) row[0]).performClick();
			Intent page = next();
			assertEquals(ScanWebViewActivity.class.getName(), page.getComponent().getClassName());
			assertEquals(row[1], page.getStringExtra("title"));
			assertEquals(row[2], page.getStringExtra("url"));
		}
		// Builds the wallet page from an intent like the one its row starts, to check that the
		// title is shown and the address is loaded.
		ScanWebViewActivity wallet = Robolectric.buildActivity(ScanWebViewActivity.class,
				new Intent(app, ScanWebViewActivity.class).putExtra("title", "钱包余额").putExtra("url", h + "gwallet/gwallet.html")).setup().get();
		assertEquals("钱包余额", ((TextView) wallet.findViewById(R.id.home_news_title)).getText().toString());
		assertEquals(h + "gwallet/gwallet.html", shadowOf((android.webkit.WebView) wallet.findViewById(R.id.webView)).getLastLoadedUrl());

		main.findViewById(R.id.order_layout).performClick();
		Intent orders = next();
		// Orders open WebViewActivity rather than ScanWebViewActivity, and the address carries the
		// uid.
		assertEquals(WebViewActivity.class.getName(), orders.getComponent().getClassName());
		assertEquals("我的订单", orders.getStringExtra("title"));
		assertEquals("http://portal.example/hyaj/gmyorder/gmyorderlist.html?uid=" + uid, orders.getStringExtra("url"));
		main.findViewById(R.id.layout_gift).performClick();
		assertEquals(GiftActivity.class.getName(), next().getComponent().getClassName());
		main.findViewById(R.id.layout_yhhistory).performClick();
		assertEquals(ChangePhoneActivity.class.getName(), next().getComponent().getClassName());

		GridView grid = main.findViewById(R.id.func_byself);
		// Grid position 1 opens the work site list and position 2 opens the mall page with userid
		// set to the uid.
		grid.performItemClick(null, 1, 1);
		assertEquals(WorkSiteListActivity.class.getName(), next().getComponent().getClassName());
		grid.performItemClick(null, 2, 2);
		Intent mall = next();
		assertEquals(WebViewActivity.class.getName(), mall.getComponent().getClassName());
		assertEquals("商城", mall.getStringExtra("title"));
		assertEquals("http://portal.example/hymall/work/lists.html?userid=" + uid, mall.getStringExtra("url"));
		// Starting WebViewActivity with the same intent shows its title and loads its address.
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, mall).setup().get();
		assertEquals("商城", ((TextView) page.findViewById(R.id.title_text)).getText().toString());
		assertEquals(mall.getStringExtra("url"), shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void scanOpensTheScannedPageWithTheUid() throws Exception {
		long uid = rule.login("13900000103", "abc123");
		MainActivity main = mineTab();
		// mFragments[4] is the fragment behind the fifth tab; its root view is kept so the buttons
		// inside it can be reached.
		View mine = main.mFragments[4].getView();
		next();
		// Before CAMERA is granted, the scan button shows the overlay and asks for the permission;
		// Robolectric records the request as an intent with the REQUEST_PERMISSIONS action.
		mine.findViewById(R.id.sm_btn).performClick();
		assertEquals(View.VISIBLE, mine.findViewById(R.id.overlay).getVisibility());
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next().getAction());
		ShadowActivity.PermissionsRequest ask = shadowOf(main).getLastRequestedPermission();
		shadowOf(app).grantPermissions(ask.requestedPermissions);
		// A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
		// requested permission reads as granted.
		main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[ask.requestedPermissions.length]);
		assertEquals(View.GONE, mine.findViewById(R.id.overlay).getVisibility());
		// Once the grant arrives, the overlay hides and the scanner starts.
		assertEquals(ScanStandInActivity.class.getName(), next().getComponent().getClassName());
		((GridView) mine.findViewById(R.id.func_byself)).performItemClick(null, 0, 0);
		Intent scan = next();
		assertEquals(ScanStandInActivity.class.getName(), scan.getComponent().getClassName());
		Activity scanner = Robolectric.buildActivity(ScanStandInActivity.class, scan).setup().get();
		// The scanner's first content view holds an EditText at index 0 and a button at index 1;
		// typing an address and tapping the button ends it with a result.
		ViewGroup root = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) root.getChildAt(0)).setText("http://dealer.example/bind");
		root.getChildAt(1).performClick();
		// Passes the scanner's own result code and intent to MainActivity, as a returning scan
		// would.
		shadowOf(main).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

		Intent page = next();
		assertEquals(ScanWebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("经销商绑定", page.getStringExtra("title"));
		// The uid is added to the scanned address as the userid query parameter, and the title is
		// 经销商绑定.
		assertEquals("http://dealer.example/bind?userid=" + uid, page.getStringExtra("url"));
	}
	@Test
	public void avatarPickedAndCroppedIsKeptPerUidAndShownAgain() throws Exception {
		long uid = rule.login("13900000104", "abc123");
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		// A 40 by 40 PNG in the cache directory gives the pick result a real file to point to.
		File png = new File(app.getCacheDir(), "face.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		MainActivity main = mineTab();
		View mine = main.mFragments[4].getView();
		next();
		mine.findViewById(R.id.head_img).performClick();
		// While external storage is not mounted, the head image click only shows this toast and
		// starts nothing.
		assertEquals("没有sd卡", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		mine.findViewById(R.id.head_img).performClick();
		Intent pick = next();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Returning the PNG's Uri from the picker makes the tab start a crop of the same Uri.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		Intent crop = next();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(Uri.fromFile(png), crop.getData());
		// The crop returns a 100 by 100 bitmap in "data", and the head image shows that bitmap,
		// 100 wide rather than the PNG's 40.
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
		assertEquals(100, ((BitmapDrawable) ((ImageView) mine.findViewById(R.id.head_img)).getDrawable()).getBitmap().getWidth());
		// The picked Uri is saved under the uid; another uid, here uid + 1, reads back an empty
		// string.
		assertEquals(Uri.fromFile(png).toString(), GlobalStatic.getfromFile(app, uid));
		assertEquals(0, GlobalStatic.getfromFile(app, uid + 1).length());

		// A fresh MainActivity and the settings screen both show a bitmap again, read back from
		// what was saved for this uid.
		View again = mineTab().mFragments[4].getView();
		assertTrue(((ImageView) again.findViewById(R.id.head_img)).getDrawable() instanceof BitmapDrawable);
		mine.findViewById(R.id.sz_btn).performClick();
		Intent set = next();
		assertEquals(SetActivity.class.getName(), set.getComponent().getClassName());
		SetActivity settings = Robolectric.buildActivity(SetActivity.class, set).setup().get();
		assertTrue(((ImageView) settings.findViewById(R.id.head_img)).getDrawable() instanceof BitmapDrawable);
	}
}
