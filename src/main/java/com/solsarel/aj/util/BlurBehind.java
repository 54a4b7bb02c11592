/*
 * Fills an ImageView with a shrunken, darkened snapshot of the activity's window, stretches it
 * back to full size, then runs onReady.
 */
package com.solsarel.aj.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

/**
 * 弹窗背景：把当前界面截图缩小再放大（模糊）并压暗，显示在 blur_bg 上，然后执行 onReady
 */
public class BlurBehind {

	private static final int SCALE = 8;
	private static BlurBehind instance;

	public static BlurBehind getInstance() {
		if (instance == null) {
			instance = new BlurBehind();
		}
		return instance;
	}

	public void execute(Activity activity, Runnable onReady, View blurBg) {
		if (blurBg instanceof ImageView) {
			View decor = activity.getWindow().getDecorView();
			// With SCALE 8, a 1080×1920 window gives a 135×240 bitmap. The canvas is scaled by 1/8
			// so the whole window fits, and stretching it back with FIT_XY blurs it.
			int w = decor.getWidth() / SCALE;
			int h = decor.getHeight() / SCALE;
			// Before layout the size is 0 and no bitmap is made, but the view is still shown.
			// onReady still runs, as it does for a view that is not an ImageView.
			if (w > 0 && h > 0) {
				Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				canvas.scale(1f / SCALE, 1f / SCALE);
				decor.draw(canvas);
				canvas.drawColor(0x80000000);
				ImageView image = (ImageView) blurBg;
				image.setScaleType(ImageView.ScaleType.FIT_XY);
				image.setImageBitmap(bitmap);
			}
			blurBg.setVisibility(View.VISIBLE);
		}
		onReady.run();
	}
}
