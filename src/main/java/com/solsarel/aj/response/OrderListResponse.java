/*
 * Holds a list of OrderList entries for an order listing; it starts as an empty list, not null.
 */
package com.solsarel.aj.response;

import com.solsarel.aj.model.OrderList;
import java.util.ArrayList;
import java.util.List;

/**
 * 订单列表
 */
public class OrderListResponse {

	private List<OrderList> list = new ArrayList<OrderList>();

	public List<OrderList> getList() {
		return list;
	}

	public void setList(List<OrderList> list) {
		this.list = list;
	}

}
