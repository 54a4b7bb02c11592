/*
 * Serializable update check result: a boolean flag and a path string.
 */
package com.solsarel.hysmartplus.model;

import java.io.Serializable;

/**
 * 客户端更新实体类
 */
public class UpdateModel implements Serializable {
	
	
	/**
	 * 初始版本号，主要用于序列化和反序列化作用
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * 是否需要更新
	 */
	private boolean needUpdate;
	
	/**
	 * 更新文件路径
	 */
	private String path;

	/**
	 * Uses the isX form for a boolean getter; it reads false until setNeedUpdate(true) is called,
	 * and path stays null until set.
	 */
	public boolean isNeedUpdate() {
		return needUpdate;
	}

	public void setNeedUpdate(boolean needUpdate) {
		this.needUpdate = needUpdate;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

}
