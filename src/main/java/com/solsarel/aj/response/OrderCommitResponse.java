/*
 * Holds the OrderList entries returned when exchange orders are generated; the list starts empty
 * and setList replaces it whole.
 */
package com.solsarel.aj.response;

import com.solsarel.aj.model.OrderList;
import java.util.ArrayList;
import java.util.List;

/**
 * 生成兑换订单的返回
 */
public class OrderCommitResponse {

	private List<OrderList> list = new ArrayList<OrderList>();

	public List<OrderList> getList() {
		return list;
	}

	public void setList(List<OrderList> list) {
		this.list = list;
	}

}
