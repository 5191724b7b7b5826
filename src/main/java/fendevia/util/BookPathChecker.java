package fendevia.util;

import android.text.TextUtils;

import java.io.File;

/**
 * Whether a book's file is on this device.
 */
public class BookPathChecker
{
	public static boolean isExist(String path)
	{
		return !TextUtils.isEmpty(path) && new File(path).isFile();
	}
}
