/*
 * Validates mobile numbers, passwords and email addresses with whole-string regular expressions;
 * null input is always rejected.
 */
package com.solsarel.aj.util;

import java.util.regex.Pattern;

/**
 * 输入校验
 */
public class CheckTools {

	/**
	 * 手机号：1 开头的 11 位数字，第二位为 3-9
	 */
	public static boolean isMobileNO(String mobile) {
		return mobile != null && Pattern.matches("^1[3-9]\\d{9}$", mobile);
	}

	/**
	 * 密码：6-16 位字母或数字
	 */
	public static boolean isPassword(String password) {
		return password != null && Pattern.matches("^[A-Za-z0-9]{6,16}$", password);
	}

	/**
	 * 邮箱：名称@域名.后缀
	 */
	public static boolean isEmail(String email) {
		return email != null && Pattern.matches("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$", email);
	}
}
