package fendevia.chapter;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.read.chap.ChapterListHandler;

import java.io.File;

import javax.xml.parsers.SAXParserFactory;

/**
 * How many chapters of a book (of any type: text, listening 26, album 27) the app has in its
 * saved chapter list; 0 when there is none.
 */
public class ChapterCountHelper
{
	public static int getChapterCount(int type, int bookId)
	{
		File file = new File(PATH.getChapListPathName_New(bookId));
		if (!file.exists())
			return 0;
		try
		{
			ChapterListHandler handler = new ChapterListHandler();
			SAXParserFactory.newInstance().newSAXParser().parse(file, handler);
			return handler.chapterCount;
		}
		catch (Exception e)
		{
			return 0;
		}
	}
}
