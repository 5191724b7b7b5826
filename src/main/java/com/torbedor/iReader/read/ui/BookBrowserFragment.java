package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.TTSInstance;
import com.torbedor.iReader.read.TtsNew.TTSPlayerPresenter;
import com.torbedor.iReader.read.TtsNew.utils.MsgLiveData;
import com.torbedor.iReader.read.ui.bean.ColdBook;
import com.torbedor.iReader.read.ui.bean.ReadState;
import com.torbedor.iReader.read.ui.bookEnd.BookEndRecommendBookView;
import com.torbedor.iReader.read.ui.manager.QuitReadDialog;
import com.torbedor.iReader.read.ui.manager.ReadFloatManager;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import java.util.ArrayList;

import fendevia.menu.ReadPageMenuManager;

/**
 * The page of the reading screen: opens the book through a ReaderController, draws the engine's
 * page, turns pages on taps (right third forwards, left third back), shows the contents on a tap
 * in the middle, hands vertical drags to the ReadGestureManager (pull down: bookmark, pull up:
 * close), and keeps the reading position in the shelf row.
 */
public class BookBrowserFragment extends BaseFragment<FragmentPresenter> implements JNIEventCallback
{
	public static final String KEY_FILE_PATH = "FilePath";
	public static final String KEY_BOOK_ID   = "bookId";

	ReaderController mController;
	FrameLayout      mBookFrame;
	PageView         mPageView;
	TextView         mChapterName;
	TextView         mProgress;
	HighLighter        mHighLighter;
	BookEndRecommendBookView mBookEnd;
	ReadGestureManager mGestureManager;
	QuitReadDialog     mQuitRead;
	ReaderOverlays     mOverlays;
	ChapterComments    mComments;
	long               mResumedAt;
	final MsgLiveData<ReadState> mOpenResult = new MsgLiveData<ReadState>();

	private final Observer<MsgLiveData.MsgData<ReadState>> mOpenObserver = new Observer<MsgLiveData.MsgData<ReadState>>()
	{
		@Override
		public void onChanged(MsgLiveData.MsgData<ReadState> data)
		{
			switch (data.what)
			{
				case 1:
					hideProgressDialog();
					mHighLighter = new HighLighter(mController.layoutCore);
					mHighLighter.setBookMarks(mController.book.getBookMarkList());
					mGestureManager = new ReadGestureManager((Activity_BookBrowser_TXT) getActivity(), mBookFrame,
							mHighLighter, mController.layoutCore, mController.book);
					if (mController.book.getBookItem().mBookID > 0)
						mComments = new ChapterComments(BookBrowserFragment.this, mBookFrame, mController.book.getBookItem());
					onJNIEventPageChanged(0, null);
					ReadFloatManager.onBookOpened(getActivity(), mBookFrame, mController.book.getBookItem());
					mQuitRead = new QuitReadDialog(getActivity());
					mQuitRead.load(mController.book.getBookItem().mBookID);
					keepColdBook();
					break;
				case 2:
					showProgressDialog("");
					break;
				case 3:
					hideProgressDialog();
					String code = data.value == null ? "" : data.value.getErrorCode();
					APP.showToast(APP.getResources().getString(R.string.read_open_fail, code));
					if (getActivity() != null)
						getActivity().finish();
					break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mBookFrame = (FrameLayout) inflater.inflate(R.layout.fragment_book_browser, container, false);
		mPageView = new PageView(inflater.getContext());
		mBookFrame.addView(mPageView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mChapterName = (TextView) mBookFrame.findViewById(R.id.read_chapter_name);
		mProgress = (TextView) mBookFrame.findViewById(R.id.read_progress);
		mBookFrame.findViewById(R.id.read_listen).setOnClickListener(v -> listen());
		mOverlays = new ReaderOverlays(this, mBookFrame);
		return mBookFrame;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		Bundle args = getArguments() == null ? new Bundle() : getArguments();
		String path = args.getString(KEY_FILE_PATH);
		if (TextUtils.isEmpty(path) && args.getInt(KEY_BOOK_ID) > 0)
		{
			BookItem item = DBAdapter.getInstance().queryBookID(args.getInt(KEY_BOOK_ID));
			path = item == null ? PATH.getBookDir() + args.getInt(KEY_BOOK_ID) + ".ebk3" : item.mFile;
		}
		mController = new ReaderController(path, null, this);
		if (mController.book == null)
		{
			mController = null;
			mOpenObserver.onChanged(errorData("cgepub1"));
			return;
		}
		String position = args.getString(Activity_BookBrowser_TXT.KEY_TTS_POSITION);
		if (!TextUtils.isEmpty(position))
		{
			mController.book.getBookItem().mReadPosition = position;
		}
		mController.attachFragment(this);
		mOpenResult.observeForever(mOpenObserver);
		mController.openBook(mOpenResult);
	}

	private static MsgLiveData.MsgData<ReadState> errorData(String code)
	{
		MsgLiveData.MsgData<ReadState> data = new MsgLiveData.MsgData<ReadState>();
		data.what = 3;
		data.value = new ReadState();
		data.value.setErrorCode(code);
		return data;
	}

	/** Text size, colours (day or night) and margins of the page. */
	public void initConfigMgr(LayoutCore core)
	{
		boolean night = ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
		int bg = getResources().getColor(night ? R.color.read_bg_night : R.color.read_bg_day);
		int text = getResources().getColor(night ? R.color.read_text_night : R.color.read_text_day);
		core.setConfig(Util.dipToPixel2(18), text, bg, Util.dipToPixel2(20));
		mBookFrame.setBackgroundColor(bg);
	}

	/** The listen button: the player reads on from the page shown and hands back where it stopped. */
	private void listen()
	{
		if (mController != null && mController.book.isOpened())
		{
			mController.book.saveReadPosition();
			TTSInstance.openPlayerFromReader(this, mController.book.getBookItem(), mController.layoutCore.getChapterNameCur());
		}
	}

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data)
	{
		String position = data == null ? null : data.getStringExtra(TTSPlayerPresenter.TTS_CLOSE_POSITION);
		if (requestCode == TTSInstance.REQUEST_LISTEN && position != null && mController != null)
			mController.layoutCore.openPosition(position);
	}

	public ReaderController getController()
	{
		return mController;
	}

	@Override
	public void onJNIEventPageChanged(int chapterIndex, String position)
	{
		if (mController == null || !mController.book.isOpened())
			return;
		LayoutCore core = mController.layoutCore;
		mChapterName.setText(core.getChapterNameCur());
		mProgress.setText((core.getCatalogIndexCur() + 1) + "/" + core.getCatalogCount());
		mPageView.setContentDescription(core.getPageText());
		mPageView.invalidate();
		mController.book.saveReadPosition();
		mOverlays.onPageChanged(core);
		if (mComments != null)
			mComments.onPageChanged(core);
	}

	/** A chapter the user has not bought was refused: the fee page, or first the dialog of a limited-free book. */
	public void onChapterNotBought(int bookId, int chapterId)
	{
		mOverlays.onChapterNotBought(bookId, chapterId);
	}

	/**
	 * At the last page this shows the book end (state and recommended books) instead; at the end
	 * of an online book's loaded chapters the engine asks for the next one and this answers false.
	 */
	public boolean nextPage()
	{
		if (mController == null || mBookEnd != null)
			return false;
		LayoutCore core = mController.layoutCore;
		if (core.onNextPage())
			return true;
		if (core.getCatalogIndexCur() < core.getCatalogCount() - 1)
			return false;
		mBookEnd = new BookEndRecommendBookView(getActivity(), String.valueOf(mController.book.getBookItem().mBookID), null);
		mBookEnd.setBackgroundColor(getResources().getColor(R.color.read_bg_day));
		mBookFrame.addView(mBookEnd, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return false;
	}

	/** From the book end this goes back to the last page. */
	public boolean prevPage()
	{
		if (mBookEnd != null)
		{
			mBookFrame.removeView(mBookEnd);
			mBookEnd = null;
			return true;
		}
		return mController != null && mController.layoutCore.onPrevPage();
	}

	public BookEndRecommendBookView getBookEnd()
	{
		return mBookEnd;
	}

	public void showCatalog()
	{
		if (mController == null || getActivity() == null)
			return;
		final ArrayList<ChapterItem> chapters = mController.layoutCore.getCatalogItems();
		String[] names = new String[chapters.size()];
		for (int i = 0; i < names.length; i++)
		{
			names[i] = chapters.get(i).getName();
		}
		final ReadPageMenuManager.BannerItem banner = ReadPageMenuManager.getInstance().nextBanner();
		final ImageView bannerRow = banner == null ? null : new ImageView(getActivity());
		final AlertDialog menu = new AlertDialog.Builder(getActivity()).setTitle(R.string.read_catalog)
				.setItems(names, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						mController.layoutCore.onGotoChapter(which);
					}
				}).setView(bannerRow).show();
		if (bannerRow != null)
			showBanner(menu, bannerRow, banner);
	}

	/** The menu's banner row: its picture once loaded; a tap opens its link through the router. */
	private void showBanner(final AlertDialog menu, final ImageView row, final ReadPageMenuManager.BannerItem banner)
	{
		row.setAdjustViewBounds(true);
		row.setVisibility(View.GONE);
		row.setOnClickListener(v -> {
			menu.dismiss();
			PluginRely.startActivityOrFragment(getActivity(), banner.getUrl(), null);
		});
		ReadPageMenuManager.loadImage(banner.getImgUrl(), new ReadPageMenuManager.ImageLoadCallback()
		{
			@Override
			public void onSuccess(Bitmap bitmap, boolean oldBitmap)
			{
				row.setImageBitmap(bitmap);
				row.setVisibility(View.VISIBLE);
			}

			@Override
			public void onError()
			{
			}
		}, Bitmap.Config.ARGB_8888);
	}

	/** Leaving the page leaves the reader; the first time, books to read next are offered if there are any. */
	@Override
	public boolean onBackPress()
	{
		if (mOverlays != null && mOverlays.onLeave())
			return true;
		if (mQuitRead != null && mQuitRead.show())
			return true;
		if (getActivity() != null)
			getActivity().finish();
		return true;
	}

	/** The chapter fee request's answers (90071, 90072) go on to the reader. */
	@Override
	protected boolean handleMessage(android.os.Message msg)
	{
		if ((msg.what == 90071 || msg.what == 90072) && mController != null)
		{
			mController.handler.sendMessage(android.os.Message.obtain(msg));
			return true;
		}
		return super.handleMessage(msg);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		mResumedAt = SystemClock.elapsedRealtime();
	}

	/** Keeps the position, and adds the time the book was in front to today's reading time. */
	@Override
	public void onPause()
	{
		super.onPause();
		if (mController != null)
		{
			mController.book.saveReadPosition();
			Util.addTodayReadingTime((int) ((SystemClock.elapsedRealtime() - mResumedAt) / 1000));
			if (mController.book.isOpened())
				keepColdBook();
		}
	}

	/** The book and chapter read, which the notification names when the app is left from another screen. */
	private void keepColdBook()
	{
		ColdBook cold = new ColdBook();
		cold.bookId = mController.book.getBookItem().mBookID;
		cold.bookName = mController.book.getBookItem().mName;
		cold.currentChapName = mController.layoutCore.getChapterNameCur();
		cold.currentChapIndex = mController.layoutCore.getCatalogIndexCur() + 1;
		FILE.writeFile(JSON.toJSONString(cold).getBytes(), PATH.getColdOpenBookFilePath());
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		mOpenResult.removeObserver(mOpenObserver);
		if (mOverlays != null)
			mOverlays.release();
		if (mComments != null)
			mComments.exit();
		if (mController != null)
		{
			mController.release();
			mController.layoutCore.close();
		}
	}

	/** Draws the engine's page; taps turn pages or open the contents. */
	class PageView extends View
	{
		PageView(Context context)
		{
			super(context);
		}

		/** Handed on after the layout pass, so that the texts the page change sets are measured again. */
		@Override
		protected void onSizeChanged(final int w, final int h, int oldw, int oldh)
		{
			super.onSizeChanged(w, h, oldw, oldh);
			post(() -> {
				if (mController != null)
					mController.onSurfaceChanged(w, h, mOpenResult);
			});
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			if (mController != null && mController.book.isOpened())
				mController.layoutCore.onDrawPage(canvas);
		}

		private float   mDownY;
		private float   mLastY;
		private boolean mDragging;

		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
			float y = event.getY();
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					mDownY = mLastY = y;
					mDragging = false;
					return true;
				case MotionEvent.ACTION_MOVE:
					if (mGestureManager != null && Math.abs(y - mDownY) > Util.dipToPixel2(10))
					{
						mDragging = true;
						mGestureManager.onBookViewScrollV((int) (y - mDownY), (int) (y - mLastY), Math.abs(y - mDownY));
					}
					mLastY = y;
					return true;
				case MotionEvent.ACTION_CANCEL:
					if (mDragging)
						mGestureManager.onBookViewGoBack();
					return true;
			}
			if (event.getAction() == MotionEvent.ACTION_UP && mDragging)
			{
				mGestureManager.onBookViewAnimation(0);
			}
			else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				float x = event.getX();
				if (x > getWidth() * 2 / 3f)
					nextPage();
				else if (x < getWidth() / 3f)
					prevPage();
				else
					showCatalog();
			}
			return true;
		}
	}
}
