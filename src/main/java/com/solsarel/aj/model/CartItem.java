/*
 * Serializable holder for one cart line: goods id, name, type and image, per-item integral,
 * quantity, two totals, khdm, khmc, userid and an end flag. It has no logic; each getter returns
 * what its setter stored.
 */
package com.solsarel.aj.model;

import java.io.Serializable;

/**
 * 购物车商品
 */
public class CartItem implements Serializable {

	/**
	 * A fixed serialVersionUID keeps streams readable after compatible field changes, and fields
	 * added later read back as their defaults.
	 */
	private static final long serialVersionUID = 1L;
	private String goodsId;
	private String goodsName;
	private String goodsType;
	private String imageUrl;
	private int integral;
	private int qty;
	/**
	 * Neither integralTotal nor tolIntegral is derived here. With integral 50 and qty 3,
	 * integralTotal stays whatever was set, or 0 if never set.
	 */
	private int integralTotal;
	private String khdm;
	private String khmc;
	private String userid;
	private int tolIntegral;
	/**
	 * Defaults to false, and nothing in this class sets it.
	 */
	private boolean end;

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

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getIntegral() {
		return integral;
	}

	public void setIntegral(int integral) {
		this.integral = integral;
	}

	public int getQty() {
		return qty;
	}

	public void setQty(int qty) {
		this.qty = qty;
	}

	public int getIntegralTotal() {
		return integralTotal;
	}

	public void setIntegralTotal(int integralTotal) {
		this.integralTotal = integralTotal;
	}

	public String getKhdm() {
		return khdm;
	}

	public void setKhdm(String khdm) {
		this.khdm = khdm;
	}

	public String getKhmc() {
		return khmc;
	}

	public void setKhmc(String khmc) {
		this.khmc = khmc;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public int getTolIntegral() {
		return tolIntegral;
	}

	public void setTolIntegral(int tolIntegral) {
		this.tolIntegral = tolIntegral;
	}

	public boolean isEnd() {
		return end;
	}

	public void setEnd(boolean end) {
		this.end = end;
	}

}
