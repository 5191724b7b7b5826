package fendevia.request;

import fendevia.drm.ChapterDownloader;

/**
 * Downloads a serialized EPUB's public resource file to a path.
 */
public class EpubResRequest extends ChapterDownloader
{
	public EpubResRequest(int bookId, String url, String path)
	{
		super(bookId, url, path, true, "epubres");
	}
}
