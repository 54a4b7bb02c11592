/*
 * Serializable record of one points entry: integral, createDate, two explanation strings, a type
 * name and a khmc. All six are kept as strings and passed through plain accessors.
 */
package com.solsarel.hysmartplus.model;

import java.io.Serializable;

public class ConvertModel implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Kept as a String rather than a number, so callers must parse it before any arithmetic; an
	 * unset value reads as null, not 0.
	 */
	private String integral;

	private String createDate;

	private String fzjlExplains;

	private String jfgzExplains;

	private String typename;

	private String khmc;

	public String getIntegral() {
		return integral;
	}

	public void setIntegral(String integral) {
		this.integral = integral;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getFzjlExplains() {
		return fzjlExplains;
	}

	public void setFzjlExplains(String fzjlExplains) {
		this.fzjlExplains = fzjlExplains;
	}

	public String getJfgzExplains() {
		return jfgzExplains;
	}

	public void setJfgzExplains(String jfgzExplains) {
		this.jfgzExplains = jfgzExplains;
	}

	public String getTypename() {
		return typename;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}

	public String getKhmc() {
		return khmc;
	}

	public void setKhmc(String khmc) {
		this.khmc = khmc;
	}

}
