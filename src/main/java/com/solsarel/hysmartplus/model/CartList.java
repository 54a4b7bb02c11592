/*
 * Plain container for a khdm string, a list of CartItem and a Khmc object.
 */
package com.solsarel.hysmartplus.model;

import java.util.ArrayList;
import java.util.List;

public class CartList {
	
	private String khdm;
	/**
	 * Both cartItem and khmc start non-null, so reads need no null check unless a setter is later
	 * given null.
	 */
	private List<CartItem> cartItem = new ArrayList<CartItem>();
	private Khmc khmc = new Khmc();
	
	public void setCartItem(List<CartItem> cartItem) {
		this.cartItem = cartItem;
	}
	public List<CartItem> getCartItem() {
		return cartItem;
	}
	public void setKhdm(String khdm) {
		this.khdm = khdm;
	}
	public String getKhdm() {
		return khdm;
	}
	public void setKhmc(Khmc khmc) {
		this.khmc = khmc;
	}
	public Khmc getKhmc() {
		return khmc;
	}
	
}
