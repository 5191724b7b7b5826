package com.torbedor.iReader.read.Book;

import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.runtime.Book_Property;
import com.torbedor.iReader.JNI.runtime.EngineBaseCore;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.read.TtsNew.utils.MsgLiveData;
import com.torbedor.iReader.tools.FILE;

import java.util.ArrayList;

/**
 * An open book: its shelf row and what is known of its chapters; once an engine is set, the
 * engine side too (opening, catalog, reading position, bookmarks).
 */
public class BookContext extends AbsBook
{
	protected BookItem       mBookItem;
	protected EngineBaseCore mEngine;
	protected Book_Property  mBookProperty;
	protected boolean        mOpened;
	/** Whether the book has been shown at its saved position; until then there is none to save. */
	protected boolean        mPositionRestored;

	public BookContext(BookItem bookItem)
	{
		mBookItem = bookItem;
	}

	/**
	 * The book at this path, from its shelf row or else from the file. Null for an empty path or a
	 * file that is neither on disk nor on the shelf.
	 */
	public static BookContext create(String bookPath)
	{
		if (TextUtils.isEmpty(bookPath))
		{
			return null;
		}
		BookItem item = DBAdapter.getInstance().queryBook(bookPath);
		Book_Property property = LayoutCore.getFileBookProperty(bookPath);
		int type = property.getBookType();
		if (item == null)
		{
			// An online book's chapters are fetched as it is read, so it needs no file.
			if (!FILE.isExist(bookPath) && type != Book_Property.TYPE_EBK3)
			{
				return null;
			}
			item = new BookItem();
			item.mFile = bookPath;
			item.mName = FILE.getNameNoPostfix(bookPath);
			item.mBookID = property.getBookId();
			item.mType = type;
		}
		if (type == Book_Property.TYPE_EBK3 || type == Book_Property.TYPE_SERIAL_EPUB)
		{
			return new CatalogBook(item);
		}
		return new BookContext(item);
	}

	public BookItem getBookItem()
	{
		return mBookItem;
	}

	/** The engine's chapter count once the book is open, else the shelf row's. */
	public int getChapterCount()
	{
		return mEngine != null && mEngine.isOpened() ? mEngine.getCatalogCount() : mBookItem.mChapterCount;
	}

	public void setLayoutCore(LayoutCore layoutCore)
	{
		mEngine = layoutCore;
	}

	public void setEngineCore(EngineBaseCore engineCore)
	{
		mEngine = engineCore;
	}

	public core getCore()
	{
		return mEngine;
	}

	public Book_Property getBookProperty()
	{
		if (mBookProperty == null)
		{
			mBookProperty = LayoutCore.getFileBookProperty(mBookItem.mFile);
		}
		return mBookProperty;
	}

	public void setBookName(String name)
	{
		if (!TextUtils.isEmpty(name))
		{
			mBookItem.mName = name;
		}
	}

	/** Opens the book file in the engine; 0 on success, else the engine's error code. */
	public int open()
	{
		int status = mEngine.openBook(mBookItem.mFile, null);
		mOpened = status == 0;
		mPositionRestored = false;
		return status;
	}

	public boolean isOpened()
	{
		return mOpened;
	}

	/**
	 * Shows the book once the engine has it open (the listening engine opens the file itself);
	 * the key names the book to the engine.
	 */
	public void open(String key)
	{
		mOpened = mEngine.isOpened() && openContent();
	}

	/** Shows the book at its saved reading position (the start when there is none). */
	public boolean openContent()
	{
		String position = TextUtils.isEmpty(mBookItem.mReadPosition) ? "0" : mBookItem.mReadPosition;
		mPositionRestored = true;
		if (mEngine.openPosition(position))
		{
			return true;
		}
		mPositionRestored = mEngine.getOpenError().code == EngineBaseCore.ERROR_POSITION && mEngine.openPosition("0");
		return mPositionRestored;
	}

	/** The catalog; null while it is not ready (then it is posted to liveData with what 1). */
	public ArrayList<ChapterItem> getChapterList(boolean refresh, MsgLiveData<ArrayList<ChapterItem>> liveData)
	{
		return mEngine == null || !mEngine.isOpened() ? null : mEngine.getCatalogItems();
	}

	public ArrayList<ChapterItem> loadChapterList(boolean refresh, MsgLiveData<ArrayList<ChapterItem>> liveData)
	{
		return getChapterList(refresh, liveData);
	}

	/** The chapter shown (from 0). */
	public int getCatalogIndex()
	{
		return mEngine == null ? 0 : mEngine.getCatalogIndexCur();
	}

	/** The first chapter of the book that is read (from 0). */
	public int getStartChapter()
	{
		return 0;
	}

	/** Books may be read aloud; no book is barred here (a bar comes with the opening bean). */
	public boolean isTtsAllowed()
	{
		return true;
	}

	/**
	 * Keeps the engine's position as the reading position, in the shelf row if the book is there;
	 * not before the saved one has been restored.
	 */
	public void saveReadPosition()
	{
		if (mEngine == null || !mEngine.isOpened() || !mPositionRestored)
		{
			return;
		}
		mBookItem.mReadPosition = mEngine.getPosition();
		if (mBookItem.mID > 0)
		{
			DBAdapter.getInstance().updateBook(mBookItem);
		}
	}

	/** Marks the current position; the summary defaults to the text there. */
	public boolean addBookMark(String summary, float x, float y)
	{
		BookMark mark = new BookMark();
		mark.mBookID = mBookItem.mID;
		mark.mBookPath = mBookItem.mFile;
		mark.mPositon = mEngine.getPosition();
		mark.mDate = System.currentTimeMillis();
		if (summary == null && mEngine instanceof LayoutCore)
		{
			summary = ((LayoutCore) mEngine).getPageText().trim();
			summary = summary.substring(0, Math.min(30, summary.length()));
		}
		mark.mSummary = summary;
		mark.mID = BookMarkDAO.getInstance().insert(mark);
		return mark.mID > 0;
	}

	public ArrayList<BookMark> getBookMarkList()
	{
		return BookMarkDAO.getInstance().queryByPath(mBookItem.mFile);
	}

	public boolean deleteBookMarks(ArrayList<BookMark> marks)
	{
		boolean deleted = true;
		for (BookMark mark : marks)
		{
			deleted &= BookMarkDAO.getInstance().delete(mark) > 0;
		}
		return deleted;
	}
}
