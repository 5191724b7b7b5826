package com.torbedor.iReader.read.util;

import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;

/**
 * Whether the reader is the activity in front, and since when.
 */
public class ReadUtil
{
	public static final String readerActivityName = Activity_BookBrowser_TXT.class.getName();

	public static boolean isReaderActivityResumed;

	/** When the reader last came to the front; 0 while another activity is in front. */
	public static long readerResumedTime;

	public static void refresh()
	{
		if (isReaderActivityResumed)
		{
			if (readerResumedTime == 0)
			{
				readerResumedTime = System.currentTimeMillis();
			}
		}
		else
		{
			readerResumedTime = 0;
		}
	}
}
