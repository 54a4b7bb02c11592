/*
 * Exchange order header with code, status, creation time, khmc and total integral, plus its detail
 * lines and a UserIntegral.
 */
package com.solsarel.aj.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 兑换订单
 */
public class OrderList {

	private String code;
	private String status;
	private String createtime;
	private String khmc;
	/**
	 * Kept separate from the lines; nothing here sums the detail totals into it.
	 */
	private int integralTotal;
	/**
	 * Starts as an empty list, so getDetail returns non-null unless setDetail is given null. The
	 * getter returns the list itself, not a copy.
	 */
	private List<OrderDetail> detail = new ArrayList<OrderDetail>();
	private UserIntegral userIntegral;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getKhmc() {
		return khmc;
	}

	public void setKhmc(String khmc) {
		this.khmc = khmc;
	}

	public int getIntegralTotal() {
		return integralTotal;
	}

	public void setIntegralTotal(int integralTotal) {
		this.integralTotal = integralTotal;
	}

	public List<OrderDetail> getDetail() {
		return detail;
	}

	public void setDetail(List<OrderDetail> detail) {
		this.detail = detail;
	}

	public UserIntegral getUserIntegral() {
		return userIntegral;
	}

	public void setUserIntegral(UserIntegral userIntegral) {
		this.userIntegral = userIntegral;
	}

}
