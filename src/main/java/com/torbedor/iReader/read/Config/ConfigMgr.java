package com.torbedor.iReader.read.Config;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;

/**
 * Holds the general and the reading configuration, loaded from and saved to SharedPreferences.
 * Fields may be read directly; the change methods set a field and save it.
 */
public class ConfigMgr
{
	private static final String SP_NAME = "ireader_config";

	private static ConfigMgr instance;

	private final SharedPreferences mSP;
	private final GeneralConfig     mGeneralConfig;
	private final ReadConfig        mReadConfig;

	private ConfigMgr()
	{
		mSP = APP.getAppContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		mGeneralConfig = new GeneralConfig();
		mReadConfig = new ReadConfig();
	}

	public static synchronized ConfigMgr getInstance()
	{
		if (instance == null)
		{
			instance = new ConfigMgr();
		}
		return instance;
	}

	public GeneralConfig getGeneralConfig()
	{
		return mGeneralConfig;
	}

	public ReadConfig getReadConfig()
	{
		return mReadConfig;
	}

	/**
	 * App-wide settings.
	 */
	public class GeneralConfig
	{
		public boolean mEnableNight;
		public boolean mEnableRecommend;

		GeneralConfig()
		{
			mEnableNight = mSP.getBoolean("enableNight", false);
			mEnableRecommend = mSP.getBoolean("enableRecommend", true);
		}

		public void enableNight(boolean enable)
		{
			mEnableNight = enable;
			mSP.edit().putBoolean("enableNight", enable).apply();
		}

		public void enableRecommend(boolean enable)
		{
			mEnableRecommend = enable;
			mSP.edit().putBoolean("enableRecommend", enable).apply();
		}
	}

	/**
	 * Reader and read-aloud settings.
	 */
	public class ReadConfig
	{
		public boolean mEnableTwoPage;
		/** true for vertical (scrolling) layout. */
		public boolean mIsVLayout;
		/** 0 portrait, 1 landscape. */
		public int     mScreenDirection;
		public int     mBookEffectMode;
		/** 0 local (L) voice, otherwise online (O) voice. */
		public int     mTTSMode;
		public int     mTTSSpeed;
		public String  mTTSVoiceL;
		public String  mTTSVoiceO;
		public String  mTTSNameL;
		public String  mTTSNameO;

		ReadConfig()
		{
			mEnableTwoPage = mSP.getBoolean("enableTwoPage", false);
			mIsVLayout = mSP.getBoolean("isVLayout", false);
			mScreenDirection = mSP.getInt("screenDirection", 0);
			mBookEffectMode = mSP.getInt("bookEffectMode", 1);
			mTTSMode = mSP.getInt("ttsMode", 0);
			mTTSSpeed = mSP.getInt("ttsSpeed", 50);
			mTTSVoiceL = mSP.getString("ttsVoiceL", null);
			mTTSVoiceO = mSP.getString("ttsVoiceO", null);
			mTTSNameL = mSP.getString("ttsNameL", null);
			mTTSNameO = mSP.getString("ttsNameO", null);
		}

		public boolean isNightMode()
		{
			return mGeneralConfig.mEnableNight;
		}

		public void enableTwoPage(boolean enable)
		{
			mEnableTwoPage = enable;
			mSP.edit().putBoolean("enableTwoPage", enable).apply();
		}

		public void changeHVLayout(boolean vertical)
		{
			mIsVLayout = vertical;
			mSP.edit().putBoolean("isVLayout", vertical).apply();
		}

		public void changeScreenDirctionTo(int direction)
		{
			mScreenDirection = direction;
			mSP.edit().putInt("screenDirection", direction).apply();
		}

		public void changeTurnBookEffectTo(int mode)
		{
			mBookEffectMode = mode;
			mSP.edit().putInt("bookEffectMode", mode).apply();
		}

		public void changeTTSSpeedTo(int speed)
		{
			mTTSSpeed = speed;
			mSP.edit().putInt("ttsSpeed", speed).apply();
		}
	}
}
