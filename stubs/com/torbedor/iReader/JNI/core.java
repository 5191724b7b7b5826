/*
 * Stand-in for the native layout engine (a native library that is not part of this program):
 * the engine-wide calls. Positions are character offsets into the book's text, as decimal
 * strings.
 */
package com.torbedor.iReader.JNI;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.security.MessageDigest;

public class core
{
	/** The trusted time (seconds) that DRM checks use; 0 until set. */
	private static long sTrustedTime;

	/**
	 * Sets the trusted time from a downloaded time token (seconds since 1970). 0 when taken, -1
	 * for a token that is not a time.
	 */
	public static int setMemTime(String token)
	{
		try
		{
			long time = Long.parseLong(token.trim());
			if (time <= 0)
				return -1;
			sTrustedTime = time;
			return 0;
		}
		catch (Exception e)
		{
			return -1;
		}
	}

	/** Falls back to the phone's clock (seconds); 0 when taken. */
	public static int setPhoneCurtTime(long seconds)
	{
		if (seconds <= 0)
			return -1;
		sTrustedTime = seconds;
		return 0;
	}

	public static long getTrustedTime()
	{
		return sTrustedTime;
	}

	/** The version a serialized EPUB's public resource file names on its first line; -1 if none. */
	public static int getSerialEpubPubResVersion(String path)
	{
		try (BufferedReader reader = new BufferedReader(new FileReader(path)))
		{
			String line = reader.readLine();
			return line == null ? -1 : Integer.parseInt(line.trim());
		}
		catch (Exception e)
		{
			return -1;
		}
	}

	/** The position offset characters after position. */
	public String convertPosition(String position, int offset)
	{
		return String.valueOf(toOffset(position) + offset);
	}

	/** Negative, 0 or positive as position a lies before, at or after b. */
	public static int comparePosition(String a, String b)
	{
		return Integer.compare(toOffset(a), toOffset(b));
	}

	public static String getFileMD5(String path)
	{
		try (InputStream in = new FileInputStream(new File(path)))
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
			{
				md.update(buf, 0, n);
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest())
			{
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		}
		catch (Exception e)
		{
			return "";
		}
	}

	public static int toOffset(String position)
	{
		try
		{
			return position == null ? 0 : Integer.parseInt(position.trim());
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}
}
