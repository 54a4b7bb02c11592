/*
 * Plain tree model of provinces, cities and districts, filled in by SaxAreaParser. The child lists
 * are created empty and have no setters, so callers add through the returned lists.
 */
package com.solsarel.aj.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 省/市/区三级地区（assets/area.xml）
 */
public class Area {

	private List<Province> province = new ArrayList<Province>();

	public List<Province> getProvince() {
		return province;
	}

	/**
	 * A named province with its cities in the order they were added.
	 */
	public static class Province {

		private String name;
		private List<City> city = new ArrayList<City>();

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public List<City> getCity() {
			return city;
		}
	}

	/**
	 * A named city with its districts.
	 */
	public static class City {

		private String name;
		private List<District> district = new ArrayList<District>();

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public List<District> getDistrict() {
			return district;
		}
	}

	public static class District {

		private String name;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}
}
