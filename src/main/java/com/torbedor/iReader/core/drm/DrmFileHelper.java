package com.torbedor.iReader.core.drm;

/**
 * Where a DRM-protected (type 5) book keeps its key file.
 */
public class DrmFileHelper
{
	public static String getDrmFilePath(int bookId)
	{
		return DrmPath.getBookKeyPath(bookId);
	}
}
