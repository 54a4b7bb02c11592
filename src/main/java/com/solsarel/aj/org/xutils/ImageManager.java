/*
 * Contract for loading images by URL. The bind overloads show the result in an ImageView, with
 * optional ImageOptions and a Drawable callback. loadDrawable and loadFile fetch without a view
 * and return a Cancelable, and loadFile reports a File through a CacheCallback. clearMemCache and
 * clearCacheFiles clear the memory cache and the cached files.
 */
package com.solsarel.aj.org.xutils;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.solsarel.aj.org.xutils.common.Callback;
import com.solsarel.aj.org.xutils.image.ImageOptions;

import java.io.File;

public interface ImageManager {

    void bind(ImageView view, String url);

    void bind(ImageView view, String url, ImageOptions options);

    void bind(ImageView view, String url, Callback.CommonCallback<Drawable> callback);

    void bind(ImageView view, String url, ImageOptions options, Callback.CommonCallback<Drawable> callback);

    Callback.Cancelable loadDrawable(String url, ImageOptions options, Callback.CommonCallback<Drawable> callback);

    Callback.Cancelable loadFile(String url, ImageOptions options, Callback.CacheCallback<File> callback);

    void clearMemCache();

    void clearCacheFiles();
}
