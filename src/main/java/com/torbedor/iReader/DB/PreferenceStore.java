package com.torbedor.iReader.DB;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;

/**
 * Getters and setters over one SharedPreferences file.
 */
abstract class PreferenceStore
{
	protected final SharedPreferences mSP;

	PreferenceStore(String name)
	{
		mSP = APP.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE);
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

	public void setBoolean(String key, boolean value)
	{
		mSP.edit().putBoolean(key, value).apply();
	}
}
