/*
 * Serializable bean for one customer's points record. khdm, userid and khmc identify the customer.
 * The int fields hold current and total points, weighing, grade and grade id, and total expense,
 * and gradeName holds text. The class only stores the values, with no checks or derived fields.
 */
package com.solsarel.aj.model;

import java.io.Serializable;

public class UserIntegral implements Serializable{
	private static final long serialVersionUID = 1L;
		private String khdm; //客户代码
		private String userid; //用户id
		private String khmc; //客户名称
		/**
		 * Every int field starts at 0, so an unset value cannot be told apart from a real zero.
		 * Neither this field nor totalIntegral is kept in step with the other.
		 */
		private int currentIntegral; //当前积分
		private int weighing; //权重
		/**
		 * grade, gradeId and gradeName are stored separately, and nothing here checks that they
		 * agree.
		 */
		private int grade; //客户等级
		private int totalIntegral; //总积分
		/**
		 * Held as an int, so only whole amounts fit, and any fractional part cannot be stored.
		 */
		private int totalExpense; //总消费金额
		private String gradeName; //等级字段
		private int gradeId; //等级id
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
