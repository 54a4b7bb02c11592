/*
 * Serializable product feedback form holding seven strings, each set and read through plain
 * accessors with no validation or trimming.
 */
package com.solsarel.hysmartplus.model;

import java.io.Serializable;

/**
 * 产品问题反馈实体
 */
public class QFeedbackModel implements Serializable {

	/**
	 * 初始版本号，主要用于序列化和反序列化作用
	 */
	private static final long serialVersionUID = 1L;

	private String cpdm;// 产品代码

	private String cpxh;// 产品型号

	private String htdh;// 合同代号

	private String xss;// 销售商

	/**
	 * Kept as a String, so a caller that needs a number must parse it; non-numeric text is stored
	 * unchanged.
	 */
	private String bls;// 不良数

	private String blfk;// 不良反馈

	private String fknr;// 反馈内容

	public String getCpdm() {
		return cpdm;
	}

	public void setCpdm(String cpdm) {
		this.cpdm = cpdm;
	}

	public String getCpxh() {
		return cpxh;
	}

	public void setCpxh(String cpxh) {
		this.cpxh = cpxh;
	}

	public String getHtdh() {
		return htdh;
	}

	public void setHtdh(String htdh) {
		this.htdh = htdh;
	}

	public String getXss() {
		return xss;
	}

	public void setXss(String xss) {
		this.xss = xss;
	}

	public String getBls() {
		return bls;
	}

	public void setBls(String bls) {
		this.bls = bls;
	}

	public String getBlfk() {
		return blfk;
	}

	public void setBlfk(String blfk) {
		this.blfk = blfk;
	}

	public String getFknr() {
		return fknr;
	}

	public void setFknr(String fknr) {
		this.fknr = fknr;
	}

}
