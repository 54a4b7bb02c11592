/*
 * Asks the media scanner to index one file. scanFile stores the path and MIME type and connects,
 * the connected callback starts the scan, and completion disconnects.
 */
package com.solsarel.aj.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

/**
 * 让媒体库收录新拍的照片，使它出现在相册里。
 */
public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
	private final MediaScannerConnection mConnection;
	private String mPath;
	private String mMimeType;

	public MediaScanner(Context context) {
		mConnection = new MediaScannerConnection(context, this);
	}

	/**
	 * 连接媒体扫描服务，连上后扫描这个文件，扫描完断开。
	 */
	public void scanFile(File file, String mimeType) {
		// Stored because the scan only starts in onMediaScannerConnected; calling again before
		// that replaces the pending file.
		mPath = file.getAbsolutePath();
		mMimeType = mimeType;
		mConnection.connect();
	}

	@Override
	public void onMediaScannerConnected() {
		mConnection.scanFile(mPath, mMimeType);
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		mConnection.disconnect();
	}
}
