/*
 * Serializable coupon record with card id, QR code address, title, description, type name and
 * khmc. Each field is a plain string set and read through its accessors, with no checks.
 */
package com.solsarel.aj.model;

import java.io.Serializable;

/**
 * 优惠券
 */
public class CouponInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String cardId;
	/**
	 * Held as given; nothing here checks that it is non-null or a valid address.
	 */
	private String qrcodeUrl;
	private String title;
	private String description;
	private String typeName;
	private String khmc;

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public String getQrcodeUrl() {
		return qrcodeUrl;
	}

	public void setQrcodeUrl(String qrcodeUrl) {
		this.qrcodeUrl = qrcodeUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getKhmc() {
		return khmc;
	}

	public void setKhmc(String khmc) {
		this.khmc = khmc;
	}

}
