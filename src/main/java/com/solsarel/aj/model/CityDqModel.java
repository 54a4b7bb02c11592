/*
 * Serializable node of the province, city and district list, holding an id, a full name and the
 * cidx bounds.
 */
package com.solsarel.aj.model;

import java.io.Serializable;

/**
 * 省/市/区条目；cidx 为下一级的起止下标，末级为 null
 */
public class CityDqModel implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String fullname;
	private int[] cidx;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	/**
	 * Returns the stored array itself, so changes made to it show up in this object.
	 */
	public int[] getCidx() {
		return cidx;
	}

	public void setCidx(int[] cidx) {
		this.cidx = cidx;
	}

}
