package com.torbedor.iReader.tools;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 (ECB, PKCS5 padding) with keys of 16 ASCII characters.
 */
public class AesUtil
{
	private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	public static String generateKey()
	{
		SecureRandom random = new SecureRandom();
		StringBuilder key = new StringBuilder(16);
		for (int i = 0; i < 16; i++)
		{
			key.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		return key.toString();
	}

	private static Cipher cipher(int mode, String key) throws Exception
	{
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
		return cipher;
	}

	/** Writes source encrypted with key to target. */
	public static boolean encryptFile(String key, String source, String target) throws Exception
	{
		Cipher encryptCipher = cipher(Cipher.ENCRYPT_MODE, key);
		InputStream in = new FileInputStream(source);
		OutputStream out;
		try
		{
			out = new CipherOutputStream(new FileOutputStream(target), encryptCipher);
		}
		catch (Exception e)
		{
			in.close();
			throw e;
		}
		try
		{
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1)
			{
				out.write(buf, 0, n);
			}
			return true;
		}
		finally
		{
			in.close();
			out.close();
		}
	}

	public static byte[] decrypt(String key, byte[] data) throws Exception
	{
		return cipher(Cipher.DECRYPT_MODE, key).doFinal(data);
	}
}
