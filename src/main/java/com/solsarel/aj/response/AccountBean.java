/*
 * Serializable user profile with a long uid and string fields for nick name, name, birth, gender,
 * area id and area name, inviter, two further ids and nick_modify. Accessors only store and return
 * values; none is parsed or checked.
 */
package com.solsarel.aj.response;

import java.io.Serializable;

/**
 * 用户详细资料（登录/注册返回的 userdetail）
 */
public class AccountBean implements Serializable {

	/**
	 * Fixed at 1, so serialized copies stay readable when fields are added, with the new fields
	 * reading back as null or 0.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * A long, the same type as the uid in UserBase, so the two can be compared without conversion.
	 */
	private long uid;
	private String nick_name;
	private String name;
	/**
	 * Kept as text in whatever form was stored; no date is parsed here.
	 */
	private String birth;
	private String gender;
	private String area_id;
	private String area_name;
	private String inviter;
	private String wechat_id;
	private String alipay_id;
	private String nick_modify;

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBirth() {
		return birth;
	}

	public void setBirth(String birth) {
		this.birth = birth;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getArea_id() {
		return area_id;
	}

	public void setArea_id(String area_id) {
		this.area_id = area_id;
	}

	public String getArea_name() {
		return area_name;
	}

	public void setArea_name(String area_name) {
		this.area_name = area_name;
	}

	public String getInviter() {
		return inviter;
	}

	public void setInviter(String inviter) {
		this.inviter = inviter;
	}

	public String getWechat_id() {
		return wechat_id;
	}

	public void setWechat_id(String wechat_id) {
		this.wechat_id = wechat_id;
	}

	public String getAlipay_id() {
		return alipay_id;
	}

	public void setAlipay_id(String alipay_id) {
		this.alipay_id = alipay_id;
	}

	public String getNick_modify() {
		return nick_modify;
	}

	public void setNick_modify(String nick_modify) {
		this.nick_modify = nick_modify;
	}

}
