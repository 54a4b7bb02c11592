/*
 * Stores user accounts, terminals, attached appliances, device statuses and IR devices in SQLite
 * tables, writing each statement as literal SQL text and passing it to DatabaseHelper. Every
 * method is static and builds its own new DatabaseHelper, and the class itself keeps only constant
 * column names, table names and CREATE statements. The matching Create method has to run before a
 * table is written or read. Writes quote text values with escapeSql, or URL-encode them for
 * appliances; reads walk the returned Cursor with a do-while loop and close it in finally, and the
 * user queries also call closeDatabase on the helper.
 */
package com.solsarel.aj.js.databaseoperate;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 数据库表操作类
 *
 */
public class DatabaseOperate {
	/**
	 * These column names are shared by the CREATE strings, the INSERT/UPDATE text and the cursor
	 * lookups, so renaming one must be done everywhere; an existing table keeps its old columns
	 * because CREATE TABLE IF NOT EXISTS never alters it.
	 */
	public static final String KEY_USER_ID = "USER_ID";	//用户ID
	public static final String KEY_USER_NAME = "USER_NAME";	//用户名
	public static final String KEY_USER_PASSWORD = "USER_PASSWORD";
	public static final String KEY_USER_CLIENT = "USER_CLIENT";
	public static final String KEY_USER_TYPE = "USER_TYPE";
	public static final String KEY_USER_REG = "USER_REG";
	public static final String KEY_USER_FLAG = "USER_FLAG";
	public static final String KEY_IsConSvr = "IsConSvr";	
	public static final String KEY_RemoteAddress = "RemoteAddress";
	public static final String KEY_RemotePort = "RemotePort";
	public static final String KEY_Version = "Version";
	public static final String KEY_SERIAL = "SERIAL";
	public static final String KEY_CHNID = "CHNID";
	public static final String KEY_NAME = "NAME";
	public static final String KEY_CODE = "CODE";
	public static final String KEY_TYPE = "TYPE";
	/**
	 * KEY_ID has the same text as KEY_IR_ID, and KEY_STATUS the same as KEY_IR_STATUS; each pair
	 * names columns in different tables.
	 */
	public static final String KEY_ID = "id";
	public static final String KEY_STATUS = "status";
	
	/**
	 * An INTEGER PRIMARY KEY column is SQLite's row id alias, so inserts that leave it out get the
	 * next id assigned automatically.
	 */
	public static final String KEY_USER_ID_AUTO_INCREMENT = "_id";	//自增ID

	public static final String DBNAME = "Midea.db";  
	
	/**数据表名称*/
	public static final String TABLE_TERMINAL_LIST = "TERMINAL_LIST";
	public static final String TABLE_DEVICE_STATUS_LIST = "DEVICE_STATUS_LIST";
	public static final String TABLE_APPLIANCE_LIST = "APPLIANCE_LIST";
	/**
	 * The user methods below write the literal "USER_INFO" rather than this constant, so a rename
	 * has to change both.
	 */
	public static final String TABLE_USER = "USER_INFO";
	

	/**
	 * In this table the NAME column holds the user's image path, written by updateUserimgurl and
	 * read back by getUserInfo.
	 */
	public static final String CREATE_USER = "CREATE TABLE IF NOT EXISTS " +
	TABLE_USER +"("+KEY_USER_ID_AUTO_INCREMENT+" INTEGER PRIMARY KEY, "+ KEY_USER_ID+" TEXT ,"+KEY_USER_NAME+" TEXT,"+
	KEY_USER_PASSWORD+" TEXT,"+KEY_USER_CLIENT+" TEXT,"+KEY_USER_TYPE+" INTEGER,"+KEY_USER_REG+" TEXT,"+KEY_NAME+" TEXT,"+KEY_USER_FLAG+" INTEGER)";

	public static final String CREATE_TERMINAL_LIST = "CREATE TABLE IF NOT EXISTS " +
	TABLE_TERMINAL_LIST +"("+KEY_USER_ID_AUTO_INCREMENT+" INTEGER PRIMARY KEY, "+ KEY_NAME+" TEXT ,"+KEY_SERIAL+" TEXT,"+
	KEY_RemoteAddress+" TEXT,"+KEY_RemotePort+" TEXT,"+KEY_Version+" TEXT,"+KEY_IsConSvr+" TEXT)";
	
	public static final String CREATE_APPLIANCE_LIST = "CREATE TABLE IF NOT EXISTS " +
	TABLE_APPLIANCE_LIST +"("+KEY_USER_ID_AUTO_INCREMENT+" INTEGER PRIMARY KEY, "+ KEY_NAME+" TEXT ,"+KEY_CODE+" TEXT,"+
	KEY_CHNID+" TEXT,"+KEY_TYPE+" TEXT)";
	
	public static final String CREATE_DEVICE_STATUS_LIST = "CREATE TABLE IF NOT EXISTS " +
	TABLE_DEVICE_STATUS_LIST +"("+KEY_USER_ID_AUTO_INCREMENT+" INTEGER PRIMARY KEY, "+ KEY_ID+" TEXT ,"+KEY_STATUS+" TEXT)";
	////////////////////////////////////ir device list
	public static final String TABLE_IRDEV_LIST = "IRDEV_LIST";
	public static final String KEY_IR_ID 			= "id";
	public static final String KEY_IR_NAME 		= "name";
	public static final String KEY_IR_COMTYPE 		= "common_type";
	public static final String KEY_IR_WINDTYPE 	= "wind_type";
	public static final String KEY_IR_KEYTYPE 		= "key_type";
	public static final String KEY_IR_STATUS 		= "status";
	/**
	 * The id column is left out by insertIRDevice and filled by SQLite; the delete and update
	 * methods match on name, not on id.
	 */
	public static final String CREATE_IRDEV_LIST = "CREATE TABLE IF NOT EXISTS " +
			TABLE_IRDEV_LIST	+"("
									+ KEY_IR_ID			+" INTEGER PRIMARY KEY, "	//自增ID
									+ KEY_IR_NAME		+" TEXT ,"				//设备名称
									+ KEY_IR_COMTYPE	+" TEXT,"				//控制类型
									+ KEY_IR_WINDTYPE	+" INTEGER,"
									+ KEY_IR_KEYTYPE	+" INTEGER,"
									+ KEY_IR_STATUS		+" TEXT" 				//控制状态
									+")";

	/***
	 * 转义SQL字符串中的单引号
	 */
	private static String escapeSql(String value){
		// Doubles each single quote so the value can sit inside a '...' literal, e.g. it's becomes
		// it''s; a null stays null and then concatenates as the four letters null, stored as text.
		return value == null ? null : value.replace("'", "''");
	}

	/***
	 * 创建用户表
	 */
	public static void CreateUserInfo(Context context){
		// Only creates the table when absent, so existing accounts survive repeated calls.
		DatabaseHelper dbhelp = new DatabaseHelper();
		
		dbhelp.createTable(context, CREATE_USER);		
	}
	
	/***
	 * 创建终端列表
	 */
	public static void CreateTerminalList(Context context){
		DatabaseHelper dbhelp = new DatabaseHelper();
		
		// Dropping before creating discards every stored terminal, so each call leaves an empty
		// table ready for a fresh list.
		dbhelp.dropTable(context, TABLE_TERMINAL_LIST);
		
		new DatabaseHelper().createTable(context, CREATE_TERMINAL_LIST);  
	}
	
	/***
	 * 创建家电列表
	 */
	public static void CreateApplianceList(Context context){
		DatabaseHelper dbhelp = new DatabaseHelper();
		
		// As with terminals, all stored appliances are discarded before the table is recreated.
		dbhelp.dropTable(context, TABLE_APPLIANCE_LIST);
		
		new DatabaseHelper().createTable(context, CREATE_APPLIANCE_LIST);  
	}
	
	/***
	 * 创建终端状态列表
	 */
	public static void CreateDeviceStatusList(Context context){
		DatabaseHelper dbhelp = new DatabaseHelper();
		
		dbhelp.dropTable(context, TABLE_DEVICE_STATUS_LIST);
		
		new DatabaseHelper().createTable(context, CREATE_DEVICE_STATUS_LIST); 
	}
	
	/***
	 * 按用户名查询用户
	 */
	public static boolean hasUser(Context context, String strUserName){
		// The flag starts true and is returned only after the cursor proved to hold at least one
		// row; a null cursor, zero rows or any exception all give false.
		boolean bHadUser = true;
		DatabaseHelper dbhelp = new DatabaseHelper();
		Cursor cursor = null;
		try {
			
			cursor = dbhelp.fetchUser(context, strUserName);
			

			if (cursor == null)
			{
				return false;
			}		
				
			if (cursor.getCount() == 0) 
			{			
				return false;
			}	
			
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		finally
		{
			if (null != cursor)
			{
				cursor.close();
			}
		}
		
		return bHadUser;
		
	}
	
	/***insert user*/
	public static void insertUserInfo(Context context,String strId, String strName ,String strPassWord, String strClient, int intType, String strReg, String strNamex, int intFlag){
		DatabaseHelper dbhelp = new DatabaseHelper();
		
		// Text values are quoted and escaped while intType and intFlag go in as bare numbers; the
		// column list is explicit so _id is assigned by SQLite.
		String sql = "INSERT INTO "+"USER_INFO"+
				"("+KEY_USER_ID+","+KEY_USER_NAME+","+KEY_USER_PASSWORD+","+KEY_USER_CLIENT+","+
				KEY_USER_TYPE+","+KEY_USER_REG+","+KEY_NAME+","+KEY_USER_FLAG+")"+
				"VALUES('"+escapeSql(strId)+"','"+escapeSql(strName)+"','"+escapeSql(strPassWord)+"','"+escapeSql(strClient)+"',"+String.valueOf(intType)+",'"+escapeSql(strReg)+"','"+escapeSql(strNamex)+"',"+String.valueOf(intFlag)+")";
		dbhelp.executeSQL(context, sql);		
	}
	
	/**更新用户头像路径*/
	public static void updateUserimgurl(Context context,  String strUserName, String strValue)
	{
		DatabaseHelper dbhelp = new DatabaseHelper();
		
		String sql = "";
	
		// Every row with that user name gets the new path in its NAME column.
		sql = "UPDATE "+"USER_INFO"+" SET "+KEY_NAME+" = '"+escapeSql(strValue)+"' WHERE "+KEY_USER_NAME+" = '"+escapeSql(strUserName)+"'";
		
		System.out.println(sql);
		dbhelp.executeSQL(context, sql);
	}
	/**update user*/
	public static void updateUserInfo(Context context, String strName, String strValue, int intType){
		DatabaseHelper dbhelp = new DatabaseHelper();
		
		String sql = "";
		// Type 1 replaces the password and sets USER_FLAG to the quoted '1', which the INTEGER
		// column stores as 1; type 2 renames the user. For any other value sql is still the empty
		// string when passed to executeSQL.
		if (1 == intType)
		{
			sql = "UPDATE "+"USER_INFO"+" SET "+KEY_USER_PASSWORD+" = '"+escapeSql(strValue)+"',"+KEY_USER_FLAG+" = '"+ String.valueOf(intType)+"' WHERE "+KEY_USER_NAME+" = '"+escapeSql(strName)+"'";
		}
		else if (2 == intType)
		{
			sql = "UPDATE "+"USER_INFO"+" SET "+KEY_USER_NAME+" = '"+escapeSql(strValue)+"' WHERE "+KEY_USER_NAME+" = '"+escapeSql(strName)+"'";
		}
		dbhelp.executeSQL(context, sql);
	}
	
	/***delete user*/
	public static void deleteUserInfo(Context context,String strName){
		DatabaseHelper dbhelp = new DatabaseHelper();
		
		// Deletes every row carrying that user name, not just one.
		String sql = "DELETE FROM "+"USER_INFO"+" WHERE "+KEY_USER_NAME+" = '"+escapeSql(strName)+"'";
		
		System.out.println(sql);
		dbhelp.executeSQL(context, sql);		
	}
	/***insert terminal list*/
	public static void insertTerminalList(Context context,String strName, String strSerial ,String strRemoteAddress, String strRemotePort, String strVersion, String strIsConSvr){
		DatabaseHelper dbhelp = new DatabaseHelper();
		
		// All six values are quoted text, including the port and the IsConSvr value, matching the
		// TEXT columns.
		String sql = "INSERT INTO "+TABLE_TERMINAL_LIST+
				"("+KEY_NAME+","+KEY_SERIAL+","+KEY_RemoteAddress+","+KEY_RemotePort+","+
				KEY_Version+","+KEY_IsConSvr+")"+
				"VALUES('"+escapeSql(strName)+"','"+escapeSql(strSerial)+"','"+escapeSql(strRemoteAddress)+"','"+escapeSql(strRemotePort)+"','"+escapeSql(strVersion)+"','"+escapeSql(strIsConSvr)+"')";
		
		System.out.println(sql);
		dbhelp.executeSQL(context, sql);
	}
	
	/***insert appliance list*/
	public static void insertApplianceList(Context context,String strName, String strCode ,String strChnId, String strType){
		DatabaseHelper dbhelp = new DatabaseHelper();
		
		// Appliance values are URL-encoded instead of escaped: URLEncoder turns a quote into %27
		// and a space into +, and getApplianceList decodes them back. A null argument makes encode
		// throw before any SQL runs.
		String sql = "INSERT INTO "+TABLE_APPLIANCE_LIST+
				"("+KEY_NAME+","+KEY_CODE+","+KEY_CHNID+","+KEY_TYPE+")"+
				"VALUES('"+URLEncoder.encode(strName)+"','"+URLEncoder.encode(strCode)+"','"+URLEncoder.encode(strChnId)+"','"+URLEncoder.encode(strType)+"')";
		
		System.out.println(sql);
		dbhelp.executeSQL(context, sql);
	}
	
	/***insert device status list*/
	public static void insertDeviceStatusList(Context context,String strId, String strStatus){
		DatabaseHelper dbhelp = new DatabaseHelper();
		
		String sql = "INSERT INTO "+TABLE_DEVICE_STATUS_LIST+
				"("+KEY_ID+","+KEY_STATUS+")"+
				"VALUES('"+escapeSql(strId)+"','"+escapeSql(strStatus)+"')";
		
		System.out.println(sql);
		dbhelp.executeSQL(context, sql);
	}
	
	/***
	 * 创建红外设备列表
	 */
	public static void CreateIRDevList(Context context)
	{
		DatabaseHelper dbhelp = new DatabaseHelper();
		
		dbhelp.createTable(context, CREATE_IRDEV_LIST);  
	}
	
	/*
	 * 新建设备
	 */
	public static void insertIRDevice(Context context, String strName, String strType, int nWindType, int nKeyType)
	{
		DatabaseHelper dbhelp = new DatabaseHelper();
		
		// The status column starts as an empty string, and the two ints go in unquoted through %d.
		String sql = String.format("INSERT INTO %s (%s, %s,%s,%s,%s) VALUES ('%s','%s',%d,%d,'')",
				TABLE_IRDEV_LIST, KEY_IR_NAME, KEY_IR_COMTYPE, KEY_IR_WINDTYPE, KEY_IR_KEYTYPE, KEY_IR_STATUS,
				escapeSql(strName), escapeSql(strType), nWindType, nKeyType);
		System.out.println(sql);
		dbhelp.executeSQL(context, sql);
	}
	
	/*
	 * 删除设备，根据设备名称
	 */
	public static void deleteIRDevice(Context context, String strDevID)
	{
		DatabaseHelper dbhelp = new DatabaseHelper();
		
		// The argument is compared with the name column, so every IR device with that name is
		// removed.
		String sql = String.format("DELETE FROM %s WHERE %s='%s'",
				TABLE_IRDEV_LIST, KEY_IR_NAME, escapeSql(strDevID));
		System.out.println(sql);
		dbhelp.executeSQL(context, sql);
	}
	
	/*
	 * 更新设备
	 */
	public static void updateIRDevice(Context context, String strDevName, String strName)
	{
		DatabaseHelper dbhelp = new DatabaseHelper();
		
		// Renames every row whose name equals strDevName to strName.
		String sql = String.format("UPDATE %s SET %s='%s' WHERE %s='%s'",
				TABLE_IRDEV_LIST, KEY_IR_NAME, escapeSql(strName), KEY_IR_NAME, escapeSql(strDevName));
		System.out.println(sql);
		dbhelp.executeSQL(context, sql);
	}
	
	/****
	 * 查询user表中所有的用户
	 */
	public static String[] getUserItems(Context context){		
		DatabaseHelper dbhelp = new DatabaseHelper();
		ArrayList<String> alUserItems = null;
		Cursor cursor = null;
		String[] tempArray = null;
		
		try {
			// The loop reads a row before its first moveToNext, so it needs the cursor to arrive
			// already on its first row.
			cursor = dbhelp.fetchData(context, TABLE_USER,-1);

			if(null == cursor){
				return null;
			}

			// No cursor and zero rows both give null rather than an empty array, so callers must
			// check for null.
			if(cursor.getCount() == 0){
				return null;
			}

			if(cursor !=null && cursor.getCount() >0){
				do{
					if(alUserItems==null){
						alUserItems = new ArrayList<String>();
					}
					alUserItems.add(cursor.getString(cursor.getColumnIndex(KEY_USER_NAME)));
				}while(cursor.moveToNext());
			}

			// The list is non-null here because at least one row was read; names are copied in
			// cursor order, e.g. rows alice, bob give {"alice", "bob"}.
			if (alUserItems.size() > 0) {
				tempArray = new String[alUserItems.size()];
				for (int i=0; i<alUserItems.size(); i++) {
					tempArray[i] = alUserItems.get(i);
				}
			}else{
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally{
			if(cursor!=null){
				cursor.close();
			}
			dbhelp.closeDatabase();
		}
		return tempArray;
	}
	
	/****
	 * 查询user表中所有的用户
	 */
	public static HashMap<String, String> getUserMapItems(Context context)
	{		
		// An empty map, never null, comes back for no cursor, no rows or an exception. Duplicate
		// user names collapse to one key, and the password from the last such row wins.
		HashMap<String, String> mapUserItems = new HashMap<String, String>();
		DatabaseHelper dbhelp = new DatabaseHelper();
		Cursor cursor = null;
		
		try 
		{
			cursor = dbhelp.fetchData(context, TABLE_USER, -1);
			
			if (null == cursor)
			{
				return mapUserItems;
			}
			
			if (cursor.getCount() == 0)
			{
				return mapUserItems;				
			}
		
			do
			{	
				mapUserItems.put(cursor.getString(cursor.getColumnIndex(KEY_USER_NAME)), cursor.getString(cursor.getColumnIndex(KEY_USER_PASSWORD)));
			}while (cursor.moveToNext());
			
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("DataBaseOperate", "getUserMapItems is exception");
		}
		finally
		{
			if (null != cursor)
			{
				cursor.close();
			}
			dbhelp.closeDatabase();
		}
		return mapUserItems;
	}
	
	/**
	 * 按用户名查询用户信息
	 */
	public static UserInfo getUserInfo (Context context, String strUserName)
	{
		// Null comes back for no cursor, no rows or an exception; when rows exist but none
		// matches, this blank UserInfo with null fields and which 0 is returned instead.
		UserInfo user = new UserInfo();
		DatabaseHelper dbhelp = new DatabaseHelper();
		Cursor cursor = null;
		
		try {
			cursor = dbhelp.fetchData(context, TABLE_USER, -1);

			if (null == cursor)
			{
				return null;
			}

			if (cursor.getCount() == 0)
			{
				return null;				
			}
			// i counts rows from the cursor's starting position, so a match on the third row gives
			// which = 2. A null strUserName never matches.
			int i = 0;
			do
			{	
				String strFindName = cursor.getString(cursor.getColumnIndex(KEY_USER_NAME));
				if (null != strFindName && null != strUserName && strFindName.equals(strUserName))
				{
					user.setUserFlag(cursor.getString(cursor.getColumnIndex(KEY_USER_FLAG)));
					user.setWhich(i);
					user.setUserName(strUserName);
					user.setUserImgUrl(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
					user.setUserPassword(cursor.getString(cursor.getColumnIndex(KEY_USER_PASSWORD)));					
					break;
				}
				i++;
			}while (cursor.moveToNext());

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		finally
		{
			if (null != cursor)
			{
				cursor.close();
			}
			dbhelp.closeDatabase();
		}
		return user;
		
	}

	/**获取数据库中当前行的用户名
	 */
	public static String getUsernameFromDatabase(Context context)
	{		
		DatabaseHelper dbhelp = new DatabaseHelper();
		Cursor cursor = null;
		String userName = "";
		
		try 
		{
			cursor = dbhelp.fetchData(context, TABLE_USER, -1);
			
			if (null == cursor || cursor.getCount()<=0)
			{
				return userName;
			}
			
			// Reads only the row the cursor is on, without scanning; an empty table or an
			// exception yields "".
			userName = cursor.getString(cursor.getColumnIndex(KEY_USER_NAME));
			
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		finally
		{
			if (null != cursor)
			{
				cursor.close();
			}
			dbhelp.closeDatabase();
		}
		return userName;
	}
	
	/****
	 * 关闭数据库操作
	 */
	public static void closeDatabase(){
		// Closes through a new DatabaseHelper instance, the same call the user queries make in
		// their finally blocks.
		DatabaseHelper dbhelp = new DatabaseHelper();

		dbhelp.closeDatabase();
		
	}
	
	/********************************查询终端列表******************************************/
	
	/***
	 * 查询所有的终端列表
	 */
	public static ArrayList<HashMap<String, String>> getTerminalList(Context context){		
		DatabaseHelper dbhelp = new DatabaseHelper();
		ArrayList<HashMap<String, String>> alTeriminalList = null;
		Cursor cursor = null;
		
		try {
			if (null == alTeriminalList)
			{
				alTeriminalList = new ArrayList<HashMap<String, String>>();
			}
			
			cursor = dbhelp.fetchAll(context, TABLE_TERMINAL_LIST);

			// No cursor or zero rows return null, while an exception partway returns the rows
			// collected so far, so callers see null for empty and a possibly short list on error.
			if(cursor == null){
				return null;
			}

			if(cursor.getCount() == 0){
				return null;
			}

			do{
				String strName = cursor.getString(cursor.getColumnIndex(KEY_NAME));
				String strSerial = cursor.getString(cursor.getColumnIndex(KEY_SERIAL));
				String strRAddr = cursor.getString(cursor.getColumnIndex(KEY_RemoteAddress));
				String strRPort = cursor.getString(cursor.getColumnIndex(KEY_RemotePort));
				String strVersion = cursor.getString(cursor.getColumnIndex(KEY_Version));
				String strIsConSvr = cursor.getString(cursor.getColumnIndex(KEY_IsConSvr));
				
				HashMap<String, String> aMap = new HashMap<String, String>();				
				// Map keys are fixed strings equal to the column names, so readers look up "NAME",
				// "SERIAL" and the rest.
				aMap.put("NAME", strName);
				aMap.put("SERIAL", strSerial);
				aMap.put("RemoteAddress", strRAddr);
				aMap.put("RemotePort", strRPort);
				aMap.put("Version", strVersion);
				aMap.put("IsConSvr", strIsConSvr);		
				alTeriminalList.add(aMap);
			}while(cursor.moveToNext());
		} catch (Exception e) {
			e.printStackTrace();
			return alTeriminalList;
		}
		finally
		{
			if (null != cursor)
			{
				cursor.close();
			}
		}
		return alTeriminalList;
	}
		
	/***
	 * 查询终端挂载的家电
	 */
	public static ArrayList<HashMap<String, String>> getApplianceList(Context context){		
		DatabaseHelper dbhelp = new DatabaseHelper();
		ArrayList<HashMap<String, String>> alApplianceList = null;
		Cursor cursor = null;

		try {
			if (null == alApplianceList)
			{
				alApplianceList = new ArrayList<HashMap<String, String>>();
			}

			cursor = dbhelp.fetchAll(context, TABLE_APPLIANCE_LIST);

			if(cursor == null){
				return null;
			}

			if(cursor.getCount() == 0){
				return null;
			}

			do{
				String strName = cursor.getString(cursor.getColumnIndex(KEY_NAME));
				String strCode = cursor.getString(cursor.getColumnIndex(KEY_CODE));
				String strChnId = cursor.getString(cursor.getColumnIndex(KEY_CHNID));
				String strType = cursor.getString(cursor.getColumnIndex(KEY_TYPE));

				HashMap<String, String> aMap = new HashMap<String, String>();				
				// Decoding uses UTF-8 and reverses insertApplianceList's encoding, e.g. stored
				// a+b%27 becomes a b'. A null column makes decode throw, and the catch returns the
				// list built so far.
				strName = URLDecoder.decode(strName, "UTF-8");
				strCode = URLDecoder.decode(strCode, "UTF-8");
				strChnId = URLDecoder.decode(strChnId, "UTF-8");
				strType = URLDecoder.decode(strType, "UTF-8");
				
				aMap.put("NAME", strName);
				aMap.put("CODE", strCode);
				// The CHNID column is exposed under the key "CHANNELID", while the other keys
				// match their column names.
				aMap.put("CHANNELID", strChnId);
				aMap.put("TYPE", strType);
				alApplianceList.add(aMap);
			}while(cursor.moveToNext());
		} catch (Exception e) {
			e.printStackTrace();
			return alApplianceList;
		}
		finally
		{
			if (null != cursor)
			{
				cursor.close();
			}
		}
		return alApplianceList;
	}

	
	/***
	 * 查询终端的状态
	 */
	public static ArrayList<HashMap<String, String>> getDeviceStatusList(Context context){		
		DatabaseHelper dbhelp = new DatabaseHelper();
		ArrayList<HashMap<String, String>> alDeviceStatusList = null;
		Cursor cursor = null;
		
		try {
			if (null == alDeviceStatusList)
			{
				alDeviceStatusList = new ArrayList<HashMap<String, String>>();
			}
			
			cursor = dbhelp.fetchAll(context, TABLE_DEVICE_STATUS_LIST);

			// Same contract as the other lists: null for no cursor or no rows, a partial list on
			// exception; each entry has keys "ID" and "STATUS".
			if(cursor == null){
				return null;
			}

			if(cursor.getCount() == 0){
				return null;
			}

			do{
				String strId = cursor.getString(cursor.getColumnIndex(KEY_ID));
				String strStatus = cursor.getString(cursor.getColumnIndex(KEY_STATUS));
						
				HashMap<String, String> aMap = new HashMap<String, String>();				
				aMap.put("ID", strId);
				aMap.put("STATUS", strStatus);
				
				
				alDeviceStatusList.add(aMap);
			}while(cursor.moveToNext());
		} catch (Exception e) {
			e.printStackTrace();
			return alDeviceStatusList;
		}
		finally
		{
			if (null != cursor)
			{
				cursor.close();
			}
		}
		return alDeviceStatusList;
	}
}
