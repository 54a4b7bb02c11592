/*
 * Public-field image group: a name, an ImageItemModel list and a count.
 */
package com.solsarel.hysmartplus.model;

import java.util.List;

/**
 * 媒体库-->图片选择页-->-->图片分组
 */
public class ImageBucketModel {

	public int count = 0;

	public String bucketName;

	public List<ImageItemModel> imageList;

}
