/*
 * Checks that both invite screens draw a QR code of the user's share link and pass that link to
 * ShareSDK through four share buttons. ShareSDK.SHARED records each share in call order with its
 * platform and params, and the test reads those records back. The qr helper decodes whatever
 * bitmap the screen put in qr_code_img. Without a logged-in user, the code holds the download
 * address instead.
 */
package com.solsarel.aj.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.solsarel.aj.R;
import com.solsarel.aj.StandInRule;
import com.solsarel.aj.activity.InviteFriendsActivity;
import com.solsarel.aj.activity.InviteNewActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The invite screens: a QR code of the user's invite link, shared through the share service. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {
	@ClassRule
	public static StandInRule rule = new StandInRule();

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Decodes the bitmap in qr_code_img; the cast fails if the view holds no BitmapDrawable, and
	 * QRCodeReader.decode throws if no code is found.
	 */
	static String qr(Activity a) throws Exception {
		Bitmap b = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.qr_code_img)).getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
	}

	@Test
	public void inviteScreensDrawTheInviteLinkAndShareIt() throws Exception {
		long uid = rule.login("13900000301", "abc123");
		String link = "https://wx.share.example/app/share/index.html?uid=" + uid;
		// Both screens are held to the same ids and the same expectations, so each must use the
		// same view ids for the QR image and the four share rows.
		for (Class<? extends Activity> screen : java.util.Arrays.asList(InviteNewActivity.class, InviteFriendsActivity.class)) {
			Activity a = Robolectric.buildActivity(screen, new Intent(app, screen)).setup().get();
			assertEquals(link, qr(a));
			// SHARED is static and outlives each screen, so it is cleared here so that indexes 0
			// to 3 refer only to this screen's clicks.
			ShareSDK.SHARED.clear();
			a.findViewById(R.id.wechat_layout).performClick();
			a.findViewById(R.id.qq_layout).performClick();
			a.findViewById(R.id.qzone_layout).performClick();
			a.findViewById(R.id.friends_layout).performClick();
			// Runs the tasks posted by the clicks, so the shares and the toast have happened
			// before they are counted.
			shadowOf(Looper.getMainLooper()).idle();
			// The four records follow the click order: WeChat, QQ, QZone, WeChat Moments. The link
			// is checked only on the two WeChat entries.
			assertEquals(4, ShareSDK.SHARED.size());
			assertEquals(Wechat.NAME, ShareSDK.SHARED.get(0).platform);
			assertEquals(link, ShareSDK.SHARED.get(0).params.getUrl());
			assertEquals("QQ", ShareSDK.SHARED.get(1).platform);
			assertEquals("QZone", ShareSDK.SHARED.get(2).platform);
			assertEquals(WechatMoments.NAME, ShareSDK.SHARED.get(3).platform);
			assertEquals(link, ShareSDK.SHARED.get(3).params.getUrl());
			// Only the latest toast is read, so this shows that the last share ended with 分享成功.
			assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void withoutAUserTheCodeIsTheDownloadAddress() throws Exception {
		// No login call is made here, so there is no uid and the screen encodes the download
		// address.
		Activity a = Robolectric.buildActivity(InviteNewActivity.class, new Intent(app, InviteNewActivity.class)).setup().get();
		assertEquals("https://download.example/erp/app/download", qr(a));
	}
}
