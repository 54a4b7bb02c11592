// Stand-in for the ABase framework (com.ccw.abase): ABitmap, which shows an image URL in an
// ImageView; Universal-Image-Loader does the loading and caching.
package com.ccw.abase.core;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ABitmap {

    private int loadingImage;
    private int failImage;

    public void configDefaultImage(int loadingImage, int failImage) {
        this.loadingImage = loadingImage;
        this.failImage = failImage;
    }

    public void display(ImageView imageView, String url) {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(imageView.getContext().getApplicationContext()));
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(loadingImage)
                .showImageOnFail(failImage)
                .showImageForEmptyUri(failImage)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        loader.displayImage(url, imageView, options);
    }
}
