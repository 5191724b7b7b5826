package com.torbedor.iReader.DB;

/**
 * App settings kept in SharedPreferences.
 */
public class SPHelper extends PreferenceStore
{
	private static final String KEY_IDEA_SWITCH = "idea_switch";

	private static SPHelper instance;

	private SPHelper()
	{
		super("ireader_sp");
	}

	public static synchronized SPHelper getInstance()
	{
		if (instance == null)
		{
			instance = new SPHelper();
		}
		return instance;
	}

	/**
	 * Whether the reader shows other readers' ideas; on unless turned off.
	 */
	public boolean isIdeaSwitchOn()
	{
		return mSP.getBoolean(KEY_IDEA_SWITCH, true);
	}
}
