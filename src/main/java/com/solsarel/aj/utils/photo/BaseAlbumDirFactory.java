/*
 * Builds an album folder as the album name inside a Pictures folder placed directly under the
 * external storage root.
 */
package com.solsarel.aj.utils.photo;

import android.os.Environment;

import java.io.File;

/**
 * 相册目录（不用公共目录接口的写法）：外部存储根目录/Pictures/相册名。
 */
public final class BaseAlbumDirFactory extends AlbumStorageDirFactory {

	@Override
	public File getAlbumStorageDir(String albumName) {
		return new File(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES), albumName);
	}
}
