/*
 * Serializable bean for one FAQ entry: a numeric faq_id, a type name, and the question, reason and
 * solution texts. Each value is read and written through a getter and setter pair with no checks.
 */
package com.solsarel.aj.model;

import java.io.Serializable;

public class ProblemModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The accessor names copy the underscored field names, for example getFaq_id, so renaming a
	 * field also changes the accessors that callers use. faq_id is a long that stays 0 until set.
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
