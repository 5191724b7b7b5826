/*
 * Stand-in for the native layout engine (a native library that is not part of this program):
 * lays the open book out in pages for the surface it is given, turns pages, goes to chapters,
 * draws the page text on a canvas and tells the reader screen when the page changed.
 */
package com.torbedor.iReader.JNI.runtime;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.torbedor.iReader.JNI.JNIHandler;
import com.torbedor.iReader.JNI.highlight.ICoreDrawCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class LayoutCore extends EngineBaseCore
{
	private JNIEventCallback  mEventCallback;
	private ICoreDrawCallback mDrawCallback;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int  mWidth   = 1080;
	private int  mHeight  = 1920;
	private int  mPadding = 48;
	private int  mBgColor = Color.WHITE;
	/** Lines of the laid-out chapter, each {start, end} in the book's text. */
	private final ArrayList<int[]> mLines = new ArrayList<int[]>();
	private int mLaidChapter = -1;

	public LayoutCore(JNIHandler handler)
	{
		super(handler);
		mPaint.setTextSize(48);
		mPaint.setColor(Color.BLACK);
	}

	/** Type from the extension, online id from the leading digits of the file name (or a serialized EPUB's folder). */
	public static Book_Property getFileBookProperty(String path)
	{
		String name = path == null ? "" : new File(path).getName().toLowerCase(Locale.US);
		String ext = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1);
		int type = 0;
		if ("txt".equals(ext))
			type = Book_Property.TYPE_TXT;
		else if ("epub".equals(ext))
			type = Book_Property.TYPE_EPUB;
		else if ("ebk3".equals(ext))
			type = Book_Property.TYPE_EBK3;
		else if ("zyepub".equals(ext))
			type = Book_Property.TYPE_SERIAL_EPUB;
		int digits = 0;
		while (digits < name.length() && digits < 9 && Character.isDigit(name.charAt(digits)))
			digits++;
		// A serialized EPUB lies in its book's folder (zyepub/<bookId>/<name>.zyepub).
		if (digits == 0 && type == Book_Property.TYPE_SERIAL_EPUB && new File(path).getParentFile() != null
				&& new File(path).getParentFile().getName().matches("\\d{1,9}"))
			return new Book_Property(type, Integer.parseInt(new File(path).getParentFile().getName()));
		return new Book_Property(type, digits == 0 ? 0 : Integer.parseInt(name.substring(0, digits)));
	}

	public void setEventCallback(JNIEventCallback callback)
	{
		mEventCallback = callback;
	}

	public void setCoreDrawCallback(ICoreDrawCallback callback)
	{
		mDrawCallback = callback;
	}

	/** Simplified-script output; this engine shows the text as it is. */
	public void enableDeJian()
	{
	}

	public void setConfig(float textSize, int textColor, int bgColor, int padding)
	{
		mPaint.setTextSize(textSize);
		mPaint.setColor(textColor);
		mBgColor = bgColor;
		mPadding = padding;
		mLaidChapter = -1;
	}

	public void onSurfaceChange(int width, int height)
	{
		if (width > 0 && height > 0)
		{
			mWidth = width;
			mHeight = height;
			mLaidChapter = -1;
		}
		onRefreshPage(false);
	}

	@Override
	public boolean openPosition(String position)
	{
		if (!super.openPosition(position))
			return false;
		onRefreshPage(false);
		return true;
	}

	@Override
	public void close()
	{
		super.close();
		mLaidChapter = -1;
	}

	public void onRefreshPage(boolean relayout)
	{
		if (relayout)
			mLaidChapter = -1;
		if (mEventCallback != null)
			mEventCallback.onJNIEventPageChanged(getCatalogIndexCur(), getPosition());
		if (mDrawCallback != null)
			mDrawCallback.requestRefreshView();
	}

	public boolean onNextPage()
	{
		int[] page = pageRange();
		if (page == null)
			return false;
		int next = page[1] < mLines.size() ? mLines.get(page[1])[0] : chapterEnd(mLaidChapter);
		if (next >= mText.length())
		{
			appendDownloadedChapters();
			if (next >= mText.length())
			{
				requestNextChapter();
				return false;
			}
		}
		mPosition = next;
		onRefreshPage(false);
		return true;
	}

	public boolean onPrevPage()
	{
		int[] page = pageRange();
		if (page == null)
			return false;
		if (page[0] > 0)
		{
			mPosition = mLines.get(page[0] - linesPerPage())[0];
		}
		else if (mLaidChapter > 0)
		{
			layout(mLaidChapter - 1);
			int last = (mLines.size() - 1) / linesPerPage() * linesPerPage();
			mPosition = mLines.isEmpty() ? mChapterStarts.get(mLaidChapter) : mLines.get(last)[0];
		}
		else
		{
			return false;
		}
		onRefreshPage(false);
		return true;
	}

	/** A chapter of an online book that is not loaded yet is asked for instead (see requestNextChapter). */
	public boolean onGotoChapter(int index)
	{
		appendDownloadedChapters();
		if (index >= mChapters.size())
		{
			requestNextChapter();
			return false;
		}
		String position = createPositionByCatalog(index, false);
		return position != null && openPosition(position);
	}

	public boolean isPositionInCurPage(String position)
	{
		int[] page = pageRange();
		if (page == null || position == null)
			return false;
		int offset = toOffset(position);
		int start = page[0] < mLines.size() ? mLines.get(page[0])[0] : mPosition;
		int end = page[1] < mLines.size() ? mLines.get(page[1])[0] : chapterEnd(mLaidChapter);
		return offset >= start && offset < end;
	}

	/** The page's lines, one a line. */
	public String getPageText()
	{
		int[] page = pageRange();
		StringBuilder sb = new StringBuilder();
		for (int i = page == null ? 0 : page[0]; page != null && i < page[1]; i++)
		{
			sb.append(mText, mLines.get(i)[0], mLines.get(i)[1]).append('\n');
		}
		return sb.toString();
	}

	public void onDrawPage(Canvas canvas)
	{
		if (mDrawCallback != null)
			mDrawCallback.drawPageBegin();
		canvas.drawColor(mBgColor);
		int[] page = pageRange();
		float lineHeight = lineHeight();
		float y = mPadding + mPaint.getTextSize();
		for (int i = page == null ? 0 : page[0]; page != null && i < page[1]; i++)
		{
			canvas.drawText(mText, mLines.get(i)[0], mLines.get(i)[1], mPadding, y, mPaint);
			y += lineHeight;
		}
		if (mDrawCallback != null)
			mDrawCallback.drawPageEnd();
	}

	/** {first line, end line} of the page holding the position, laying its chapter out as needed. */
	private int[] pageRange()
	{
		int chapter = getCatalogIndexCur();
		if (!mOpened || chapter < 0)
			return null;
		if (chapter != mLaidChapter)
			layout(chapter);
		int line = 0;
		while (line + 1 < mLines.size() && mLines.get(line + 1)[0] <= mPosition)
			line++;
		int first = line / linesPerPage() * linesPerPage();
		return new int[] {first, Math.min(first + linesPerPage(), mLines.size())};
	}

	private float lineHeight()
	{
		return mPaint.getTextSize() * 1.5f;
	}

	private int linesPerPage()
	{
		return Math.max(1, (int) ((mHeight - 2 * mPadding) / lineHeight()));
	}

	private void layout(int chapter)
	{
		mLines.clear();
		mLaidChapter = chapter;
		int width = Math.max(1, mWidth - 2 * mPadding);
		int end = chapterEnd(chapter);
		int start = mChapterStarts.get(chapter);
		while (start < end)
		{
			int nl = mText.indexOf('\n', start);
			int paraEnd = nl < 0 || nl > end ? end : nl;
			if (paraEnd == start)
			{
				mLines.add(new int[] {start, start});
			}
			while (start < paraEnd)
			{
				int n = Math.max(1, mPaint.breakText(mText.substring(start, Math.min(paraEnd, start + 512)), true, width, null));
				mLines.add(new int[] {start, start + n});
				start += n;
			}
			start = paraEnd + 1;
		}
	}
}
