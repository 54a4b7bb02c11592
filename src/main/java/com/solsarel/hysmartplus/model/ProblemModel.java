/*
 * Serializable FAQ entry holding a numeric id, a type name, a question, a reason and a solution,
 * each exposed through plain getters and setters.
 */
package com.solsarel.hysmartplus.model;

import java.io.Serializable;

/**
 * 常见问题实体
 */
public class ProblemModel implements Serializable {

	/**
	 * 初始版本号 主要用于序列化和反序列化作用
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * A long that reads 0 until set, while the string fields read null; the snake_case names carry
	 * into the accessor names, such as getFaq_id.
	 */
	private long faq_id;

	private String type_name;

	private String faq_question;

	private String faq_reason;

	private String faq_solution;

	public long getFaq_id() {
		return faq_id;
	}

	public void setFaq_id(long faq_id) {
		this.faq_id = faq_id;
	}

	public String getType_name() {
		return type_name;
	}

	public void setType_name(String type_name) {
		this.type_name = type_name;
	}

	public String getFaq_question() {
		return faq_question;
	}

	public void setFaq_question(String faq_question) {
		this.faq_question = faq_question;
	}

	public String getFaq_reason() {
		return faq_reason;
	}

	public void setFaq_reason(String faq_reason) {
		this.faq_reason = faq_reason;
	}

	public String getFaq_solution() {
		return faq_solution;
	}

	public void setFaq_solution(String faq_solution) {
		this.faq_solution = faq_solution;
	}

}
