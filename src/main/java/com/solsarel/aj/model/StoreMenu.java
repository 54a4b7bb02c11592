/*
 * Serializable store entry pairing a storeId with its goods list.
 */
package com.solsarel.aj.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 商城店铺及其商品
 */
public class StoreMenu implements Serializable {

	private static final long serialVersionUID = 1L;
	private String storeId;
	/**
	 * Starts empty, so getGoodsItem is non-null until setGoodsItem(null) is called. The getter
	 * returns the live list, not a copy.
	 */
	private List<GoodsItem> goodsItem = new ArrayList<GoodsItem>();

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public List<GoodsItem> getGoodsItem() {
		return goodsItem;
	}

	public void setGoodsItem(List<GoodsItem> goodsItem) {
		this.goodsItem = goodsItem;
	}

}
