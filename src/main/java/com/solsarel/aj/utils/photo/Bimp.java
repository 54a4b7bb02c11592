/*
 * Holds one static, mutable list of selected image items that any code can read or change.
 */
package com.solsarel.aj.utils.photo;

import com.solsarel.aj.model.ImageItemModel;

import java.util.ArrayList;

/**
 * 各页面共用的已选图片列表（相册、预览、拍照和上传都读写它）。
 */
public class Bimp {
	public static ArrayList<ImageItemModel> tempSelectBitmap = new ArrayList<ImageItemModel>();
}
