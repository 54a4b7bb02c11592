/*
 * Groups the media store's images into albums keyed by bucket id and caches the result in one
 * shared instance. init must be called with a context before getImagesBucketList. That method
 * builds the list on first use or when refresh is true, and otherwise returns the cached one.
 */
package com.solsarel.aj.utils.photo;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.solsarel.aj.model.ImageBucketModel;
import com.solsarel.aj.model.ImageItemModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * 读取系统媒体库中的图片，按相册（bucket）分组。
 */
public class AlbumHelper {
	private static AlbumHelper instance;
	private ContentResolver contentResolver;
	private List<ImageBucketModel> bucketList = new ArrayList<ImageBucketModel>();
	private boolean hasBuilt = false;

	private AlbumHelper() {
	}

	public static synchronized AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		if (contentResolver == null) {
			// Only the first context's resolver is kept; later calls are ignored.
			contentResolver = context.getContentResolver();
		}
	}

	/**
	 * @param refresh true 时重新读取媒体库，否则用上次读到的结果
	 */
	public List<ImageBucketModel> getImagesBucketList(boolean refresh) {
		if (refresh || !hasBuilt) {
			buildImagesBucketList();
		}
		return bucketList;
	}

	private void buildImagesBucketList() {
		LinkedHashMap<String, ImageBucketModel> buckets = new LinkedHashMap<String, ImageBucketModel>();
		String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED};
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		// Sorted newest first, so each album lists its images newest first, and albums come in the
		// order of their newest image, which the LinkedHashMap preserves.
		Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String path = cursor.getString(0);
					// Rows without a file path are skipped.
					if (path == null) {
						continue;
					}
					String bucketId = cursor.getString(1);
					ImageBucketModel bucket = buckets.get(bucketId);
					if (bucket == null) {
						bucket = new ImageBucketModel();
						bucket.bucketName = cursor.getString(2);
						bucket.imageList = new ArrayList<ImageItemModel>();
						buckets.put(bucketId, bucket);
					}
					ImageItemModel item = new ImageItemModel();
					item.setImagePath(path);
					// DATE_ADDED is in seconds, so it is multiplied by 1000 for Date and then
					// formatted as year-month-day.
					item.setTime(format.format(new Date(cursor.getLong(3) * 1000L)));
					bucket.imageList.add(item);
					// The count is kept equal to the list size after every add.
					bucket.count = bucket.imageList.size();
				}
			} finally {
				cursor.close();
			}
		}
		// A fresh list is made on each build, so a list returned earlier is not changed by a
		// refresh.
		bucketList = new ArrayList<ImageBucketModel>(buckets.values());
		hasBuilt = true;
	}
}
