/*
 * Envelope for a paged list: a msg string and a Data holding the WorkSiteDetail list and the page
 * count.
 */
package com.solsarel.aj.model.response;

import com.solsarel.aj.model.WorkSiteDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * 工地记录分页列表的返回：{"msg":"成功","data":{"list":[...],"pages":n}}
 */
public class WXResponse {

	private String msg;
	/**
	 * Null until setData is called, unlike the list inside Data, which starts non-null.
	 */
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

	public static class Data {

		/**
		 * Starts empty, so getList is non-null unless setList is given null.
		 */
		private List<WorkSiteDetail> list = new ArrayList<WorkSiteDetail>();
		/**
		 * 0 when never set.
		 */
		private int pages;

		public List<WorkSiteDetail> getList() {
			return list;
		}

		public void setList(List<WorkSiteDetail> list) {
			this.list = list;
		}

		public int getPages() {
			return pages;
		}

		public void setPages(int pages) {
			this.pages = pages;
		}
	}
}
