package com.torbedor.iReader.voice.util;

import com.torbedor.iReader.DB.PreferenceHelper;

/**
 * The last listening task as AudioPlayEntryUtils saved it.
 */
public class AudioRecoverUtils
{
	/**
	 * The book id of the last audio task, -1 when none was saved.
	 */
	public static int getLastTingBookId()
	{
		return PreferenceHelper.getInstance().getInt("SP_TING_LAST_TASK_BOOKID", -1);
	}

	/**
	 * "tts" for read-aloud, "voice" for real-person audio, "" when nothing was played.
	 */
	public static String getCurSoundTypeStr()
	{
		int type = PreferenceHelper.getInstance().getInt("SP_TING_LAST_TASK_FLOAT_TYPE", -1);
		return type == 1 ? "tts" : type == 2 ? "voice" : "";
	}

	/**
	 * The free-time bar shows while the last task is read-aloud.
	 */
	public static boolean isShowTimerLayout()
	{
		return PreferenceHelper.getInstance().getInt("SP_TING_LAST_TASK_FLOAT_TYPE", -1) == 1;
	}
}
