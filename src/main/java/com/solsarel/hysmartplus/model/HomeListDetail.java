/*
 * A serializable home list item holding a title, creation date and image path, the three values
 * the detail screen reads from the "newModle" extra.
 */
package com.solsarel.hysmartplus.model;

import java.io.Serializable;

/**
 * 首页活动列表项
 */
public class HomeListDetail implements Serializable {

	/**
	 * A fixed value, so serialization does not rely on a computed version id.
	 */
	private static final long serialVersionUID = 1L;
	private String title;
	private String createDate;
	private String fileRealPath;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getFileRealPath() {
		return fileRealPath;
	}

	public void setFileRealPath(String fileRealPath) {
		this.fileRealPath = fileRealPath;
	}

}
