package com.torbedor.iReader.core.serializedEpub.bean;

/**
 * A chapter of a serialized book to fetch: where from, and whether its DRM token is skipped.
 */
public class DownloadInfo
{
	public int     bookId;
	public int     chapterId;
	public String  downloadUrl;
	public boolean skipDrm;
	public String  bookName;
	public String  bookName2;
	/** 2 a chapter, 5 a whole book. */
	public int     type;
	public int     feeUnit;
}
