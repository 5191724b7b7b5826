package com.torbedor.iReader.ui.view.quitread;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.dj.api.component.ui.ConstraintColor;
import com.torbedor.iReader.read.task.BookGroup;
import com.torbedor.iReader.tools.Util;

/**
 * One recommended book: its cover on the left, its name and introduction on the right; a tap tells
 * the click listener. Whether the book was reported as exposed is kept here.
 */
public class QuitHorizontalPageItemLayout extends LinearLayout
{
	private final RatioCoverView mCover;
	private final TextView       mName;
	private final TextView       mDesc;
	private BookGroup.BookItem2  mBook;
	private OnBookClickListener  mClickListener;
	private boolean              mExposed;

	public QuitHorizontalPageItemLayout(Context context)
	{
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(Util.dipToPixel2(20), 0, Util.dipToPixel2(20), 0);
		mCover = new RatioCoverView(context);
		mCover.setRoundRadius(Util.dipToPixel2(4));
		mCover.setBgDrawable(getResources().getDrawable(R.drawable.ic_read_end_default_cover));
		addView(mCover, new LayoutParams(Util.dipToPixel2(60), Util.dipToPixel2(80)));
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		LayoutParams textsParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
		textsParams.leftMargin = Util.dipToPixel2(12);
		addView(texts, textsParams);
		mName = new TextView(context);
		mName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		mName.setTextColor(ConstraintColor.Companion.getText().getStrong());
		mName.setSingleLine();
		mName.setEllipsize(TextUtils.TruncateAt.END);
		texts.addView(mName);
		mDesc = new TextView(context);
		mDesc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		mDesc.setTextColor(0xFF999999);
		mDesc.setMaxLines(2);
		mDesc.setEllipsize(TextUtils.TruncateAt.END);
		texts.addView(mDesc);
		setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mClickListener != null && mBook != null)
				{
					mClickListener.onBookClick(mBook);
				}
			}
		});
	}

	public void setBook(BookGroup.BookItem2 book)
	{
		mBook = book;
		mName.setText(book.bookName);
		mDesc.setText(book.desc);
		Util.setCover(mCover, book.picUrl);
	}

	public BookGroup.BookItem2 getBook()
	{
		return mBook;
	}

	public void setOnBookClickListener(OnBookClickListener listener)
	{
		mClickListener = listener;
	}

	public boolean isExposed()
	{
		return mExposed;
	}

	public void setExpose(boolean exposed)
	{
		mExposed = exposed;
	}
}
