/*
 * Serializable pair of a long uid and a phone string; uid is 0 until set.
 */
package com.solsarel.aj.model;

import java.io.Serializable;

/**
 * 用户基本信息（登录/注册返回的 userbase）
 */
public class UserBase implements Serializable {

	private static final long serialVersionUID = 1L;
	private long uid;
	private String phone;

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

}
