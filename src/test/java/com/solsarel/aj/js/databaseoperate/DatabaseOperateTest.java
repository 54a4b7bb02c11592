/*
 * Runs the USER_INFO table helpers of DatabaseOperate on a Robolectric context: create the table,
 * insert a row, look it up by phone, then apply two updates whose last argument picks the column
 * to change.
 */
package com.solsarel.aj.js.databaseoperate;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseOperateTest {

	@Test
	public void userInfoInsertUpdateQuery() {
		Context context = RuntimeEnvironment.getApplication();
		DatabaseOperate.CreateUserInfo(context);
		assertTrue(new DatabaseHelper().tabIsExist(context, "USER_INFO"));

		// The apostrophe in the third argument checks that a quote survives the insert and the
		// read back.
		DatabaseOperate.insertUserInfo(context, "42", "13800000000", "it's-1", "123456", 0, "true", "", 0);
		assertTrue(DatabaseOperate.hasUser(context, "13800000000"));
		// getUserMapItems is keyed by phone, and its value is the third insert argument.
		assertEquals("it's-1", DatabaseOperate.getUserMapItems(context).get("13800000000"));

		// The trailing number picks the column: 1 replaces the map's value and 2 replaces the
		// phone itself, as the lookups below show.
		DatabaseOperate.updateUserInfo(context, "13800000000", "new-pwd", 1);
		DatabaseOperate.updateUserInfo(context, "13800000000", "13900000000", 2);

		Map<String, String> users = DatabaseOperate.getUserMapItems(context);
		assertEquals("new-pwd", users.get("13900000000"));
		// After the phone update the old number is gone, and the new number carries the value set
		// by the first update.
		assertFalse(DatabaseOperate.hasUser(context, "13800000000"));
	}
}
