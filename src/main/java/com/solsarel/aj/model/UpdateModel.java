/*
 * Serializable result that pairs a needUpdate flag with a path string. needUpdate is false and
 * path is null until they are set.
 */
package com.solsarel.aj.model;

import java.io.Serializable;

public class UpdateModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private boolean needUpdate;
	private String path;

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
