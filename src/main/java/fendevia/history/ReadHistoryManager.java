package fendevia.history;

import android.content.ContentValues;
import android.database.Cursor;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.tools.FILE;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The reading and listening history, one row per book in the app's database, newest first.
 */
public class ReadHistoryManager
{
	public static final String KEYWORD_ALL = "全部";

	private static final String TABLE = "readhistory";
	/** One entry: a book by its id, a local book (id 0) by its file. */
	private static final String WHERE_ENTRY = "bookid=? AND (bookid<>'0' OR path=?)";

	private static ReadHistoryManager sInstance;

	private boolean mTableReady;

	public static synchronized ReadHistoryManager getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new ReadHistoryManager();
		}
		return sInstance;
	}

	private synchronized void ensureTable()
	{
		if (!mTableReady)
		{
			DBAdapter.getInstance().execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
					+ " (bookid text, name text, path text, readposition text, chapindex integer,"
					+ " type integer, updatetime integer, tts text)");
			mTableReady = true;
		}
	}

	/**
	 * Adds the book to the history or moves it to the top with its new position.
	 */
	public void record(ReadHistoryModel model)
	{
		if (model == null || model.bookId == null)
		{
			return;
		}
		ensureTable();
		ContentValues cv = new ContentValues();
		cv.put("bookid", model.bookId);
		cv.put("name", model.bookName);
		cv.put("path", model.bookPath);
		cv.put("readposition", model.readposition);
		cv.put("chapindex", model.chapIndex);
		cv.put("type", model.type);
		cv.put("updatetime", model.updateTime > 0 ? model.updateTime : System.currentTimeMillis());
		cv.put("tts", model.isLastReadStatusTTS);
		if (DBAdapter.getInstance().update(TABLE, cv, WHERE_ENTRY, new String[] {model.bookId, String.valueOf(model.bookPath)}) == 0)
		{
			DBAdapter.getInstance().insert(TABLE, null, cv);
		}
	}

	/**
	 * Records a book opened in the reader, by its shelf entry when it has one, else by its file; a
	 * book without an id (a local one) is kept with id 0.
	 */
	public void recordBook(int bookId, String filePath, String position)
	{
		BookItem book = bookId > 0 ? DBAdapter.getInstance().queryBookID(bookId) : filePath == null ? null : DBAdapter.getInstance().queryBook(filePath);
		ReadHistoryModel model = new ReadHistoryModel();
		model.bookId = book != null && book.mBookID > 0 ? String.valueOf(book.mBookID) : bookId > 0 ? String.valueOf(bookId) : filePath == null ? null : "0";
		model.bookName = book != null && book.mName != null ? book.mName : filePath != null ? FILE.getNameNoPostfix(filePath) : model.bookId;
		model.bookPath = book != null && book.mFile != null ? book.mFile : filePath;
		model.readposition = position != null ? position : book == null ? null : book.mReadPosition;
		model.type = book == null ? 0 : book.mType;
		record(model);
	}

	public ReadHistoryModel getModel(String bookId)
	{
		List<ReadHistoryModel> list = query("bookid=?", new String[] {bookId});
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * All entries for "全部", else those whose name holds the keyword.
	 */
	public List<ReadHistoryModel> search(String keyword)
	{
		if (keyword == null || KEYWORD_ALL.equals(keyword))
		{
			return query(null, null);
		}
		return query("name LIKE ?", new String[] {"%" + keyword + "%"});
	}

	public void delete(Collection<ReadHistoryModel> models)
	{
		ensureTable();
		for (ReadHistoryModel model : models)
		{
			DBAdapter.getInstance().delete(TABLE, WHERE_ENTRY, new String[] {model.bookId, String.valueOf(model.bookPath)});
		}
	}

	private List<ReadHistoryModel> query(String selection, String[] args)
	{
		ensureTable();
		List<ReadHistoryModel> list = new ArrayList<>();
		Cursor c = DBAdapter.getInstance().query(TABLE, null, selection, args, null, null, "updatetime DESC");
		try
		{
			while (c.moveToNext())
			{
				ReadHistoryModel model = new ReadHistoryModel();
				model.bookId = c.getString(c.getColumnIndex("bookid"));
				model.bookName = c.getString(c.getColumnIndex("name"));
				model.bookPath = c.getString(c.getColumnIndex("path"));
				model.readposition = c.getString(c.getColumnIndex("readposition"));
				model.chapIndex = c.getInt(c.getColumnIndex("chapindex"));
				model.type = c.getInt(c.getColumnIndex("type"));
				model.updateTime = c.getLong(c.getColumnIndex("updatetime"));
				model.isLastReadStatusTTS = c.getString(c.getColumnIndex("tts"));
				model.mDbPosition = list.size();
				model.position = String.valueOf(list.size() + 1);
				list.add(model);
			}
		}
		finally
		{
			c.close();
		}
		return list;
	}
}
