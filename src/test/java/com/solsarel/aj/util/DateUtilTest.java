/*
 * Round-trips a fixed instant through DateUtil's format and parse helpers, and checks that text
 * not matching the pattern yields null.
 */
package com.solsarel.aj.util;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class DateUtilTest {

	@Test
	public void formatsAndParsesWithThePatternGiven() {
		Calendar cal = Calendar.getInstance();
		// Clearing zeroes the milliseconds, so the parsed Date can compare equal.
		cal.clear();
		cal.set(2024, Calendar.FEBRUARY, 29, 8, 5, 0);

		assertEquals("2024-02-29 08:05", DateUtil.formatDate("yyyy-MM-dd HH:mm", cal.getTime()));
		Date parsed = DateUtil.formatToDate("yyyy-MM-dd HH:mm:ss", "2024-02-29 08:05:00");
		assertEquals(cal.getTime(), parsed);
	}

	@Test
	public void unparsableDateGivesNull() {
		assertNull(DateUtil.formatToDate("yyyy-MM-dd", "29/02/2024"));
	}
}
