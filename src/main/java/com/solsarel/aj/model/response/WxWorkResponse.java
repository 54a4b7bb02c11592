/*
 * Envelope for a save or delete reply: a msg string and a Data carrying one long id, which is 0
 * when never set.
 */
package com.solsarel.aj.model.response;

/**
 * 工地记录保存/删除的返回：{"msg":"成功","data":{"id":n}}
 */
public class WxWorkResponse {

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

	public static class Data {

		private long id;

		public long getId() {
			return id;
		}

		public void setId(long id) {
			this.id = id;
		}
	}
}
