/*
 * Result of committing orders, with one MessageList entry per order, each holding a success flag
 * and a message; the list starts empty rather than null.
 */
package com.solsarel.aj.response;

import java.util.ArrayList;
import java.util.List;

/**
 * 提交订单的返回，每个订单一条结果
 */
public class CommitOrderResponse {

	private List<MessageList> list = new ArrayList<MessageList>();

	public List<MessageList> getList() {
		return list;
	}

	public void setList(List<MessageList> list) {
		this.list = list;
	}

	/**
	 * One order's outcome: success is false and message is null until they are set.
	 */
	public static class MessageList {

		private boolean success;
		private String message;

		public boolean getSuccess() {
			return success;
		}

		public void setSuccess(boolean success) {
			this.success = success;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}
	}
}
