/*
 * One goods line of an order: code, name and image address, integral, quantity and total as ints,
 * and the start and end flags. Unlike the cart and goods models, it is not Serializable.
 */
package com.solsarel.aj.model;

/**
 * 订单中的一件商品；start/end 标记它是订单的第一行/最后一行
 */
public class OrderDetail {

	private String code;
	private String goodsName;
	private String imageUrl;
	private int integral;
	private int qty;
	/**
	 * Stored as given, not computed from integral times qty. With integral 20 and qty 2 it stays 0
	 * until set.
	 */
	private int integralTotal;
	/**
	 * Both flags default to false, so a line marks neither edge until a caller sets them.
	 */
	private boolean start;
	private boolean end;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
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

	public boolean isStart() {
		return start;
	}

	public void setStart(boolean start) {
		this.start = start;
	}

	public boolean isEnd() {
		return end;
	}

	public void setEnd(boolean end) {
		this.end = end;
	}

}
