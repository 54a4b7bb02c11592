/*
 * Public-field group of ImageItemModel entries under a bucket name.
 */
package com.solsarel.aj.model;

import java.util.List;

public class ImageBucketModel {
	public String bucketName;
    /**
     * Set on its own, with no link to the size of imageList.
     */
    public int count = 0;
    public List<ImageItemModel> imageList;
}
