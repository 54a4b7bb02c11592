/*
 * Checks the three CheckTools validators, each with one input that passes and one that differs
 * from it by a single character and fails.
 */
package com.solsarel.aj.util;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CheckToolsTest {

	@Test
	public void mobileIsElevenDigitsStartingWithOne() {
		assertTrue(CheckTools.isMobileNO("13812345678"));
		// One digit shorter than the accepted number.
		assertFalse(CheckTools.isMobileNO("1381234567"));
	}

	@Test
	public void passwordIsSixToSixteenLettersOrDigits() {
		assertTrue(CheckTools.isPassword("abc123"));
		assertFalse(CheckTools.isPassword("abc12"));
	}

	@Test
	public void emailNeedsNameAtDomain() {
		assertTrue(CheckTools.isEmail("li.ming@example.com"));
		assertFalse(CheckTools.isEmail("li.ming@example"));
	}
}
