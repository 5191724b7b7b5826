package com.torbedor.iReader.tools;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;

/**
 * File helpers working on path names. None of them throws: failures are logged and reported
 * through the return value.
 */
public class FILE
{
	public static boolean isExist(String path)
	{
		if (path == null || path.length() == 0)
		{
			return false;
		}
		return new File(path).exists();
	}

	public static boolean isDirExist(String path)
	{
		if (path == null || path.length() == 0)
		{
			return false;
		}
		File file = new File(path);
		return file.exists() && file.isDirectory();
	}

	/**
	 * Deletes a file, or a folder with everything in it.
	 */
	public static boolean delete(String path)
	{
		if (path == null || path.length() == 0)
		{
			return false;
		}
		return delete(new File(path));
	}

	private static boolean delete(File file)
	{
		if (file.isDirectory())
		{
			File[] children = file.listFiles();
			if (children != null)
			{
				for (File child : children)
				{
					delete(child);
				}
			}
		}
		return file.delete();
	}

	/**
	 * Renames the file first, so a reader never sees a half-deleted file, then deletes it.
	 */
	public static void deleteFileSafe(String path)
	{
		if (!isExist(path))
		{
			return;
		}
		File file = new File(path);
		File tmp = new File(path + "." + System.currentTimeMillis() + ".del");
		if (file.renameTo(tmp))
		{
			delete(tmp);
		}
		else
		{
			delete(file);
		}
	}

	/**
	 * Moves src to dst, replacing dst. Falls back to copy and delete when renameTo fails.
	 */
	public static boolean rename(String src, String dst)
	{
		if (!isExist(src) || dst == null || dst.length() == 0)
		{
			return false;
		}
		File srcFile = new File(src);
		File dstFile = new File(dst);
		if (srcFile.getAbsolutePath().equals(dstFile.getAbsolutePath()))
		{
			return true;
		}
		createDirWithFile(dst);
		if (dstFile.exists())
		{
			dstFile.delete();
		}
		if (srcFile.renameTo(dstFile))
		{
			return true;
		}
		if (copyFileUsingFileChannels(src, dst))
		{
			srcFile.delete();
			return true;
		}
		return false;
	}

	public static boolean createDir(String path)
	{
		if (path == null || path.length() == 0)
		{
			return false;
		}
		File dir = new File(path);
		return dir.isDirectory() || dir.mkdirs();
	}

	/**
	 * Creates the parent folders of a file path.
	 */
	public static boolean createDirWithFile(String filePath)
	{
		if (filePath == null || filePath.length() == 0)
		{
			return false;
		}
		File parent = new File(filePath).getParentFile();
		return parent == null || parent.isDirectory() || parent.mkdirs();
	}

	public static String getExt(String path)
	{
		if (path == null)
		{
			return "";
		}
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
	}

	/**
	 * The file's name without folder and extension.
	 */
	public static String getNameNoPostfix(String path)
	{
		if (path == null)
		{
			return "";
		}
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? name : name.substring(0, dot);
	}

	public static long getSize(String path)
	{
		if (!isExist(path))
		{
			return 0;
		}
		return new File(path).length();
	}

	public static long getFileSize(File file)
	{
		if (file == null || !file.exists())
		{
			return 0;
		}
		return file.length();
	}

	public static boolean writeFile(byte[] data, String path)
	{
		return writeFileReturnError(data, path).length() == 0;
	}

	/**
	 * Writes data to path, replacing the file. Returns "" on success, else the reason.
	 */
	public static String writeFileReturnError(byte[] data, String path)
	{
		if (data == null || path == null || path.length() == 0)
		{
			return "invalid argument";
		}
		createDirWithFile(path);
		FileOutputStream out = null;
		try
		{
			out = new FileOutputStream(path);
			out.write(data);
			out.flush();
			return "";
		}
		catch (IOException e)
		{
			LOG.e(e);
			return String.valueOf(e.getMessage());
		}
		finally
		{
			close(out);
		}
	}

	public static byte[] readToByte(String path)
	{
		if (!isExist(path))
		{
			return null;
		}
		InputStream in = null;
		try
		{
			in = new FileInputStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		}
		catch (IOException e)
		{
			LOG.e(e);
			return null;
		}
		finally
		{
			close(in);
		}
	}

	/**
	 * The file's text as UTF-8, or null when it cannot be read.
	 */
	public static String read(String path)
	{
		byte[] data = readToByte(path);
		if (data == null)
		{
			return null;
		}
		try
		{
			return new String(data, "UTF-8");
		}
		catch (IOException e)
		{
			return null;
		}
	}

	public static boolean copyFileUsingFileChannels(String src, String dst)
	{
		if (!isExist(src) || dst == null)
		{
			return false;
		}
		createDirWithFile(dst);
		FileInputStream in = null;
		FileOutputStream out = null;
		try
		{
			in = new FileInputStream(src);
			out = new FileOutputStream(dst);
			FileChannel input = in.getChannel();
			FileChannel output = out.getChannel();
			long size = input.size();
			long done = 0;
			while (done < size)
			{
				long n = output.transferFrom(input, done, size - done);
				if (n <= 0)
				{
					break;
				}
				done += n;
			}
			return true;
		}
		catch (IOException e)
		{
			LOG.e(e);
			return false;
		}
		finally
		{
			close(in);
			close(out);
		}
	}

	public static void close(Closeable closeable)
	{
		if (closeable == null)
		{
			return;
		}
		try
		{
			closeable.close();
		}
		catch (Exception e)
		{
			LOG.e(e);
		}
	}
}
