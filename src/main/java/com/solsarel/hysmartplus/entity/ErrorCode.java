/*
 * Holds error entries, each a code string and its text, in a list that starts empty and can be
 * read, replaced or appended to.
 */
package com.solsarel.hysmartplus.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 错误码表（assets/errorcode.xml）
 */
public class ErrorCode {

	/**
	 * Starts empty so a parser can add entries through getError without setting a list first.
	 */
	private List<Error> error = new ArrayList<Error>();

	public List<Error> getError() {
		return error;
	}

	public void setError(List<Error> error) {
		this.error = error;
	}

	public static class Error {

		private String code;
		private String text;

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}
	}
}
