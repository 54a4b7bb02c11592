/*
 * Serializable work-site record: an int id, address, user name and telephone, comment, the string
 * fields sysj, bysj, ksyl, jsyl, yj, jg, gcType, syfs, status and validate, and a list of
 * Children. Accessors only store and return values, with no parsing or checks.
 */
package com.solsarel.aj.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 工地试压记录（列表项），children 为现场照片
 */
public class WorkSiteDetail implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * This id is an int, while the save response reports its id as a long. Putting that id here
	 * needs a narrowing cast, and a value above Integer.MAX_VALUE would wrap.
	 */
	private int id;
	private String address;
	private String userName;
	private String userTel;
	private String comment;
	/**
	 * Every field from here to validate is a String, stored exactly as set; none is parsed or
	 * checked here.
	 */
	private String sysj;
	private String bysj;
	private String ksyl;
	private String jsyl;
	private String yj;
	private String jg;
	private String gcType;
	private String syfs;
	private String status;
	private String validate;
	/**
	 * Starts empty, so getChildren is non-null until setChildren(null) is called. The getter hands
	 * back the live list, so adding to it changes this record.
	 */
	private List<Children> children = new ArrayList<Children>();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserTel() {
		return userTel;
	}

	public void setUserTel(String userTel) {
		this.userTel = userTel;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getSysj() {
		return sysj;
	}

	public void setSysj(String sysj) {
		this.sysj = sysj;
	}

	public String getBysj() {
		return bysj;
	}

	public void setBysj(String bysj) {
		this.bysj = bysj;
	}

	public String getKsyl() {
		return ksyl;
	}

	public void setKsyl(String ksyl) {
		this.ksyl = ksyl;
	}

	public String getJsyl() {
		return jsyl;
	}

	public void setJsyl(String jsyl) {
		this.jsyl = jsyl;
	}

	public String getYj() {
		return yj;
	}

	public void setYj(String yj) {
		this.yj = yj;
	}

	public String getJg() {
		return jg;
	}

	public void setJg(String jg) {
		this.jg = jg;
	}

	public String getGcType() {
		return gcType;
	}

	public void setGcType(String gcType) {
		this.gcType = gcType;
	}

	public String getSyfs() {
		return syfs;
	}

	public void setSyfs(String syfs) {
		this.syfs = syfs;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getValidate() {
		return validate;
	}

	public void setValidate(String validate) {
		this.validate = validate;
	}

	public List<Children> getChildren() {
		return children;
	}

	public void setChildren(List<Children> children) {
		this.children = children;
	}

}
