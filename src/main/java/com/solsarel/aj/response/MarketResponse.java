/*
 * Serializable response that carries a list of StoreMenu entries.
 */
package com.solsarel.aj.response;

import com.solsarel.aj.model.StoreMenu;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 商城实体
 */
public class MarketResponse implements Serializable {

	/**
	 * 初始版本号 主要用于序列化和反序列化作用
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Starts as an empty ArrayList so callers can read or append without a null check;
	 * setStoreMenu replaces the reference outright.
	 */
	private List<StoreMenu> storeMenu = new ArrayList<StoreMenu>();

	public List<StoreMenu> getStoreMenu() {
		return storeMenu;
	}

	public void setStoreMenu(List<StoreMenu> storeMenu) {
		this.storeMenu = storeMenu;
	}

}
