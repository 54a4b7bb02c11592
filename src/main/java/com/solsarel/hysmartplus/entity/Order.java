/*
 * A serializable bean of order values, all stored as strings: the number, state, contact, phone,
 * goods and order prices, points and their state, rebate, return state, and creation and finish
 * times.
 */
package com.solsarel.hysmartplus.entity;

import java.io.Serializable;

/**
 * 提现订单
 */
public class Order implements Serializable {

	/**
	 * A fixed value, so serialization does not rely on a computed version id.
	 */
	private static final long serialVersionUID = 1L;
	private String orderSN;
	private String state;
	private String linkman;
	private String tel;
	private String goodsPrice;
	/**
	 * Prices and points are strings, so they are shown as received and this class does no
	 * arithmetic on them.
	 */
	private String orderPrice;
	private String points;
	private String pointsState;
	private String rebate;
	private String backState;
	/**
	 * Times are kept as plain text, not parsed into dates, so their format is whatever the setter
	 * was given.
	 */
	private String createTime;
	private String finishTime;

	/**
	 * The order number that detail lines refer to by the same name.
	 */
	public String getOrderSN() {
		return orderSN;
	}

	public void setOrderSN(String orderSN) {
		this.orderSN = orderSN;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getLinkman() {
		return linkman;
	}

	public void setLinkman(String linkman) {
		this.linkman = linkman;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getGoodsPrice() {
		return goodsPrice;
	}

	public void setGoodsPrice(String goodsPrice) {
		this.goodsPrice = goodsPrice;
	}

	public String getOrderPrice() {
		return orderPrice;
	}

	public void setOrderPrice(String orderPrice) {
		this.orderPrice = orderPrice;
	}

	public String getPoints() {
		return points;
	}

	public void setPoints(String points) {
		this.points = points;
	}

	public String getPointsState() {
		return pointsState;
	}

	public void setPointsState(String pointsState) {
		this.pointsState = pointsState;
	}

	public String getRebate() {
		return rebate;
	}

	public void setRebate(String rebate) {
		this.rebate = rebate;
	}

	public String getBackState() {
		return backState;
	}

	public void setBackState(String backState) {
		this.backState = backState;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(String finishTime) {
		this.finishTime = finishTime;
	}

}
