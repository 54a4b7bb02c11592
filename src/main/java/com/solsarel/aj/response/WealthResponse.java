package com.solsarel.aj.response;

import com.solsarel.aj.model.UserIntegral;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Both fields start non-null, and the setters can replace either with null.
 */
public class WealthResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<UserIntegral> list = new ArrayList<UserIntegral>();
	private NextGradeInfo nextGradeInfo = new NextGradeInfo();

	public NextGradeInfo getNextGradeInfo() {
		return nextGradeInfo;
	}

	public void setNextGradeInfo(NextGradeInfo nextGradeInfo) {
		this.nextGradeInfo = nextGradeInfo;
	}

	public List<UserIntegral> getList() {
		return list;
	}

	public void setList(List<UserIntegral> list) {
		this.list = list;
	}

	/**
	 * As an inner, non-static class, each instance holds a reference to an outer WealthResponse,
	 * and it implements Serializable so that it is serialized along with that WealthResponse.
	 */
	public class NextGradeInfo implements Serializable {

		private static final long serialVersionUID = 1L;

		private String gradeName;
		private int integral;

		public String getGradeName() {
			return gradeName;
		}

		public void setGradeName(String gradeName) {
			this.gradeName = gradeName;
		}

		public int getIntegral() {
			return integral;
		}

		public void setIntegral(int integral) {
			this.integral = integral;
		}

	}
}
