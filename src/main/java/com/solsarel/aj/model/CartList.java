/*
 * Mutable holder that groups a list of CartItem entries under one khdm value, with one attached
 * Khmc object.
 */
package com.solsarel.aj.model;

import java.util.ArrayList;
import java.util.List;

public class CartList {

	private String khdm;
	/**
	 * Starts as an empty list, so getCartItem returns a non-null list until setCartItem stores
	 * something else. The setter keeps the caller's list object itself, so later changes to that
	 * list show up here.
	 */
	private List<CartItem> cartItem = new ArrayList<CartItem>();
	/**
	 * Starts as a fresh instance rather than null.
	 */
	private Khmc khmc = new Khmc();
	/**
	 * @param cartItem the cartItem to set
	 */
	public void setCartItem(List<CartItem> cartItem) {
		this.cartItem = cartItem;
	}
	/**
	 * @return the cartItem
	 */
	public List<CartItem> getCartItem() {
		return cartItem;
	}
	public void setKhdm(String khdm) {
		this.khdm = khdm;
	}
	public String getKhdm() {
		return khdm;
	}
	public void setKhmc(Khmc khmc){
		this.khmc = khmc;
	}
	public Khmc getKhmc() {
		return khmc;
	}


}
