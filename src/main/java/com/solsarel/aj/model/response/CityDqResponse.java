/*
 * Serializable wrapper for a list of CityDqModel entries. The list starts empty, so getList is
 * non-null unless setList stores null. setList keeps the given list object rather than a copy.
 */
package com.solsarel.aj.model.response;

import com.solsarel.aj.model.CityDqModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CityDqResponse implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private List<CityDqModel> list = new ArrayList<CityDqModel>();
	public List<CityDqModel> getList() {
		return list;
	}
	public void setList(List<CityDqModel> list) {
		this.list = list;
	}
	
	

}
