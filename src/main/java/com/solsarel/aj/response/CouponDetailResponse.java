/*
 * Serializable holder for one coupon's details: a card id, a ticket, a user id and two URL
 * strings. Each field is set and read through a plain getter and setter with no checks, so any
 * field left unset reads back as null.
 */
package com.solsarel.aj.response;

import java.io.Serializable;

public class CouponDetailResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	private String cardId;
	private String ticket;
	private String userid;
	private String qrcodeUrl;
	private String url;

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public String getCardId() {
		return cardId;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public String getTicket() {
		return ticket;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUserid() {
		return userid;
	}

	public void setQrcodeUrl(String qrcodeUrl) {
		this.qrcodeUrl = qrcodeUrl;
	}

	public String getQrcodeUrl() {
		return qrcodeUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

}
