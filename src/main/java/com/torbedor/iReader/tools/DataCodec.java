package com.torbedor.iReader.tools;

import android.util.Base64;

/**
 * The encoding of the app's own text files: Base64, so that what encode writes decode reads back.
 */
public class DataCodec
{
	public static byte[] encode(byte[] data)
	{
		return Base64.encode(data, Base64.NO_WRAP);
	}

	public static byte[] decode(byte[] data)
	{
		return Base64.decode(data, Base64.NO_WRAP);
	}
}
