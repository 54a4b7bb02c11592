/*
 * A string of only spaces counts as not empty; only null and length 0 count as empty.
 */
package com.solsarel.aj.util;

public class StringUtils {

	/**
	 * null 或 "" 为空
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
