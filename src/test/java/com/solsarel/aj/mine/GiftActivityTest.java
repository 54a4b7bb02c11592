/*
 * For a user bound to dealer JXS001, opens GiftActivity and checks that its WebView loaded the
 * dealer QR page for the user's uid. Robolectric's WebView does not fetch pages, so the test
 * fetches the page with OkHttp, takes the first anchor's href and hands it to the WebView's client
 * as a navigation. It then waits for the image view to get a new bitmap and decodes it with ZXing,
 * expecting the uid and the dealer code. NATIVE graphics mode gives bitmaps real pixels, which
 * decoding needs.
 */
package com.solsarel.aj.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.solsarel.aj.R;
import com.solsarel.aj.StandInRule;
import com.solsarel.aj.activity.GiftActivity;
import com.solsarel.aj.activity.WelcomeActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * GiftActivity for a user bound to a dealer: the dealer QR page loads, and the page's image link
 * (followed as the page would) shows the QR code in the image view.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GiftActivityTest {
	@ClassRule
	public static StandInRule rule = new StandInRule();

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void aDealersUserSeesTheDealerQrPage() throws Exception {
		long uid = rule.login("13900000601", "abc123");
		rule.server.bindDealer(uid, "JXS001");
		// The splash runs first, and the wait for the screen it starts lets its startup work
		// finish before GiftActivity opens.
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		StandInRule.await(() -> shadowOf(app).getNextStartedActivity() != null);
		GiftActivity gift = Robolectric.buildActivity(GiftActivity.class, new Intent(app, GiftActivity.class)).setup().get();
		ImageView img = gift.findViewById(R.id.img_icon);
		// The image view is already visible before any QR bitmap has arrived.
		assertEquals(View.VISIBLE, img.getVisibility());
		WebView page = gift.findViewById(R.id.webView);
		// The last loaded URL is the only record of which page the WebView was asked to show.
		String url = shadowOf(page).getLastLoadedUrl();
		assertEquals("http://wx.qrcloud.example/wxDev/qrcode/getQrcode?type=1&uid=" + uid, url);

		// Fetched outside the WebView, so the page's HTML can be searched for its link.
		String html = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
		// Captures the first double-quoted href in the page; the find call below runs the match
		// that group(1) later reads.
		Matcher link = Pattern.compile("<a href=\"([^\"]+)\"").matcher(html);
		assertEquals(true, html.contains("云居建材经销部") && link.find());
		// The earlier drawable is kept so the wait below needs a change, and a bitmap already
		// present cannot satisfy it.
		Drawable before = img.getDrawable();
		// Calls the client as a tap on the page's link would; the image view's new bitmap below
		// follows from this call.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link.group(1));
		StandInRule.await(() -> img.getDrawable() != before && img.getDrawable() instanceof BitmapDrawable);
		Bitmap qr = ((BitmapDrawable) img.getDrawable()).getBitmap();
		// getPixels fills one ARGB int per pixel, row by row, using the bitmap's width as the
		// stride.
		int[] px = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		// RGBLuminanceSource turns the pixels into grey levels, HybridBinarizer thresholds them,
		// and QRCodeReader decodes the code, throwing if none is found.
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText();
		assertEquals("type=1&uid=" + uid + "&khdm=JXS001", text);
	}
}
