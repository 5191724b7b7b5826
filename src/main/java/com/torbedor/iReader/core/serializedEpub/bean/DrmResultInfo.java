package com.torbedor.iReader.core.serializedEpub.bean;

/**
 * Why a DRM token request failed: the server's code, message and status, for which chapter.
 */
public class DrmResultInfo
{
	public final int    code;
	public final String msg;
	public final int    bookId;
	public final int    chapterId;
	public final int    msgType;
	public final int    status;

	public DrmResultInfo(int code, String msg, int bookId, int chapterId, int msgType, int status)
	{
		this.code = code;
		this.msg = msg;
		this.bookId = bookId;
		this.chapterId = chapterId;
		this.msgType = msgType;
		this.status = status;
	}

	@Override
	public String toString()
	{
		return "code=" + code + ",msg=" + msg + ",bookId=" + bookId + ",chapterId=" + chapterId + ",msgType=" + msgType
				+ ",status=" + status;
	}
}
