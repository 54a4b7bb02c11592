/*
 * Wraps a list of score records. The list starts empty, so reading it before any set gives no
 * items rather than null.
 */
package com.solsarel.hysmartplus.response;

import com.solsarel.hysmartplus.model.ConvertModel;
import java.util.ArrayList;
import java.util.List;

/**
 * 积分/兑换记录
 */
public class ConvertScoreResponse {

	private List<ConvertModel> list = new ArrayList<ConvertModel>();

	public List<ConvertModel> getList() {
		return list;
	}

	public void setList(List<ConvertModel> list) {
		this.list = list;
	}

}
