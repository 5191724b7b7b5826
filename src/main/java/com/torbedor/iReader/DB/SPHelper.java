package com.torbedor.iReader.DB;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;

/**
 * App settings kept in SharedPreferences.
 */
public class SPHelper
{
	private static final String SP_NAME = "ireader_sp";
	private static final String KEY_IDEA_SWITCH = "idea_switch";

	private static SPHelper instance;

	private final SharedPreferences mSP;

	private SPHelper()
	{
		mSP = APP.getAppContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized SPHelper getInstance()
	{
		if (instance == null)
		{
			instance = new SPHelper();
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

	/**
	 * Whether the reader shows other readers' ideas; on unless turned off.
	 */
	public boolean isIdeaSwitchOn()
	{
		return mSP.getBoolean(KEY_IDEA_SWITCH, true);
	}
}
