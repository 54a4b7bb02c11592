/*
 * Serializable record of a stored file: name, content type, key, real path, size, id, mainId and
 * lastModified. Each field is set and read through a plain accessor with no checks.
 */
package com.solsarel.hysmartplus.model;

import java.io.Serializable;

public class Children implements Serializable{

	private static final long serialVersionUID = 1L;
	private String fileName;
	private String contentType;
	private String fileKey;
	private String fileRealPath;
	/**
	 * An int, so sizes above Integer.MAX_VALUE, about 2 GB, cannot be held; this and the other
	 * numeric fields read 0 until set.
	 */
	private int fileSize;
	private int id;
	private int mainId;
	/**
	 * A long, wide enough to hold millisecond timestamps without overflow.
	 */
	private long lastModified;
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getFileName() {
		return fileName;
	}
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	public String getContentType() {
		return contentType;
	}
	public void setFileKey(String fileKey) {
		this.fileKey = fileKey;
	}
	public String getFileKey() {
		return fileKey;
	}
	public void setFileRealPath(String fileRealPath) {
		this.fileRealPath = fileRealPath;
	}
	public String getFileRealPath() {
		return fileRealPath;
	}
	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}
	public int getFileSize() {
		return fileSize;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getId() {
		return id;
	}
	public void setMainId(int mainId) {
		this.mainId = mainId;
	}
	public int getMainId() {
		return mainId;
	}
	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}
	public long getLastModified() {
		return lastModified;
	}
	
}
