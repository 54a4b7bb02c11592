/*
 * Plain holder that getUserInfo fills from one matching USER_INFO row: name, flag, image value and
 * password.
 */
package com.js.databaseoperate;

public class UserInfo {
	
	String userName;
	
	String userFlag;
	
	String userImgUrl;
	
	/**
	 * Zero-based position of the matching row in the fetched cursor.
	 */
	int which;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	String userPassword;
	
	public String getUserPassword() {
		return userPassword;
	}

	public String getUserImgUrl() {
		return userImgUrl;
	}

	public void setUserImgUrl(String userImgUrl) {
		this.userImgUrl = userImgUrl;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	public String getUserFlag() {
		return userFlag;
	}

	public void setUserFlag(String userFlag) {
		this.userFlag = userFlag;
	}

	public int getWhich() {
		return which;
	}

	public void setWhich(int which) {
		this.which = which;
	}

}
