/*
 * A plain bean for one goods line of an order. It holds the order number it belongs to plus the
 * name, total, price, rebate and recommender name, all as strings.
 */
package com.solsarel.hysmartplus.entity;

/**
 * 订单明细
 */
public class OrderDetails {

	private String orderSN;
	private String goodsName;
	private String total;
	private String price;
	private String rebatePrice;
	private String recommendName;

	public String getOrderSN() {
		return orderSN;
	}

	public void setOrderSN(String orderSN) {
		this.orderSN = orderSN;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getRebatePrice() {
		return rebatePrice;
	}

	public void setRebatePrice(String rebatePrice) {
		this.rebatePrice = rebatePrice;
	}

	public String getRecommendName() {
		return recommendName;
	}

	public void setRecommendName(String recommendName) {
		this.recommendName = recommendName;
	}

}
