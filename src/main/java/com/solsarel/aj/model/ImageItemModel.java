/*
 * Picked image held by its path, with a lazily decoded, downscaled bitmap, a date string and a
 * header id. equals and hashCode both use only the path, so they agree, and two items with the
 * same path match in lists and sets.
 */
package com.solsarel.aj.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 相册/拍照选中的一张图片：路径、缩略图、日期（分组用）和所在分组的头部id。
 * 两张图片路径相同即视为同一张（Bimp.tempSelectBitmap 的 contains/remove 依此判断）。
 */
public class ImageItemModel {
	/** 图片最长边的解码上限（像素） */
	private static final int MAX_SIDE = 1024;

	private String imagePath;
	private Bitmap bitmap;
	/** 日期，格式 yyyy-MM-dd，可按字符串排序 */
	private String time;
	private int headerId;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	/**
	 * 没有设置过图片时，按路径解码一张缩小后的图片。
	 */
	public Bitmap getBitmap() {
		if (bitmap == null && imagePath != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the image size into options, without allocating pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, options);
			int sample = 1;
			// Doubles the sample until both sides fit: a 4000x3000 image needs 4, giving about
			// 1000x750.
			while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			// A null result leaves bitmap null, so the next call tries to decode again; a
			// successful decode is cached.
			bitmap = BitmapFactory.decodeFile(imagePath, options);
		}
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getHeaderId() {
		return headerId;
	}

	public void setHeaderId(int headerId) {
		this.headerId = headerId;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ImageItemModel)) {
			return false;
		}
		String other = ((ImageItemModel) o).imagePath;
		return imagePath == null ? other == null : imagePath.equals(other);
	}

	@Override
	public int hashCode() {
		return imagePath == null ? 0 : imagePath.hashCode();
	}
}
