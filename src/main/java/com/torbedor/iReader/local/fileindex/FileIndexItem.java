package com.torbedor.iReader.local.fileindex;

/**
 * A book file found by the file index: its path, creation time, name pinyin and size.
 */
public class FileIndexItem
{
	public String mPath;
	public long   mCreateTime;
	public String mPY;
	public long   mFileSize;
}
