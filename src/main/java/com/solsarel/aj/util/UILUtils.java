/*
 * Displays a URL's image in an ImageView through the Universal-Image-Loader singleton, with memory
 * and disk caching.
 */
package com.solsarel.aj.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 用 Universal-Image-Loader 加载网络图片到 ImageView（第一次使用时初始化加载器）。
 */
public class UILUtils {
	private static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();

	public static void displayImage(Context context, String url, ImageView imageView) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Initialised once with the application context, so the loader does not keep the calling
		// activity alive.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
		imageLoader.displayImage(url, imageView, OPTIONS);
	}
}
