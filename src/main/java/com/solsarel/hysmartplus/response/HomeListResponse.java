/*
 * A response wrapper with a message and a list of home list items. data is not initialised, so it
 * stays null until set.
 */
package com.solsarel.hysmartplus.response;

import com.solsarel.hysmartplus.model.HomeListDetail;
import java.util.List;

/**
 * 首页活动列表返回，msg 为“成功”时 data 有效
 */
public class HomeListResponse {

	private String msg;
	private List<HomeListDetail> data;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public List<HomeListDetail> getData() {
		return data;
	}

	public void setData(List<HomeListDetail> data) {
		this.data = data;
	}

}
