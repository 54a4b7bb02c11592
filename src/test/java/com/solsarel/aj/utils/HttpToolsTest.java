/*
 * Builds a request envelope with HttpTools.getRequestJson and parses it back with fastjson to
 * check where each argument lands.
 */
package com.solsarel.aj.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class HttpToolsTest {

	/** The form field "content" the ERP backend (and its stand-in) parses. */
	@Test
	public void requestEnvelopeCarriesHeaderAndBody() {
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("uid", 12L);
		body.put("num", "13800000000");

		// The second argument becomes header.funcCode and the third header.os, both copied as
		// given; the map becomes body.
		JSONObject json = JSON.parseObject(HttpTools.getRequestJson(body, "APP00018", "Anroid"));

		assertEquals("APP00018", json.getJSONObject("header").getString("funcCode"));
		assertEquals("Anroid", json.getJSONObject("header").getString("os"));
		// The uid keeps its numeric value.
		assertEquals(12L, json.getJSONObject("body").getLongValue("uid"));
		assertEquals("13800000000", json.getJSONObject("body").getString("num"));
	}
}
