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
}
