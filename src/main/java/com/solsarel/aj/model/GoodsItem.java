/*
 * Serializable goods record for the store list, with id, name, type, integral, quantity, image
 * addresses, explains and a begin and an end date, all held as strings.
 */
package com.solsarel.aj.model;

import java.io.Serializable;

/**
 * 商城商品；integral、qty 为字符串，imageUrl 为以“;”分隔的多张图片地址
 */
public class GoodsItem implements Serializable {

	private static final long serialVersionUID = 1L;
	private String goodsId;
	private String goodsName;
	private String goodsType;
	/**
	 * Because integral and qty are strings, callers must parse them, and a blank or non-numeric
	 * value fails in the caller rather than here.
	 */
	private String integral;
	private String qty;
	/**
	 * Null when never set, so callers splitting it must check that first.
	 */
	private String imageUrl;
	private String explains;
	/**
	 * Dates are kept as text in whatever format was stored; nothing here parses or compares them.
	 */
	private String beginDate;
	private String endDate;

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getGoodsType() {
		return goodsType;
	}

	public void setGoodsType(String goodsType) {
		this.goodsType = goodsType;
	}

	public String getIntegral() {
		return integral;
	}

	public void setIntegral(String integral) {
		this.integral = integral;
	}

	public String getQty() {
		return qty;
	}

	public void setQty(String qty) {
		this.qty = qty;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getExplains() {
		return explains;
	}

	public void setExplains(String explains) {
		this.explains = explains;
	}

	public String getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(String beginDate) {
		this.beginDate = beginDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

}
