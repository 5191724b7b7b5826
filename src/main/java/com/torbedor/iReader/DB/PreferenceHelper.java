package com.torbedor.iReader.DB;

/**
 * The listening state the audio side keeps (last task, playing flag), in the app settings file.
 */
public class PreferenceHelper extends PreferenceStore
{
	private static PreferenceHelper instance;

	PreferenceHelper()
	{
		super("ireader_sp");
	}

	public static synchronized PreferenceHelper getInstance()
	{
		if (instance == null)
		{
			instance = new PreferenceHelper();
		}
		return instance;
	}

	public void setBoolean(String key, boolean value)
	{
		mSP.edit().putBoolean(key, value).apply();
	}
}
