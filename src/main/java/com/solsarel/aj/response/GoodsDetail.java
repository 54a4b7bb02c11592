/*
 * Serializable wrapper around a single GoodsItem, exposed through one getter and setter; goods
 * stays null until set.
 */
package com.solsarel.aj.response;

import com.solsarel.aj.model.GoodsItem;

import java.io.Serializable;

/**
 * 商品详情实体
 */
public class GoodsDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	private GoodsItem goods;

	public GoodsItem getGoods() {
		return goods;
	}

	public void setGoods(GoodsItem goods) {
		this.goods = goods;
	}

}
