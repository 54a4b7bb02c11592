/*
 * Reads the area XML with SAX into an Area tree, building it top-down as start tags arrive.
 */
package com.solsarel.aj.utils;

import com.solsarel.hysmartplus.xml.parser.AreaParser;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

/**
 * SAX 解析 area.xml：
 * &lt;area&gt;&lt;province name=""&gt;&lt;city name=""&gt;&lt;district name=""/&gt;...
 */
public class SaxAreaParser implements AreaParser {

	@Override
	public Area parse(InputStream is) throws Exception {
		final Area area = new Area();
		SAXParserFactory.newInstance().newSAXParser().parse(is, new DefaultHandler() {
			// Most recent province and city. Each city joins the latest province and each district
			// the latest city, so a city must follow a province and a district must follow a city.
			private Area.Province province;
			private Area.City city;

			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) {
				// A missing name attribute leaves the name null. Tags are matched on qName, and
				// all others are ignored.
				String name = attributes.getValue("name");
				if ("province".equals(qName)) {
					province = new Area.Province();
					province.setName(name);
					area.getProvince().add(province);
				} else if ("city".equals(qName)) {
					city = new Area.City();
					city.setName(name);
					province.getCity().add(city);
				} else if ("district".equals(qName)) {
					Area.District district = new Area.District();
					district.setName(name);
					city.getDistrict().add(district);
				}
			}
		});
		return area;
	}
}
