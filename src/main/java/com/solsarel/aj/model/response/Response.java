/*
 * Generic envelope holding a Header and a data payload of type T, with plain accessors on both.
 */
package com.solsarel.aj.model.response;

/**
 * ERP 接口的返回：{"header":{"succflag":1,"errorMsg":""},"data":...}
 * succflag 为 1 表示成功，data 按各接口不同由调用方再转换
 */
public class Response<T> {

	private Header header;
	private T data;

	public Header getHeader() {
		return header;
	}

	public void setHeader(Header header) {
		this.header = header;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	public static class Header {

		/**
		 * An int that reads 0 when never set, which is not the success value, so a missing flag
		 * counts as failure.
		 */
		private int succflag;
		private String errorMsg;

		public int getSuccflag() {
			return succflag;
		}

		public void setSuccflag(int succflag) {
			this.succflag = succflag;
		}

		public String getErrorMsg() {
			return errorMsg;
		}

		public void setErrorMsg(String errorMsg) {
			this.errorMsg = errorMsg;
		}
	}
}
