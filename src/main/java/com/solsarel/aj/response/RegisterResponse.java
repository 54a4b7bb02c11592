/*
 * Serializable registration result bundling a token string, a khdm string, an AccountBean and a
 * UserBase, each stored through plain accessors with no validation.
 */
package com.solsarel.aj.response;

import com.solsarel.aj.response.AccountBean;
import com.solsarel.aj.model.UserBase;

import java.io.Serializable;

/**
 * 注册反馈实体
 */
public class RegisterResponse implements Serializable {

	/**
	 * 初始版本号，主要用于序列化和反序列化作用
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * user token
	 */
	private String token;

	/**
	 * Stored and returned as given; like the other three fields it stays null until its setter
	 * runs.
	 */
	private String khdm;

	/**
	 * The setter keeps the very AccountBean reference passed in, so later changes to that object
	 * show here.
	 */
	private AccountBean userdetail;

	private UserBase userbase;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public AccountBean getUserdetail() {
		return userdetail;
	}

	public void setUserdetail(AccountBean userdetail) {
		this.userdetail = userdetail;
	}

	public UserBase getUserbase() {
		return userbase;
	}

	public void setUserbase(UserBase userbase) {
		this.userbase = userbase;
	}

	public String getKhdm() {
		return khdm;
	}

	public void setKhdm(String khdm) {
		this.khdm = khdm;
	}

}
