/*
 * Serializable response that wraps a list of CityDqModel entries.
 */
package com.solsarel.hysmartplus.response;

import com.solsarel.hysmartplus.model.CityDqModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 城市地区实体
 */
public class CityDqResponse implements Serializable {

	/**
	 * 初始版本号，主要用于序列化和反序列化作用
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Starts as an empty ArrayList, so a response with no cities still yields a non-null list
	 * unless setList was given null.
	 */
	private List<CityDqModel> list = new ArrayList<CityDqModel>();

	public List<CityDqModel> getList() {
		return list;
	}

	public void setList(List<CityDqModel> list) {
		this.list = list;
	}
}
