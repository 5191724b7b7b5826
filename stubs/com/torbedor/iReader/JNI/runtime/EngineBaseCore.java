/*
 * Stand-in for the native layout engine (a native library that is not part of this program):
 * opens a plain-text book, splits it into chapters at their headings, and answers positions,
 * chapters and read-aloud text. Positions are character offsets into the book's text, as decimal
 * strings. Events go to the JNIHandler's handler: 90004 once a book is open (load the catalog).
 * An online book (type 10, or a serialized EPUB, type 24) is its saved chapter list (PATH.getChapListPathName_New) and the chapter
 * files downloaded so far, in order; a chapter that is not there yet is asked for with 90009
 * (arg1 the book id, arg2 the chapter id; for type 24 the chapter index, id - 1).
 */
package com.torbedor.iReader.JNI.runtime;

import android.os.Handler;

import com.torbedor.iReader.JNI.JNIHandler;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.JNIPositionContent;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EngineBaseCore extends core
{
	public static final int ERROR_NONE        = 0;
	/** The file can't be read. */
	public static final int ERROR_FILE        = 1;
	/** A format this engine does not lay out. */
	public static final int ERROR_FORMAT      = 2;
	/** The position to open lies outside the book. */
	public static final int ERROR_POSITION    = 3;
	public static final int EVENT_BOOK_OPENED = 90004;
	public static final int EVENT_NEED_CHAPTER = 90009;

	private static final Pattern HEADING = Pattern.compile(
			"^[ \\t\\u3000]*((第[0-9零〇一二三四五六七八九十百千两]+[章节回卷集部篇])|(chapter[ \\t]+[0-9ivxlc]+))[^\\n]{0,40}$",
			Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);

	protected final JNIHandler mJNIHandler;
	protected JNITokenLoader    mTokenLoader;
	protected final ZLError     mOpenError = new ZLError();
	protected String            mFile;
	protected String            mText = "";
	protected final ArrayList<ChapterItem> mChapters      = new ArrayList<ChapterItem>();
	protected final ArrayList<Integer>     mChapterStarts = new ArrayList<Integer>();
	protected int     mPosition;
	protected boolean mOpened;
	/** The whole catalog of an online book (null for a local one); mChapters hold those loaded. */
	protected ArrayList<ChapterItem> mCatalog;
	protected int mBookId;
	protected boolean mCatalogOver;

	public EngineBaseCore(JNIHandler handler)
	{
		mJNIHandler = handler;
	}

	/** Engine codes are the app's codes already. */
	public static int mapCodeInJava(int code)
	{
		return code;
	}

	public void setTokenLoader(JNITokenLoader loader)
	{
		mTokenLoader = loader;
	}

	/**
	 * Reads the book and splits its chapters; 0 on success, else an ERROR_ code (also kept as the
	 * open error). On success EVENT_BOOK_OPENED is posted to the handler.
	 */
	public int openBook(String file, String drmFile)
	{
		close();
		mFile = file;
		Book_Property property = LayoutCore.getFileBookProperty(file);
		int type = property.getBookType();
		if (type == Book_Property.TYPE_EBK3 || type == Book_Property.TYPE_SERIAL_EPUB)
		{
			mBookId = property.getBookId();
			mCatalog = new ArrayList<ChapterItem>();
			loadCatalog();
			appendDownloadedChapters();
			return opened();
		}
		mCatalog = null;
		if (type != Book_Property.TYPE_TXT)
		{
			return fail(ERROR_FORMAT);
		}
		try
		{
			mText = decode(readAll(new File(file)));
		}
		catch (IOException e)
		{
			return fail(ERROR_FILE);
		}
		splitChapters(new File(file).getName().replaceFirst("\\.[^.]*$", ""));
		return opened();
	}

	private int opened()
	{
		mOpened = true;
		mOpenError.code = ERROR_NONE;
		Handler handler = mJNIHandler == null ? null : mJNIHandler.getHandler();
		if (handler != null)
		{
			handler.sendEmptyMessage(EVENT_BOOK_OPENED);
		}
		return 0;
	}

	private int fail(int code)
	{
		mOpenError.code = code;
		return code;
	}

	public boolean isOpened()
	{
		return mOpened;
	}

	/**
	 * Reads the online book's saved chapter list (&lt;chapter id=".." name=".."/&gt; entries) as
	 * its catalog.
	 */
	public void loadCatalog()
	{
		if (mCatalog == null)
			return;
		mCatalog.clear();
		try
		{
			String xml = decode(readAll(new File(com.torbedor.iReader.app.PATH.getChapListPathName_New(mBookId))));
			Matcher m = Pattern.compile("<chapter\\s+id=\"(\\d+)\"\\s+name=\"([^\"]*)\"").matcher(xml);
			while (m.find())
			{
				mCatalog.add(new ChapterItem(Integer.parseInt(m.group(1)), m.group(2)));
			}
		}
		catch (IOException e)
		{
			// no saved chapter list yet
		}
	}

	/** Appends, in catalog order, the chapter files that are on disk after those loaded. */
	protected void appendDownloadedChapters()
	{
		while (mCatalog != null && mChapters.size() < mCatalog.size())
		{
			int id = mCatalog.get(mChapters.size()).getId();
			File chapter = new File(com.torbedor.iReader.app.PATH.getSerializedEpubChapPathName(mBookId, id));
			if (!chapter.exists() || !appendChap(chapter.getPath(), null))
				return;
			mChapters.set(mChapters.size() - 1, mCatalog.get(mChapters.size() - 1));
		}
	}

	/** Asks for the online book's next chapter that is not loaded; false when there is none. */
	protected boolean requestNextChapter()
	{
		if (mCatalog == null || mChapters.size() >= mCatalog.size())
			return false;
		mOpenError.code = EVENT_NEED_CHAPTER;
		Handler handler = mJNIHandler == null ? null : mJNIHandler.getHandler();
		if (handler != null)
		{
			// A serialized EPUB's chapter goes as its index (the reader adds one).
			int id = mCatalog.get(mChapters.size()).getId();
			boolean serial = LayoutCore.getFileBookProperty(mFile).getBookType() == Book_Property.TYPE_SERIAL_EPUB;
			handler.obtainMessage(EVENT_NEED_CHAPTER, mBookId, serial ? id - 1 : id).sendToTarget();
		}
		return true;
	}

	/** Moves to a position of the open book; false (open error ERROR_POSITION) if outside it. */
	public boolean openPosition(String position)
	{
		appendDownloadedChapters();
		if (mOpened && mChapters.isEmpty() && requestNextChapter())
			return false;
		int offset = toOffset(position);
		if (!mOpened || offset < 0 || offset > mText.length())
		{
			mOpenError.code = mOpened ? ERROR_POSITION : ERROR_FILE;
			return false;
		}
		mPosition = offset;
		return true;
	}

	public void close()
	{
		mOpened = false;
		mText = "";
		mChapters.clear();
		mChapterStarts.clear();
		mPosition = 0;
		if (mCatalog != null)
			mCatalog.clear();
	}

	public ZLError getOpenError()
	{
		return mOpenError;
	}

	public void setCatalogStatus(boolean bookOver)
	{
		mCatalogOver = bookOver;
	}

	public boolean getCatalogStatus()
	{
		return mCatalogOver;
	}

	public void setCatalogUpdated()
	{
	}

	public ArrayList<ChapterItem> getCatalogItems()
	{
		return new ArrayList<ChapterItem>(mCatalog != null ? mCatalog : mChapters);
	}

	public int getCatalogCount()
	{
		return mCatalog != null ? mCatalog.size() : mChapters.size();
	}

	public String createPositionByCatalog(int index, boolean end)
	{
		if (index < 0 || index >= mChapters.size())
			return null;
		return String.valueOf(end ? chapterEnd(index) - 1 : mChapterStarts.get(index));
	}

	public int getCatalogIndexCur()
	{
		return chapterAt(mPosition);
	}

	public Object getCatalogItemCur()
	{
		int index = getCatalogIndexCur();
		return index < 0 ? null : mChapters.get(index);
	}

	public String getChapterNameCur()
	{
		return getChapterNameByPosition(getPosition());
	}

	public String getChapterNameByPosition(String position)
	{
		int index = chapterAt(toOffset(position));
		return index < 0 ? "" : mChapters.get(index).getName();
	}

	public String getPosition()
	{
		return String.valueOf(mPosition);
	}

	/** This engine shows no fee pages: chapters that need buying are never opened. */
	public boolean isHtmlFeePageCur()
	{
		return false;
	}

	/** Whether a position is the one shown (this engine shows one position at a time). */
	public boolean isPositionInCurPage(String position)
	{
		return mOpened && toOffset(position) == mPosition;
	}

	public boolean isTempChapterPosition(String position)
	{
		return false;
	}

	/** Adds a downloaded chapter file (its first line is the name) at the end of the book. */
	public boolean appendChap(String chapFile, ZLError error)
	{
		try
		{
			String text = decode(readAll(new File(chapFile)));
			int nl = text.indexOf('\n');
			String name = (nl < 0 ? text : text.substring(0, nl)).trim();
			mChapterStarts.add(mText.length());
			mChapters.add(new ChapterItem(mChapters.size(), name));
			mText = mText + text + (text.endsWith("\n") ? "" : "\n");
			return true;
		}
		catch (IOException e)
		{
			if (error != null)
				error.code = ERROR_FILE;
			return false;
		}
	}

	public boolean appendEpub(String chapFile)
	{
		return appendChap(chapFile, null);
	}

	/**
	 * Read-aloud text from a position: up to count sentences of at most max characters each,
	 * forwards (direction 0) or backwards (1) to the chapter's edge.
	 */
	public JNIPositionContent[] getTTSContent(String position, int direction, int max, int count, boolean inChapter,
			ZLError error)
	{
		int offset = toOffset(position);
		int chapter = chapterAt(offset);
		if (chapter < 0)
		{
			if (error != null)
				error.code = ERROR_POSITION;
			return new JNIPositionContent[0];
		}
		int start = mChapterStarts.get(chapter);
		int end = chapterEnd(chapter);
		List<JNIPositionContent> list = new ArrayList<JNIPositionContent>();
		List<int[]> sentences = new ArrayList<int[]>();
		int s = start;
		for (int i = start; i < end; i++)
		{
			char c = mText.charAt(i);
			if (i - s + 1 >= max || c == '\n' || "。！？!?；;…".indexOf(c) >= 0 || i == end - 1)
			{
				sentences.add(new int[] {s, i + 1});
				s = i + 1;
			}
		}
		for (int k = 0; k < sentences.size(); k++)
		{
			int[] piece = sentences.get(direction == 1 ? sentences.size() - 1 - k : k);
			boolean wanted = direction == 1 ? piece[1] <= offset : piece[1] > offset;
			String text = mText.substring(piece[0], piece[1]).trim();
			if (wanted && text.length() > 0)
			{
				list.add(new JNIPositionContent(String.valueOf(piece[0]), text));
				if (list.size() >= count)
					break;
			}
		}
		return list.toArray(new JNIPositionContent[list.size()]);
	}

	protected int chapterAt(int offset)
	{
		int index = -1;
		for (int i = 0; i < mChapterStarts.size() && mChapterStarts.get(i) <= offset; i++)
		{
			index = i;
		}
		return index;
	}

	protected int chapterEnd(int index)
	{
		return index + 1 < mChapterStarts.size() ? mChapterStarts.get(index + 1) : mText.length();
	}

	private void splitChapters(String bookName)
	{
		Matcher m = HEADING.matcher(mText);
		while (m.find())
		{
			if (mChapterStarts.isEmpty() && mText.substring(0, m.start()).trim().length() > 0)
			{
				mChapterStarts.add(0);
				mChapters.add(new ChapterItem(0, bookName));
			}
			mChapterStarts.add(m.start());
			mChapters.add(new ChapterItem(mChapters.size(), m.group().trim()));
		}
		if (mChapters.isEmpty())
		{
			mChapterStarts.add(0);
			mChapters.add(new ChapterItem(0, bookName));
		}
	}

	static byte[] readAll(File file) throws IOException
	{
		try (InputStream in = new FileInputStream(file))
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
			{
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}
	}

	/** UTF-8 (with or without a BOM), UTF-16 with a BOM, else GBK. Line ends become \n. */
	static String decode(byte[] data)
	{
		String text;
		if (data.length >= 2 && ((data[0] == (byte) 0xFF && data[1] == (byte) 0xFE) || (data[0] == (byte) 0xFE && data[1] == (byte) 0xFF)))
		{
			text = new String(data, StandardCharsets.UTF_16);
		}
		else
		{
			try
			{
				text = StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
						.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(data)).toString();
			}
			catch (CharacterCodingException e)
			{
				text = new String(data, Charset.forName("GBK"));
			}
			if (text.startsWith("\uFEFF"))
				text = text.substring(1);
		}
		return text.replace("\r\n", "\n").replace('\r', '\n');
	}
}
