package com.torbedor.iReader.local.fileindex;

import java.io.Serializable;

/**
 * A book file found by the file index: its path, creation time, name pinyin and size, and when it
 * is sent over Wi-Fi its upload state (mUploadStatus 0 none, 2 waiting, 1 sending, 4 failed,
 * 5 sent) and progress.
 */
public class FileIndexItem implements Serializable
{
	public String mPath;
	public long   mCreateTime;
	public String mPY;
	public long   mFileSize;
	public String mFileName;
	public int    mUploadStatus;
	public long   mUploadSize;
	public long   mTotalSize;
}
