/*
 * Serializable snapshot of one user's points account: identifiers, current, total and spent
 * points, a weighing value, a grade number, a grade id and a grade name. All fields are set and
 * read through plain accessors, with no checks that the values agree with each other.
 */
package com.solsarel.hysmartplus.model;

import java.io.Serializable;

public class UserIntegral implements Serializable{

	private static final long serialVersionUID = 1L;

	private String khdm;
	private String userid;
	private String khmc;
	/**
	 * Point counts are ints, so they read 0 when unset and wrap past Integer.MAX_VALUE; nothing
	 * here ties currentIntegral to totalIntegral minus totalExpense.
	 */
	private int currentIntegral;//可用积分
	private int weighing;//比率
	/**
	 * grade and gradeId are separate ints, each set on its own.
	 */
	private int grade;
	private int gradeId;
	private int totalIntegral;//累积积分
	private int totalExpense;//总的支出积分
	private String gradeName;
	

	public void setKhdm(String khdm) {
		this.khdm = khdm;
	}
	public String getKhdm() {
		return khdm;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getUserid() {
		return userid;
	}
	public void setKhmc(String khmc) {
		this.khmc = khmc;
	}
	public String getKhmc() {
		return khmc;
	}
	public void setCurrentIntegral(int currentIntegral) {
		this.currentIntegral = currentIntegral;
	}
	public int getCurrentIntegral() {
		return currentIntegral;
	}
	public void setWeighing(int weighing) {
		this.weighing = weighing;
	}
	public int getWeighing() {
		return weighing;
	}
	public void setGrade(int grade) {
		this.grade = grade;
	}
	public int getGrade() {
		return grade;
	}
	public void setTotalIntegral(int totalIntegral) {
		this.totalIntegral = totalIntegral;
	}
	public int getTotalIntegral() {
		return totalIntegral;
	}
	public void setTotalExpense(int totalExpense) {
		this.totalExpense = totalExpense;
	}
	public int getTotalExpense() {
		return totalExpense;
	}
	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}
	public String getGradeName() {
		return gradeName;
	}
	public void setGradeId(int gradeId) {
		this.gradeId = gradeId;
	}
	public int getGradeId() {
		return gradeId;
	}
	
}
