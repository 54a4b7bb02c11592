/*
 * Holds process-wide state for the app. It installs MultiDex, initializes xUtils, reads this
 * package's info, and starts a background thread that collects distinct area names from SelectDB.
 * It keeps the login flag, the user objects, khdm and a passonMap, which screens read and write
 * through getters and setters. judgeIsWaterHeaterFirstStart records the version code in
 * SharedPreferences to detect the first run of each version.
 */
package com.solsarel.aj.base;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.support.multidex.MultiDex;

import com.solsarel.hysmartplus.db.DBean;
import com.solsarel.hysmartplus.db.SelectDB;
import com.solsarel.hysmartplus.entity.AccountBean;
import com.solsarel.hysmartplus.model.UserBase;
import com.solsarel.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.xutils.x;

public class LibApplication extends Application
{

	 
	boolean isFirstStart = false;
	public HashMap<String, Object> passonMap = new HashMap<String, Object>();
	// 应用版本信息
	PackageInfo packageInfo;

	private UserBase userBase;// 用户信息
	private AccountBean userDetail;
	private final String HYSmartVersionCode = "HYSmartVersionCode";

	@Override
	protected void attachBaseContext(Context base)
	{
		super.attachBaseContext(base);
		// MultiDex is installed here, before onCreate, so classes from secondary dex files can
		// load.
		MultiDex.install(this);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		x.Ext.init(this);

		try
		{
			// If the lookup throws, the exception is dropped and packageInfo stays null, which
			// getPackageInfo then returns.
			packageInfo = getPackageManager().getPackageInfo(getPackageName(),
					0);
		}
		catch (Exception e)
		{
		}

		// Area loading runs off the main thread. getAreas returns null until initAreas has
		// assigned the list.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				initAreas();
			}
		}).start();

	}

	private ArrayList<String> areas;

	private void initAreas()
	{
		areas = new ArrayList<String>();
		// Walks the provinces, then each province's cities by its pcode, then each city's
		// districts, adding names in that order.
		for (DBean province : getArea().selectAllProvinces())
		{
			if (!isD(province.getName()))
				areas.add(province.getName());
			for (DBean city : getArea().selectAllCitys(province.getPcode()))
			{
				if (!isD(city.getName()))
					areas.add(city.getName());
				for (DBean district : getArea().selectAllDistrict(
						city.getPcode()))
				{
					if (!isD(district.getName()))
						areas.add(district.getName());
				}
			}
		}
	}

	private boolean isD(String val)
	{
		// A linear scan, so each insert costs the current list size. A name repeated at any level,
		// such as a city named like its province, is kept once.
		for (String name : areas)
		{
			if (val.equals(name))
				return true;
		}
		return false;
	}

	public SelectDB getArea()
	{
		// A new SelectDB is constructed on every call, so initAreas builds one for each province
		// and city lookup.
		return new SelectDB(this);
	}

	public PackageInfo getPackageInfo()
	{
		return packageInfo;
	}

	private boolean isLogin = false;

	public boolean isLogin()
	{
		return isLogin;
	}

	public void setLogin(boolean isLogin)
	{
		this.isLogin = isLogin;
	}

	private String khdm = "";

	public String getKhdm()
	{
		return khdm;
	}

	public void setKhdm(String khdm)
	{
		// A value that StringUtils.isEmpty reports as empty is ignored, and the previous khdm is
		// kept.
		if (!StringUtils.isEmpty(khdm))
			this.khdm = khdm;
	}

	public boolean isFirstStart()
	{
		return isFirstStart;
	}

	public AccountBean getUserDetail()
	{
		return userDetail;
	}

	public void setUserDetail(AccountBean userDetail)
	{
		this.userDetail = userDetail;
	}

	public UserBase getUserBase()
	{
		return userBase;
	}

	public void setUserBase(UserBase userBase)
	{
		this.userBase = userBase;
	}

	public void setFirstStart(boolean isFirstStart)
	{
		this.isFirstStart = isFirstStart;
	}

	public ArrayList<String> getAreas()
	{
		return areas;
	}

	/**
	 * 判断当前版本是否第一次运行，并记录当前版本号
	 */

	public boolean judgeIsWaterHeaterFirstStart()
	{
		boolean result = false;
		SharedPreferences sp = getSharedPreferences(getPackageName(),
				Context.MODE_PRIVATE);
		// 0 is the default when nothing has been stored yet, so it marks a version never recorded.
		int odversionCode = sp.getInt(HYSmartVersionCode, 0);

		int versionCode = packageInfo.versionCode;
		// If 5 is stored and the current version is 6, the method writes 6 and returns true; the
		// next call finds 6 and returns false. This relies on packageInfo from onCreate being
		// non-null.
		if (odversionCode == 0 || odversionCode != versionCode)
		{
			sp.edit().putInt(HYSmartVersionCode, versionCode).commit();
			isFirstStart = true;
			result = true;
		}
		else
		{
			isFirstStart = false;
		}
		return result;
	}

}
