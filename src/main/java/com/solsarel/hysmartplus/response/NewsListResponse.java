/*
 * A response wrapper whose data object holds a nested list of news items. data itself starts null,
 * while its inner list starts empty.
 */
package com.solsarel.hysmartplus.response;

import com.solsarel.hysmartplus.model.NewsListModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动分页列表的返回，msg 为“成功”时 data 有效
 */
public class NewsListResponse {

	private String msg;
	private Data data;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	/**
	 * A nested object, so the item list sits one level down at data.list.
	 */
	public static class Data {

		private List<NewsListModel> list = new ArrayList<NewsListModel>();

		public List<NewsListModel> getList() {
			return list;
		}

		public void setList(List<NewsListModel> list) {
			this.list = list;
		}
	}
}
