package com.torbedor.iReader.DB;

/**
 * Short-lived app state (flags, timers, cached values) kept in SharedPreferences.
 */
public class SPHelperTemp extends PreferenceStore
{
	private static SPHelperTemp instance;

	private SPHelperTemp()
	{
		super("ireader_sp_temp");
	}

	public static synchronized SPHelperTemp getInstance()
	{
		if (instance == null)
		{
			instance = new SPHelperTemp();
		}
		return instance;
	}

	public float getFloat(String key, float defValue)
	{
		return mSP.getFloat(key, defValue);
	}
}
