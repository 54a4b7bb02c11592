/*
 * Static helpers over one SQLite database that define table and column names, build CREATE TABLE
 * text, and assemble INSERT, UPDATE and DELETE statements by string concatenation for
 * DatabaseHelper.executeSQL. Reads take a Cursor from DatabaseHelper's fetchUser, fetchData or
 * fetchAll and walk it with do/while, reading the current row before moveToNext; this relies on
 * the returned cursor already sitting on its first row. Each method makes a fresh DatabaseHelper
 * and closes its cursor in finally. Only the user-table readers also call closeDatabase. The
 * terminal, appliance and device-status Create methods drop the table before recreating it, so
 * calling them discards stored rows.
 */
package com.js.databaseoperate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Silences lint's warning that the String.format calls below run without an explicit Locale.
 */
@SuppressLint("DefaultLocale")
public class DatabaseOperate {
	
	// db名称
	public static final String DBNAME = "Midea.db";
	// 数据表用户
	public static final String TABLE_USER = "USER_INFO";
	public static final String TABLE_TERMINAL_LIST = "TERMINAL_LIST";
	public static final String TABLE_APPLIANCE_LIST = "APPLIANCE_LIST";
	public static final String TABLE_DEVICE_STATUS_LIST = "DEVICE_STATUS_LIST";
	public static final String TABLE_IRDEV_LIST = "IRDEV_LIST";
	
	// 自增记录id
	public static final String KEY_USER_ID_AUTO_INCREMENT = "_id";
	public static final String KEY_USER_ID = "USER_ID";
	// 用户名
	public static final String KEY_USER_NAME = "USER_NAME";
	// 密码
	public static final String KEY_USER_PASSWORD = "USER_PASSWORD";
	// 家居编号
	public static final String KEY_USER_CLIENT = "USER_CLIENT";
	// 用户类型
	public static final String KEY_USER_TYPE = "USER_TYPE";
	// 注册时间
	public static final String KEY_USER_REG = "USER_REG";
	// 账户图像
	public static final String KEY_NAME = "NAME";
	// 用户密码选项
	public static final String KEY_USER_FLAG = "USER_FLAG";
	
	//终端列表
	public static final String KEY_SERIAL = "SERIAL";
	public static final String KEY_RemoteAddress = "RemoteAddress";
	public static final String KEY_RemotePort = "RemotePort";
	public static final String KEY_Version = "Version";
	public static final String KEY_IsConSvr  = "IsConSvr";
	
	//设备列表
	public static final String KEY_CODE = "CODE";
	public static final String KEY_CHNID = "CHNID";
	public static final String KEY_TYPE	= "TYPE";
	
	//设备状态
	public static final String KEY_ID = "id";
	public static final String KEY_STATUS = "status";
	
	//红外设备列表
	public static final String KEY_IR_ID = "id";
	public static final String KEY_IR_NAME = "name";
	public static final String KEY_IR_COMTYPE = "common_type";
	public static final String KEY_IR_WINDTYPE = "wind_type";
	public static final String KEY_IR_KEYTYPE = "key_type";
	public static final String KEY_IR_STATUS = "status";

	/**
	 * 创建数据库中的表
	 */
	//用户表
	public static final String CREATE_USER = "CREATE TABLE IF NOT EXISTS " + TABLE_USER +"("+ KEY_USER_ID_AUTO_INCREMENT + " " + "INTEGER" + " PRIMARY KEY, " + 
			KEY_USER_ID + " TEXT " + ","+
			KEY_USER_NAME + " TEXT"+","+ KEY_USER_PASSWORD +	" TEXT" +	","+
			KEY_USER_CLIENT + " TEXT"+","+KEY_USER_TYPE+ " INTEGER"+
			","+KEY_USER_REG+" TEXT"+","+KEY_NAME+" TEXT"+","+ 
			KEY_USER_FLAG+ " INTEGER" + ")";
	
	/**
	 * RemotePort and IsConSvr are TEXT, so getTerminalList hands them back as strings. _id is left
	 * out of every insert and gets its value from SQLite.
	 */
	public static final String CREATE_TERMINAL_LIST = "CREATE TABLE IF NOT EXISTS " + TABLE_TERMINAL_LIST +"("+ KEY_USER_ID_AUTO_INCREMENT + " " + "INTEGER" + " PRIMARY KEY, " + 
			KEY_NAME + " TEXT "+","+ KEY_SERIAL +	" TEXT" +	","+
			KEY_RemoteAddress + " TEXT"+","+KEY_RemotePort+ " TEXT"+
			","+KEY_Version+" TEXT"+","+ KEY_IsConSvr+" TEXT" + ")";
	
	public static final String CREATE_APPLIANCE_LIST = "CREATE TABLE IF NOT EXISTS " + TABLE_APPLIANCE_LIST +"("+ KEY_USER_ID_AUTO_INCREMENT + " " + "INTEGER" + " PRIMARY KEY, " + 
			KEY_NAME + " TEXT "+","+ KEY_CODE  +	" TEXT" +	","+ KEY_CHNID  + " TEXT"+","+ KEY_TYPE+" TEXT" + ")";
			

	public static final String CREATE_DEVICE_STATUS_LIST = "CREATE TABLE IF NOT EXISTS " + TABLE_DEVICE_STATUS_LIST +"("+ KEY_USER_ID_AUTO_INCREMENT + " " + "INTEGER" + " PRIMARY KEY, " + 
			KEY_ID + " TEXT "+","+ KEY_STATUS  +	" TEXT" +  ")";
	
	public static final String CREATE_IRDEV_LIST = "CREATE TABLE IF NOT EXISTS " + TABLE_IRDEV_LIST + "(" + KEY_IR_ID + " INTEGER" + " PRIMARY KEY, " +
			KEY_IR_NAME + " TEXT " + "," + KEY_IR_COMTYPE  + " TEXT" + "," + KEY_IR_WINDTYPE + " INTEGER" + "," + KEY_IR_KEYTYPE + " INTEGER" + "," + KEY_IR_STATUS + " TEXT)";
	
	// Doubles single quotes so a value cannot end its SQL string literal
	private static String sqlEscape(String value)
	{
		// For example, "it's" becomes "it''s". A null input stays null, and the quoting callers
		// then write the four-letter text 'null' rather than SQL NULL.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Uses only CREATE TABLE IF NOT EXISTS, so user rows survive repeated calls, unlike the list
	 * tables below.
	 */
	public static void CreateUserInfo(Context context)
	{
		DatabaseHelper database1 = new DatabaseHelper();
		database1.createTable(context, CREATE_USER);
	}
	
	public static void CreateTerminalList(Context context)
	{
		DatabaseHelper database2 = new DatabaseHelper();
		// Dropping first rebuilds the table empty with the current column set; any stored
		// terminals are lost.
		database2.dropTable(context, TABLE_TERMINAL_LIST);
		new DatabaseHelper().createTable(context, CREATE_TERMINAL_LIST);
	}
	
	public static void CreateApplianceList(Context context)
	{
		DatabaseHelper database3 = new DatabaseHelper();
		// Dropping first rebuilds the table empty with the current column set; any stored
		// appliances are lost.
		database3.dropTable(context, TABLE_APPLIANCE_LIST);
		new DatabaseHelper().createTable(context, CREATE_APPLIANCE_LIST);
	}
	
	public static void CreateDeviceStatusList(Context context)
	{
		DatabaseHelper database4 = new DatabaseHelper();
		// Dropping first rebuilds the table empty with the current column set; any stored status
		// rows are lost.
		database4.dropTable(context, TABLE_DEVICE_STATUS_LIST);
		new DatabaseHelper().createTable(context, CREATE_DEVICE_STATUS_LIST);
	}
	
	/**
	 * Returns true only when fetchUser yields a cursor holding at least one row. A null cursor,
	 * zero rows or an exception all give false. Unlike getUserItems, it leaves the database open.
	 */
	public static boolean hasUser(Context context,String name)
	{
		DatabaseHelper dbh = new DatabaseHelper();
		Cursor cs = null;
		boolean flag = false;
		try{
			cs = dbh.fetchUser(context, name);
			if(cs == null)
				return false;
			if(cs.getCount()==0)
			{
				cs.close();
				// Clearing the reference keeps the finally block from closing the cursor a second
				// time.
				cs = null;
				return false;
			}
			flag = true;
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cs != null)
			{
				cs.close();
			}
		}
	return flag;
	
    }
	
	public static void insertUserInfo(Context context,String UserId,String UserName,String UserPassword,String UserClient,int UserType,String UserReg,String imgeUrl,int UserFlag)
	{
		// The string values pass through sqlEscape and are quoted. UserType and UserFlag go in
		// unquoted as integers, and _id is left for SQLite to assign.
		String sql = "INSERT INTO "+TABLE_USER+"("+KEY_USER_ID+","+KEY_USER_NAME+","+KEY_USER_PASSWORD+","+KEY_USER_CLIENT+","+KEY_USER_TYPE+","+KEY_USER_REG+","+KEY_NAME+","+KEY_USER_FLAG+")"
		+"VALUES('"+sqlEscape(UserId)+"','"+sqlEscape(UserName)+"','"+sqlEscape(UserPassword)+"','"+sqlEscape(UserClient)+"',"+String.valueOf(UserType)+",'"+sqlEscape(UserReg) +"','"+sqlEscape(imgeUrl)+"',"+String.valueOf(UserFlag)+")";
		DatabaseHelper dbh = new DatabaseHelper();
		dbh.executeSQL(context, sql);
	}
	
	public static void updateUserimgurl(Context context,String UserName,String imgurl)
	{
		String sql = "UPDATE "+TABLE_USER
				+" SET "+ KEY_NAME + " = '" + sqlEscape(imgurl)
				+"' WHERE "+KEY_USER_NAME+" = '"+sqlEscape(UserName)+"'";

		System.out.println(sql);
		DatabaseHelper dbh = new DatabaseHelper();
		dbh.executeSQL(context, sql);
	}
	
	public static void updateUserInfo(Context context,String UserName,String UserInfo,int UserFlag)
	{
		String sql = "";
		// Flag 1 sets a new password and stores 1 in USER_FLAG; the quoted '1' becomes integer 1
		// through the column's INTEGER affinity. Flag 2 renames the user and leaves USER_FLAG
		// alone. Any other value passes the empty string to executeSQL.
		if(UserFlag == 1)
		{
		 sql = "UPDATE "+TABLE_USER
				+" SET "+ KEY_USER_PASSWORD + " = '" + sqlEscape(UserInfo)
				+"'," +KEY_USER_FLAG+" = '"+String.valueOf(UserFlag)
				+"' WHERE "+KEY_USER_NAME+" = '"+sqlEscape(UserName)+"'";
		}else if(UserFlag == 2)
		{
			 sql = "UPDATE "+TABLE_USER
					+" SET "+ KEY_USER_NAME + " = '" + sqlEscape(UserInfo)
					+"' WHERE "+KEY_USER_NAME+" = '"+sqlEscape(UserName)+"'";
		}

		DatabaseHelper dbh = new DatabaseHelper();
		dbh.executeSQL(context, sql);
	}
	
	public static void deleteUserInfo(Context context,String UserName)
	{
   
		DatabaseHelper dbh = new DatabaseHelper();
		// Matches by name, so every row with that USER_NAME is removed, including duplicates.
		String sql = "DELETE FROM " + TABLE_USER 
				+" WHERE "+KEY_USER_NAME+" = '"+sqlEscape(UserName)+"'";
		System.out.println(sql);
		dbh.executeSQL(context, sql);
	}
	
	public static void insertTerminalList(Context context,String NAME,String SERIAL,String RemoteAddress,
			String RemotePort,String Version,String IsConSer)
	{
		// All six values are quoted as text, port and version included.
		String sql = "INSERT INTO "+TABLE_TERMINAL_LIST+"("+KEY_NAME+","+KEY_SERIAL+","+KEY_RemoteAddress+","+KEY_RemotePort+","+KEY_Version+","+KEY_IsConSvr+")"
		+"VALUES('"+sqlEscape(NAME)+"','"+sqlEscape(SERIAL)+"','"+sqlEscape(RemoteAddress)+"','"+sqlEscape(RemotePort)+"','"+sqlEscape(Version)+"','"+sqlEscape(IsConSer)+"')";
		System.out.println(sql);
		DatabaseHelper dbh = new DatabaseHelper();
		dbh.executeSQL(context, sql);
	}
	

	public static void insertApplianceList(Context context,String NAME,String CODE,String CHNID,String TYPE)
	{
		// Uses URL encoding rather than sqlEscape, which turns ' into %27 and spaces into +, so
		// "Air con" is stored as "Air+con". The one-argument encode uses the default charset,
		// which is UTF-8 on Android and matches the UTF-8 decode in getApplianceList.
		String strname = URLEncoder.encode(NAME);
		String strcode = URLEncoder.encode(CODE);
		String strchnid = URLEncoder.encode(CHNID);
		String strtype = URLEncoder.encode(TYPE);
		
		String sql = "INSERT INTO "+TABLE_APPLIANCE_LIST+"("+KEY_NAME+","+KEY_CODE+","+KEY_CHNID+","+KEY_TYPE+")"
		+"VALUES('"+strname+"','"+strcode+"','"+strchnid+"','"+strtype+"')";
		System.out.println(sql);
		DatabaseHelper dbh = new DatabaseHelper();
		dbh.executeSQL(context, sql);
	}
	
	public static void insertDeviceStatusList(Context context,String id,String status)
	{
		String sql = "INSERT INTO "+TABLE_DEVICE_STATUS_LIST+"("+KEY_ID+","+KEY_STATUS+")"
		+"VALUES('"+sqlEscape(id)+"','"+sqlEscape(status)+"')";
		System.out.println(sql);
		DatabaseHelper dbh = new DatabaseHelper();
		dbh.executeSQL(context, sql);
	}
	
	public static void CreateIRDevList(Context context)
	{
		DatabaseHelper database5 = new DatabaseHelper();
		database5.createTable(context, CREATE_IRDEV_LIST);
	}
	
	public static void insertIRDevice(Context context, String name, String common_type, int wind_type, int key_type)
	{
		// The status column is written as an empty string, and id is omitted so SQLite assigns it.
		String strsql = String.format("INSERT INTO %s (%s, %s,%s,%s,%s) VALUES ('%s','%s',%d,%d,'')", TABLE_IRDEV_LIST, KEY_IR_NAME, KEY_IR_COMTYPE, KEY_IR_WINDTYPE, KEY_IR_KEYTYPE, KEY_IR_STATUS, sqlEscape(name), sqlEscape(common_type), wind_type, key_type);
		System.out.println(strsql);
		new DatabaseHelper().executeSQL(context, strsql);
	}
	
	public static void deleteIRDevice(Context context, String name)
	{

		// Removes every IR row with that name, not just the first.
		String strsql = String.format("DELETE FROM %s WHERE %s='%s'", TABLE_IRDEV_LIST, KEY_IR_NAME, sqlEscape(name));
		System.out.println(strsql);
		new DatabaseHelper().executeSQL(context, strsql);
	}
	
	public static void updateIRDevice(Context context, String old_name, String new_name)
	{
		// Renames every row whose name equals old_name.
		String strsql = String.format("UPDATE %s SET %s='%s' WHERE %s='%s'",TABLE_IRDEV_LIST, KEY_IR_NAME, sqlEscape(new_name), KEY_IR_NAME, sqlEscape(old_name));
		System.out.println(strsql);
		new DatabaseHelper().executeSQL(context, strsql);
	}
	
	/**
	 * Returns USER_NAME values in cursor order. It returns null for a null cursor, an empty table
	 * or any exception. The cursor and the database are both closed in finally.
	 */
	public static String[] getUserItems(Context context)
	{
	
		Cursor cs = null;
		List<String> userinfo = null;
		String[] strs = null;
		DatabaseHelper dbh = new DatabaseHelper(); 
		try{
			cs = dbh.fetchData(context, TABLE_USER, -1);
			if(cs == null)
				return null;
			if(cs.getCount() == 0)
				return null;
			
			userinfo = new ArrayList<String>();
			do{
				String username = cs.getString(cs.getColumnIndex(KEY_USER_NAME));
				userinfo.add(username);
			}while(cs.moveToNext());
			
			if(userinfo.size() <= 0)
				return null;
			strs = new String[userinfo.size()];
            for(int i=0; i<userinfo.size(); i++) {     
            	strs[i] = userinfo.get(i);
            }
            
		}catch (Exception e) {
			strs = null;
			e.printStackTrace();
		}finally{
			if(cs != null)
			{
				cs.close();
			}
			dbh.closeDatabase();
		}
	
	
	return strs;
	}
	
	/**
	 * Maps each USER_NAME to its password. When two rows share a name, the later row's password
	 * overwrites the earlier one. The result is never null; on a null cursor, empty table or
	 * exception it is empty or partly filled.
	 */
	public static HashMap<String, String> getUserMapItems(Context context)
	{
		Cursor cs = null;
		HashMap<String, String> userinfo = new HashMap<String, String>();
		DatabaseHelper dbh = new DatabaseHelper(); 
		try{
			cs = dbh.fetchData(context, TABLE_USER, -1);
			if(cs == null)
				return userinfo;
			if(cs.getCount() == 0)
				return userinfo;
			
			do{
				String username = cs.getString(cs.getColumnIndex(KEY_USER_NAME));
				String password = cs.getString(cs.getColumnIndex(KEY_USER_PASSWORD));
				userinfo.put(username,password);
			}while(cs.moveToNext());
			
		}catch (Exception e) {
			e.printStackTrace();
			Log.d("DataBaseOperate", "getUserMapItems is exception");
		}finally{
			if(cs != null)
			{
				cs.close();
			}
			dbh.closeDatabase();
		}
		
		return userinfo;
	}
	
	/**
	 * Scans rows in order and stops at the first exact name match. It returns null for a null
	 * cursor, an empty table or an exception. When nothing matches, the fresh UserInfo comes back
	 * with null fields and which 0.
	 */
	public static UserInfo getUserInfo(Context context,String name)
	{
		
		UserInfo userInfo = new UserInfo();
		Cursor cs = null;
		DatabaseHelper dbh = new DatabaseHelper(); 
		try{
			
			cs = dbh.fetchData(context, TABLE_USER, -1);
			if(cs == null)
				return null;
			if(cs.getCount() == 0)
				return null;
			
			// Counts rows skipped before the match, so a match on the third row sets which to 2.
			int i = 0;
			do{
				
				String username = cs.getString(cs.getColumnIndex(KEY_USER_NAME));
				
				if(username != null && name != null && username.equals(name))
				{
					// USER_FLAG is an INTEGER column, but it is read with getString, so 1 arrives
					// as "1".
					String userflag = cs.getString(cs.getColumnIndex(KEY_USER_FLAG));
					userInfo.setUserFlag(userflag);
					userInfo.setWhich(i);
					userInfo.setUserName(name);
					String imgName = cs.getString(cs.getColumnIndex(KEY_NAME));
					userInfo.setUserImgUrl(imgName);
					String userpwd = cs.getString(cs.getColumnIndex(KEY_USER_PASSWORD));
					userInfo.setUserPassword(userpwd);
					break;
				}
				i++;
			}while(cs.moveToNext());
			
		}catch (Exception e) {
			userInfo = null;
			e.printStackTrace();
		}finally{
			if(cs != null)
			{
				cs.close();
			}
			dbh.closeDatabase();
		}

		return userInfo;
	}
	
	/**
	 * Returns the first row's USER_NAME only. It gives "" when the cursor is null, the table is
	 * empty or an exception occurs.
	 */
	public static String getUsernameFromDatabase(Context context)
	{
		Cursor cs = null;
		DatabaseHelper dbh = new DatabaseHelper(); 
		String username = "";
		try{
			
			cs = dbh.fetchData(context, TABLE_USER, -1);
			if(cs == null)
				return "";
			if(cs.getCount() > 0)
				username = cs.getString(cs.getColumnIndex(KEY_USER_NAME));
			
		}catch (Exception e) {
			username = "";
			e.printStackTrace();
		}finally{
			if(cs != null)
			{
				cs.close();
			}
			dbh.closeDatabase();
		}
		return username;
	}
	
	public static void closeDatabase()
	{
		DatabaseHelper dbh = new DatabaseHelper();
		dbh.closeDatabase();
	}
	
	/**
	 * Builds one map per row, keyed by the column constants. It returns null for a null cursor or
	 * an empty table. On an exception it returns the rows gathered so far, and it never calls
	 * closeDatabase.
	 */
	public static ArrayList<HashMap<String,String>>  getTerminalList(Context context)
	{
		DatabaseHelper dbh = new DatabaseHelper();
		Cursor cs = null;
		ArrayList<HashMap<String,String>> deviceList = new ArrayList<HashMap<String,String>>();
		try{
			cs = dbh.fetchAll(context, TABLE_TERMINAL_LIST);
			if(cs == null)
				return null;
			if(cs.getCount()==0)
			{
				cs.close();
				cs = null;
				return null;
			}
			
			do
			{
				String terminalname=cs.getString(cs.getColumnIndex(KEY_NAME));
				String serial=cs.getString(cs.getColumnIndex(KEY_SERIAL));
				String remoteaddress=cs.getString(cs.getColumnIndex(KEY_RemoteAddress));
                String remoteport=cs.getString(cs.getColumnIndex(KEY_RemotePort));
				String version=cs.getString(cs.getColumnIndex(KEY_Version));
				String isconnsev=cs.getString(cs.getColumnIndex(KEY_IsConSvr));
                HashMap<String,String> hash = new  HashMap<String,String>();
                hash.put(KEY_NAME, terminalname);
                hash.put(KEY_SERIAL, serial);
                hash.put(KEY_RemoteAddress, remoteaddress);
                hash.put(KEY_RemotePort, remoteport);
                hash.put(KEY_Version, version);
                hash.put(KEY_IsConSvr, isconnsev);
                
                deviceList.add(hash);
			}while(cs.moveToNext());
			
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cs != null)
			{
				cs.close();
			}
		}
		return deviceList;
	 }
	

	public static ArrayList<HashMap<String,String>>  getApplianceList(Context context)
	{
		DatabaseHelper dbh = new DatabaseHelper();
		Cursor cs = null;
		ArrayList<HashMap<String,String>> deviceList = new ArrayList<HashMap<String,String>>();
		try{
			cs = dbh.fetchAll(context, TABLE_APPLIANCE_LIST);
			if(cs == null)
				return null;
			if(cs.getCount()==0)
			{
				cs.close();
				cs = null;
				return null;
			}
			
			do
			{
				String applianceName=cs.getString(cs.getColumnIndex(KEY_NAME));
				
				// Reverses the URL encoding from insertApplianceList. A null column makes decode
				// throw, and the catch then returns only the rows already added.
				applianceName = URLDecoder.decode(applianceName, "UTF-8");
				
				String code=cs.getString(cs.getColumnIndex(KEY_CODE));
				code = URLDecoder.decode(code, "UTF-8");
				String chnid=cs.getString(cs.getColumnIndex(KEY_CHNID));
				chnid = URLDecoder.decode(chnid, "UTF-8");
				String type=cs.getString(cs.getColumnIndex(KEY_TYPE));
				type = URLDecoder.decode(type, "UTF-8");
				
                HashMap<String,String> hash = new  HashMap<String,String>();
                hash.put(KEY_NAME, applianceName);
                hash.put(KEY_CODE, code);
                // The channel is stored under "CHANNELID", not KEY_CHNID's "CHNID", so callers
                // must read that key.
                hash.put("CHANNELID", chnid);
                hash.put(KEY_TYPE, type);

                deviceList.add(hash);
			}while(cs.moveToNext());
			
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cs != null)
			{
				cs.close();
			}
		}
		return deviceList;
	 }
	
	/**
	 * Returns null for a null cursor or an empty table, otherwise a list of maps keyed "ID" and
	 * "STATUS", uppercase unlike the lowercase column names.
	 */
	public static ArrayList<HashMap<String,String>>  getDeviceStatusList(Context context)
	{
		DatabaseHelper dbh = new DatabaseHelper();
		Cursor cs = null;
		ArrayList<HashMap<String,String>> deviceList = new ArrayList<HashMap<String,String>>();
		try{
			cs = dbh.fetchAll(context, TABLE_DEVICE_STATUS_LIST);
			if(cs == null)
				return null;
			if(cs.getCount()==0)
			{
				cs.close();
				cs = null;
				return null;
			}
			
			do
			{
				String id=cs.getString(cs.getColumnIndex(KEY_ID));
				
				String status=cs.getString(cs.getColumnIndex(KEY_STATUS));
            
                HashMap<String,String> hash = new  HashMap<String,String>();
                hash.put("ID", id);
                hash.put("STATUS", status);
               
                deviceList.add(hash);
			}while(cs.moveToNext());
			
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cs != null)
			{
				cs.close();
			}
		}
		return deviceList;
	 }
	
	
}
