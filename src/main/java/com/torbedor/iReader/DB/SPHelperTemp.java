package com.torbedor.iReader.DB;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;

/**
 * Short-lived app state (flags, timers, cached values) kept in SharedPreferences.
 */
public class SPHelperTemp
{
	private static final String SP_NAME = "ireader_sp_temp";

	private static SPHelperTemp instance;

	private final SharedPreferences mSP;

	private SPHelperTemp()
	{
		mSP = APP.getAppContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized SPHelperTemp getInstance()
	{
		if (instance == null)
		{
			instance = new SPHelperTemp();
		}
		return instance;
	}

	public boolean getBoolean(String key, boolean defValue)
	{
		return mSP.getBoolean(key, defValue);
	}

	public int getInt(String key, int defValue)
	{
		return mSP.getInt(key, defValue);
	}

	public void setInt(String key, int value)
	{
		mSP.edit().putInt(key, value).apply();
	}

	public long getLong(String key, long defValue)
	{
		return mSP.getLong(key, defValue);
	}

	public void setLong(String key, long value)
	{
		mSP.edit().putLong(key, value).apply();
	}

	public String getString(String key, String defValue)
	{
		return mSP.getString(key, defValue);
	}

	public void setString(String key, String value)
	{
		mSP.edit().putString(key, value).apply();
	}

	public float getFloat(String key, float defValue)
	{
		return mSP.getFloat(key, defValue);
	}
}
