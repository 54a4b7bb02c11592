/*
 * Wraps request parameters and a function code in an ordered header-and-body JSON string.
 */
package com.solsarel.aj.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

public class HttpTools {

	/**
	 * 获取带协议头的json，作为表单字段 content 发给 ERP 接口：
	 * {"header":{"funcCode":"APP00018","os":"Android"},"body":{...map...}}
	 * 后台按 header.funcCode 分发，body 为请求参数（后台替身按此格式解析）
	 */
	public static String getRequestJson(Map<String, ?> body, String funcCode, String os) {
		// The ordered flag keeps insertion order, so funcCode comes before os, and header before
		// body, in the output.
		JSONObject header = new JSONObject(true);
		header.put("funcCode", funcCode);
		header.put("os", os);
		JSONObject json = new JSONObject(true);
		json.put("header", header);
		json.put("body", body);
		return JSON.toJSONString(json);
	}
}
