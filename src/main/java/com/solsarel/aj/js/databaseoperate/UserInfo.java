/*
 * Holds the fields getUserInfo copies from one USER_INFO row; the fields are package-private, so
 * code in this package can read them directly as well as through the accessors.
 */
package com.solsarel.aj.js.databaseoperate;

public class UserInfo 
{
	 String userName;			//用户名称
	 String userPassword;		//用户密码
	 String userImgUrl;			//用户头像路径
	 /**
	  * Kept as text even though USER_FLAG is an INTEGER column, since getUserInfo reads it with
	  * getString.
	  */
	 String userFlag;			//用户状态
	 int which;			//用户在表中的行序号
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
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
