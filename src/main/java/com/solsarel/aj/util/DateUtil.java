package com.solsarel.aj.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
	/**
	 * 格式化日期 
	 *
	 *
	 * @param format 格式化日期样式，示例格式 yyyy-MM-dd 
	 * @param date 日期参数
	 * @return 格式化后的日期字符串,失败返回null
	 */
	public static String formatDate(String format, Date date) {
		// Any formatting failure, such as a bad pattern or a null date, is swallowed and yields
		// null.
		String returnDate = null;
		try {
			SimpleDateFormat df = new SimpleDateFormat(format);
			returnDate = df.format(date);
		} catch (Exception e) {
		}
		return returnDate;
	}
	
	/**
	 * format 转换格式如 format="yyyy-MM-dd HH:mm:ss"
	 * 日期和时间 之间用空格隔开
	 * @return 返回date ,如果解析失败返回null
	 */
	public static Date formatToDate(String format,String date){	
		Date date1=null;
		try {
			SimpleDateFormat df = new SimpleDateFormat(format);
			// A parse failure also yields null, so callers must check the result before using it.
			date1=df.parse(date);
		} catch (Exception e) {
		}
		return date1;
	}
}
