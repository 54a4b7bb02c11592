/*
 * Opens one process-wide SQLite database under a fixed file name and runs table creation, raw SQL,
 * queries and existence checks against it. Every operation first calls openDatabase, which reopens
 * the shared static handle when it is null or closed, then locks on that handle while issuing its
 * statement. Query methods return live cursors that the caller must close, while the boolean
 * checks close their own cursors and turn any exception into false.
 */
package com.solsarel.aj.js.databaseoperate;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseHelper {

    /**
     * Static, so every helper instance shares this one handle; deleteDatabase resets it to null so
     * the next call reopens the file.
     */
    protected static SQLiteDatabase database;

    /**
     * If the handle is closed and the context is null, the closed handle itself is returned, and
     * if none was ever opened the result is null. Mode 0 is private to the application.
     */
    public SQLiteDatabase openDatabase(Context mContext) {
        if (database == null || !database.isOpen()) {
            if (mContext != null) {
                database = mContext.openOrCreateDatabase("Midea.db", 0, null);
            }
        }
        return database;
    }

    /**
     * Closing and nulling the handle before deleting the file keeps later calls from using a
     * handle to a removed file; a null context throws NullPointerException at the delete call.
     */
    public synchronized void deleteDatabase(Context mContext) {
        if (database != null && database.isOpen()) {
            database.close();
        }
        database = null;
        mContext.deleteDatabase("Midea.db");
    }

    public synchronized void closeDatabase() {
    }

    /**
     * Errors from the statement are printed and swallowed, unlike dropTable and executeSQL, which
     * let an SQLException reach the caller.
     */
    public synchronized void createTable(Context mContext, String sql) {
        database = openDatabase(mContext);
        if (database != null) {
            synchronized (database) {
                try {
                    database.execSQL(sql);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public synchronized void dropTable(Context mContext, String tableName) {
        database = openDatabase(mContext);
        if (database != null) {
            synchronized (database) {
                database.execSQL("DROP TABLE IF EXISTS " + tableName);
            }
        }
    }

    public synchronized void executeSQL(Context mContext, String sql) {
        database = openDatabase(mContext);
        if (database != null) {
            synchronized (database) {
                database.execSQL(sql);
            }
        }
    }

    /**
     * Selection arguments are dropped when there is no selection, so a stray argument never
     * reaches the query.
     */
    public Cursor fetch(Context mContext, String table, String columns, String selection,
            String selectionArg, String groupBy, String having, String orderBy, String limit) {
        Cursor cursor = null;
        database = openDatabase(mContext);
        if (database != null) {
            synchronized (database) {
                // Only one column name and at most one selection argument can be passed, each
                // wrapped in a one-element array.
                cursor = database.query(table, new String[]{columns}, selection,
                        (selection == null || selectionArg == null) ? null : new String[]{selectionArg},
                        groupBy, having, orderBy, limit);
            }
        }
        return cursor;
    }

    /**
     * A tag of -1 returns the four user columns of every row; any other value returns all columns
     * of rows whose USER_FLAG matches, for example tag 2 gives the clause USER_FLAG=2.
     */
    public Cursor fetchData(Context mContext, String table, int tag) {
        Cursor mCursor = null;
        database = openDatabase(mContext);
        if (database != null) {
            synchronized (database) {
            	if(tag != -1){
            		String whereClause = "USER_FLAG" +"="+ tag;
            		mCursor = database.query(table, null, whereClause, null, null, null, null);
            	}else{
                    mCursor = database.query(table, new String[]{
                            "USER_NAME", "USER_FLAG", "NAME",
                            "USER_PASSWORD"
                        }, null, null, null, null, null);
            	}
            }
        }
        // The cursor is left on its first row, so callers read it without moving it first; the
        // caller closes it.
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * The returned cursor is not positioned and sits before its first row, unlike fetchData.
     */
    public Cursor fetchUser(Context mContext, String userName) {
        Cursor mCursor = null;
        database = openDatabase(mContext);
        if (database != null) {
            synchronized (database) {
            	String whereClause = "USER_NAME" + "=?";
                mCursor = database.query("USER_INFO", null, whereClause, new String[]{userName}, null, null, null, null);
            }
        }
        return mCursor;
    }
    
    /**
     * Null or empty names give false without opening the database; names are trimmed, so "
     * USER_INFO " is looked up as USER_INFO.
     */
    public boolean tabIsExist(Context mContext, String tabName) {
        boolean result = false;
        if (tabName != null && !"".equals(tabName)) {
            database = openDatabase(mContext);
            if (database != null) {
                Cursor cursor = null;
                String sql = "select count(*) as c from sqlite_master where type ='table' and name =?";
                try {
                    cursor = database.rawQuery(sql, new String[]{tabName.trim()});
                    if (cursor != null && cursor.moveToNext()) {
                        int count = cursor.getInt(0);
                        if (count > 0) {
                            result = true;
                        }
                    }
                } catch (Exception e) {
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Because the query selects every column, the value checked is whatever integer sits in the
     * first column of the first matching row, so a match is reported only when that value is above
     * zero.
     */
    public boolean sameSerialNoIsExist(Context mContext, String barcode){ 
    	boolean result = false;
    	if(barcode != null && !"".equals(barcode)) {
    		database = openDatabase(mContext);
    		if (database != null) {
	    		Cursor cursor = null;
	    		String sql = "select * from TERMINAL_LIST where SERIAL=?";	    
	    		try {
	    			cursor = database.rawQuery(sql, new String[]{barcode.trim()});
	    			if (cursor != null && cursor.moveToNext()) {
	    				int count = cursor.getInt(0);
	    				if (count > 0) {
	    					result = true;
	    				}
	    			}
	    		} catch (Exception e) {
	    		} finally {
	    			if (cursor != null) {
	    				cursor.close();
	    			}
	    		}
    		}
    	}
    	return result;
    }
    
    /**
     * Follows the same row check as sameSerialNoIsExist, then reports a newer version when the
     * Version column of that row holds anything other than "1.0", including null.
     */
    public boolean judgeIsNewVersion(Context mContext, String serial) {
        boolean isNewVersion = false;
        if (serial != null && !"".equals(serial)) {
            database = openDatabase(mContext);
            if (database != null) {
                Cursor cursor = null;
                String sql = "select * from TERMINAL_LIST where SERIAL=?";
                try {
                    cursor = database.rawQuery(sql, new String[]{serial.trim()});
                    if (cursor != null && cursor.moveToNext()) {
                        int count = cursor.getInt(0);
                        if (count > 0) {
                            String productType = cursor.getString(cursor.getColumnIndex("Version"));
                            if (!"1.0".equals(productType)) {
                                isNewVersion = true;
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
        }
        return isNewVersion;
    }

    public Cursor fetchAll(Context mContext, String tabName) {
        Cursor cursor = null;
        if (tabName != null && !"".equals(tabName)) {
            database = openDatabase(mContext);
            if (database != null) {
                // The table name is wrapped in single quotes, which SQLite accepts as an
                // identifier in this position.
                String sql = "select * from '" + tabName + "'";
                try {
                    cursor = database.rawQuery(sql, null);
                    if (cursor != null) {
                        // Moving from position -1 puts the cursor on its first row, if any; the
                        // caller must close it, and a failed query returns null.
                        cursor.moveToNext();
                    }
                } catch (Exception e) {
                    cursor = null;
                }
            }
        }
        return cursor;
    }

}
