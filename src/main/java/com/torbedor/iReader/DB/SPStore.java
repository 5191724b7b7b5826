package com.torbedor.iReader.DB;

/**
 * Writes the listening state that PreferenceHelper reads, through the same store.
 */
public class SPStore
{
	private static SPStore instance;

	public static synchronized SPStore getInstance()
	{
		if (instance == null)
		{
			instance = new SPStore();
		}
		return instance;
	}

	public void putInt(String key, int value)
	{
		PreferenceHelper.getInstance().setInt(key, value);
	}

	public void putBoolean(String key, boolean value)
	{
		PreferenceHelper.getInstance().setBoolean(key, value);
	}
}
