/*
 * Helps with profile images and raw files on external storage. It builds a timestamped file name
 * and a square crop Intent, and it reads or writes a whole file in the external storage root as a
 * string. The storage methods first check that storage is mounted and show a long toast if it is
 * not.
 */
package com.solsarel.aj.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoTools {
	public static String getPhotoFileName() {  
		Date date = new Date(System.currentTimeMillis());  
		// IMG is quoted as literal text, so a photo taken at 14:05:09 gets a name of the form
		// IMG_<yyyyMMdd>_140509.png.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");  
		return dateFormat.format(date) + ".png";  
	}
	
	/** 
	 * 裁剪 
	 *  
	 * @param uri 
	 *            裁剪前的Uri,裁剪结果也写入此Uri 
	 * @return 裁剪用的Intent 
	 */  
	public static Intent cropImageUri(String action, Uri uri) {
		 // The extras ask the cropper for a 1:1 crop scaled to 100x100 px. The result is written
		 // back to the same uri as JPEG rather than returned in the result Intent.
		 Intent intent = new Intent(action); 
        intent.setDataAndType(uri, "image/*"); 
        intent.putExtra("crop", "true"); 
        intent.putExtra("aspectX", 1); 
        intent.putExtra("aspectY", 1); 
        intent.putExtra("outputX", 100); 
        intent.putExtra("outputY", 100); 
        intent.putExtra("scale", true); 
        intent.putExtra("output", uri); 
        intent.putExtra("return-data", false); 
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString()); 
        intent.putExtra("noFaceDetection", true); 
		return intent;
	}
	
	/**从sd卡里读取文件内容
	 * @param fileName 文件名称
	 * @return 已读取的文件内容
	 */
	public static String getFileFromSdcard(Context c, String fileName) {
		byte[] data = new byte[1024];
		FileInputStream in = null;
		
		/* 定义一个字节输出流对象,用来接收文件数据,由于不知道文件的总大小,所以这里使用了字节数组流  */
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// The path is relative to the external storage root, so fileName a/b.txt resolves to
		// <root>/a/b.txt.
		File file = new File(Environment.getExternalStorageDirectory(), fileName); 
		
		// If storage is unmounted or the file cannot be opened, the buffer stays empty and "" is
		// returned. The bytes are decoded with the platform default charset.
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			try {
				in = new FileInputStream(file);
				int b = 0;
				// Copies in 1024-byte chunks and writes only the b bytes actually read.
				while((b = in.read(data)) != -1){
					bos.write(data, 0, b);
				}
			}catch (FileNotFoundException e) {
				e.printStackTrace();
			}catch (IOException e) {
				e.printStackTrace();
			}finally{
				if(in != null){
					try {
						in.close();
					}catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}else{
			Toast.makeText(c, "没有sd卡", Toast.LENGTH_LONG).show();
		}
		
		/* 得到文件内容的字符串 */
		return new String(bos.toByteArray());
	}
	
	/**将一个字符串保存到一个文件里
	 * @param c
	 * @param fileName 文件名称
	 * @param data 写入的文件内容
	 */
	public static boolean saveToSdcard(Context c, String fileName, String data) {
		boolean res = false;
		FileOutputStream out = null;
		
		File file = new File(Environment.getExternalStorageDirectory(), fileName); 
		
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			try {
				out = new FileOutputStream(file);
				// getBytes uses the platform default charset, matching getFileFromSdcard.
				// FileOutputStream replaces any existing content.
				out.write(data.getBytes());
				
				// Set only after the write succeeds, so any exception leaves the result false.
				res = true;
			}catch (FileNotFoundException e) {
				e.printStackTrace();
			}catch (IOException e) {
				e.printStackTrace();
			}finally{
				if(out != null){
					try {
						out.close();
					}catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}else{
			Toast.makeText(c, "没有sd卡", Toast.LENGTH_LONG).show();
		}
		
		return res;
	}
}
