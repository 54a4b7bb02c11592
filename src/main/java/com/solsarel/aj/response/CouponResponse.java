/*
 * Serializable response pairing a user id with a list of CouponInfo entries; the list starts as an
 * empty ArrayList, so getList returns a non-null list unless setList was given null.
 */
package com.solsarel.aj.response;

import com.solsarel.aj.model.CouponInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CouponResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<CouponInfo> list = new ArrayList<CouponInfo>();
	private String userid;

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUserid() {
		return userid;
	}

	public void setList(List<CouponInfo> list) {
		this.list = list;
	}

	public List<CouponInfo> getList() {
		return list;
	}

}
