/*
 * Serializable bean describing one stored file: its name, content type, key, real path, size and
 * last-modified text, plus its own id and a separate mainId. The class only stores these values
 * and applies no checks to them.
 */
package com.solsarel.aj.model;

import java.io.Serializable;

public class Children implements Serializable {
	private static final long serialVersionUID = 1L;
	private String fileName;
	private String contentType;
	private String fileKey;
	private String fileRealPath;
	/**
	 * Held as an int, so the largest size it can hold is Integer.MAX_VALUE bytes, about 2 GB.
	 */
	private int fileSize;
	/**
	 * Both id and mainId are 0 until set, so an unset id cannot be told apart from a real id of 0.
	 */
	private int id;
	private int mainId;
	/**
	 * Kept as plain text, so no date format is parsed or enforced here.
	 */
	private String lastModified;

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

	public void setLastModified(String lastModified) {
		this.lastModified = lastModified;
	}

	public String getLastModified() {
		return lastModified;
	}

}
