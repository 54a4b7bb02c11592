/*
 * Response holder for a cart list; the list starts empty, so getCartList returns null only after
 * setCartList(null).
 */
package com.solsarel.aj.response;

import com.solsarel.aj.model.CartList;
import java.util.ArrayList;
import java.util.List;

/**
 * 购物车列表
 */
public class CartResponse {

	private List<CartList> cartList = new ArrayList<CartList>();

	public List<CartList> getCartList() {
		return cartList;
	}

	public void setCartList(List<CartList> cartList) {
		this.cartList = cartList;
	}

}
