/*
 * A response wrapper pairing a message string with a list of carousel items. data is not
 * initialised, so it stays null until set.
 */
package com.solsarel.hysmartplus.model;

import java.util.List;

/**
 * 首页轮播图返回，msg 为“成功”时 data 有效
 */
public class HomeScrollDetail {

	private String msg;
	private List<HomeImgDetail> data;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public List<HomeImgDetail> getData() {
		return data;
	}

	public void setData(List<HomeImgDetail> data) {
		this.data = data;
	}

}
