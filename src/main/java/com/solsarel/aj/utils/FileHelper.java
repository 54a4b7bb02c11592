/*
 * Turns file, content and document Uris into absolute paths. It matches the scheme, then the
 * document authority, and queries the data column where needed; null means no path was found.
 */
package com.solsarel.aj.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 把选图/选文件返回的 Uri 换成文件的绝对路径。
 */
public class FileHelper {

	/**
	 * 支持 file: 和没有 scheme 的路径、媒体库的 content: Uri、以及文档 Uri（外部存储、下载、媒体）。
	 * 解析不出时返回 null。
	 */
	public static String getFileAbsolutePath(Context context, Uri uri) {
		if (context == null || uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		// With no scheme or a file scheme, the Uri's path is already the file path.
		if (scheme == null || ContentResolver.SCHEME_FILE.equalsIgnoreCase(scheme)) {
			return uri.getPath();
		}
		// Checked before the content case because document Uris also use the content scheme.
		if (DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			String authority = uri.getAuthority();
			if ("com.android.externalstorage.documents".equals(authority)) {
				String[] split = docId.split(":", 2);
				// Only the primary volume is mapped: primary:DCIM/a.jpg gives the external storage
				// directory plus /DCIM/a.jpg, and other volumes return null.
				if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
			} else if ("com.android.providers.downloads.documents".equals(authority)) {
				// raw:/some/path carries the path after its four-character prefix.
				if (docId.startsWith("raw:")) {
					return docId.substring(4);
				}
				try {
					Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
							Long.parseLong(docId));
					return getDataColumn(context, contentUri, null, null);
				} catch (NumberFormatException e) {
					return null;
				}
			} else if ("com.android.providers.media.documents".equals(authority)) {
				String[] split = docId.split(":", 2);
				Uri contentUri = null;
				if ("image".equals(split[0])) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(split[0])) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(split[0])) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}
				// image:42 queries the images table for _ID 42; unknown types, or an id with
				// nothing after the colon, return null.
				if (contentUri != null && split.length > 1) {
					return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?",
							new String[]{split[1]});
				}
			}
			return null;
		}
		if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(scheme)) {
			return getDataColumn(context, uri, null, null);
		}
		return null;
	}

	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		String[] projection = {MediaStore.MediaColumns.DATA};
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
			// Reads the first row only. No row, a missing column or any query error gives null,
			// and the cursor is closed in every case.
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
