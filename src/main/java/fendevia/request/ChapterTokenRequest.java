package fendevia.request;

import fendevia.drm.DrmTokenTask;

/**
 * The reader's name for the chapter DRM token task.
 */
public class ChapterTokenRequest extends DrmTokenTask
{
	public ChapterTokenRequest(int bookId, int chapterId, boolean notifyEnable)
	{
		super(bookId, chapterId, notifyEnable);
	}

	public static byte[] loadToken(int bookId, int chapterId, StringBuilder token)
	{
		return getDrmTokenBytes(bookId, chapterId, token);
	}
}
