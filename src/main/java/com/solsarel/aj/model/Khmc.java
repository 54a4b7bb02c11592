/*
 * Single-field holder for fullName, with a plain getter and setter.
 */
package com.solsarel.aj.model;

/**
 * 经销商名称
 */
public class Khmc {

	private String fullName;

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

}
