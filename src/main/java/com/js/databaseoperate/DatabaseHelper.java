/*
 * Manages one SQLite database shared by every instance through a static handle, which is opened
 * lazily from a Context and reopened whenever it is found closed. Each table or query method first
 * refreshes that shared handle through openDatabase, then runs its statement, mostly while holding
 * a lock on the database object. Methods that return a Cursor leave closing it to the caller. The
 * existence checks close their own cursors, swallow errors and report false.
 */
package com.js.databaseoperate;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 
 * 该类实现对的管理，所有的数据表操作都从此作为基类，定义共同的操作
 * 
 * 
 */
public class DatabaseHelper {
	
	/**
	 * Shared by all instances and stays null until openDatabase is called with a non-null context.
	 */
	protected static SQLiteDatabase database = null;

	public SQLiteDatabase openDatabase(Context ctx) {
		if (database == null || !database.isOpen()) {  
			// With a null context and no open handle, the current null or closed handle is
			// returned, so callers' null checks skip the work.
			if(ctx != null)
			database = ctx.openOrCreateDatabase("Midea.db",
					Context.MODE_PRIVATE, null);

		}  
		return database;
	}

	public synchronized void deleteDatabase(Context ctx) {
		ctx.deleteDatabase("Midea.db");

	}

	public synchronized void closeDatabase() {
	}

	public synchronized void createTable(Context context, String sql) {
		database = openDatabase(context);
		if (database != null) {

			// The method lock only covers this instance, so locking the shared database object is
			// what serializes statements across instances.
			synchronized (database) {
				try {
					database.execSQL(sql);
				} catch (Exception e) {
					// SQL errors here are printed and swallowed, while dropTable and executeSQL
					// let them propagate to the caller.
					e.printStackTrace();
				}
			}
		}
	}

	public synchronized void dropTable(Context context, String tableName) {
		database = openDatabase(context);
		if (database != null) {
			synchronized (database) {
				database.execSQL("DROP TABLE IF EXISTS " + tableName);
			}
		}
	}

	public synchronized void executeSQL(Context context, String sql) {
		database = openDatabase(context);
		if (database != null) {
			synchronized (database) {
				database.execSQL(sql);
			}
		}
	}

	public Cursor fetch(Context context, String tabName, String name,
			String tagName, String model, String groupBy, String having,
			String orderBy, String limit) {

		database = openDatabase(context);
		Cursor mCursor = null;
		if (database != null) {
			synchronized (database) {
				// Only the single column named by name is selected, so tagName should hold exactly
				// one "?" for model to bind to.
				mCursor = database.query(tabName, new String[] { name },
						tagName, new String[] { model }, groupBy,
						having, orderBy, limit);
			}

		}

		return mCursor;

	}

	public Cursor fetchData(Context context, String tabName, int flag) {
		database = openDatabase(context);
		Cursor mCursor = null;
		if (database != null) {
			synchronized (database) {
				// A flag of -1 selects the four user columns of every row; any other value filters
				// by it, for example 2 gives the clause USER_FLAG=2.
				if (flag != -1) {
					mCursor = database.query(tabName, null,
							"USER_FLAG" + "=" + flag, null,
							null, null, null);
				} else {
					mCursor = database.query(tabName, new String[] {
							"USER_NAME",
							"USER_FLAG",
							"NAME",
							"USER_PASSWORD" }, null, null,
							null, null, null);
				}
			}
		}

		if (mCursor != null) {

			// Leaves the cursor on its first row; on an empty result moveToFirst returns false and
			// the position is unchanged.
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public Cursor fetchUser(Context context, String username) {
		database = openDatabase(context);
		Cursor mCursor = null;
		if (database != null) {
			synchronized (database) {
				// The username is bound as an argument rather than joined into the SQL text.
				mCursor = database
						.query("USER_INFO", null,
								"USER_NAME" + "=?",
								new String[] { username }, null, null, null,
								null);
			}
		}

		return mCursor;
	}

	/**
	 * 检测某个指定的表名是否存在
	 * 
	 * @param ctx
	 * @return
	 */
	public boolean tabIsExist(Context ctx, String tabname) {
		boolean falg = false;
		if (tabname == null || "".equals(tabname)) {
			return falg;
		}
		database = openDatabase(ctx);
		if (database != null) {
			Cursor cursor = null;
			try {
				String sql = "select count(*) as c from sqlite_master where type ='table' and name =?";
				// The name is trimmed before binding, so " users " matches a table named users.
				cursor = database.rawQuery(sql, new String[] { tabname.trim() });
				if (cursor != null && cursor.moveToNext()) {
					int count = cursor.getInt(0);
					if (count > 0) {
						falg = true;
					}
				}
			} catch (Exception e) {

			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return falg;
	}

	/**
	 * 检测某个序列号的终端是否存在TERMINAL_LIST表里面，如果存在返回true
	 * 
	 * @param ctx
	 * @param sno
	 * @return
	 */
	public boolean sameSerialNoIsExist(Context ctx, String sno) {
		boolean falg = false;
		if (sno == null || "".equals(sno)) {
			return falg;
		}
		database = openDatabase(ctx);
		if (database != null) {
			Cursor cursor = null;
			try {
				String sql = "select * from " + "TERMINAL_LIST"
						+ " where " + "SERIAL" + "=?";
				cursor = database.rawQuery(sql, new String[] { sno.trim() });
				if (cursor != null && cursor.moveToNext()) {
					// The result is true only when a matching row exists and its first column
					// reads as an int above zero.
					int count = cursor.getInt(0);
					if (count > 0) {
						falg = true;
					}
				}
			} catch (Exception e) {

			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return falg;
	}

	/**
	 * 判断终端是否升过级
	 * 
	 * @param ctx
	 * @param sno
	 * @return
	 */
	public boolean judgeIsNewVersion(Context ctx, String sno) {
		boolean flag = false;
		if (sno == null || "".equals(sno)) {
			return flag;
		}
		database = openDatabase(ctx);
		if (database != null) {
			Cursor cursor = null;
			try {
				String sql = "select * from " + "TERMINAL_LIST"
						+ " where " + "SERIAL" + "=?";
				cursor = database.rawQuery(sql, new String[] { sno.trim() });
				if (cursor != null && cursor.moveToNext()) {
					int count = cursor.getInt(0);
					if (count > 0) {
						String version = cursor.getString(cursor
								.getColumnIndex("Version"));
						// Only a stored Version of exactly "1.0" gives false; any other value,
						// including null, gives true, while a lookup error is caught and gives
						// false.
						if ("1.0".equals(version)) {
							flag = false;
						} else {
							flag = true;
						}
					}
				}
			} catch (Exception e) {

			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return flag;
	}

	/**
	 * 根据所需要到的表来查询里面所有的内容
	 * 
	 * @param ctx
	 * @param tabName
	 * @return
	 */
	public Cursor fetchAll(Context ctx, String tabName) {
		if (tabName == null || "".equals(tabName)) {
			return null;
		}
		database = openDatabase(ctx);
		Cursor cursor = null;
		if (database != null) {
			try {
				String sql = "select * from '" + tabName + "'";
				cursor = database.rawQuery(sql, null);
				// On a new cursor, moveToNext lands on the first row, or stays before it when the
				// table is empty.
				if (cursor != null && cursor.moveToNext()) {
					// do nothing 这里调用后让指针指向第一条
				}
			} catch (Exception e) {
				// A failed query, such as one on a missing table, is reported as null instead of
				// an exception.
				cursor = null;
			}
		}
		return cursor;
	}

}
