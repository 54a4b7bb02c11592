/*
 * Builds an album folder as the album name inside the platform's shared public Pictures directory.
 */
package com.solsarel.aj.utils.photo;

import android.os.Environment;

import java.io.File;

/**
 * 相册目录：系统公共图片目录/相册名。
 */
public final class FroyoAlbumDirFactory extends AlbumStorageDirFactory {

	@Override
	public File getAlbumStorageDir(String albumName) {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName);
	}
}
