package com.torbedor.iReader.bookshelf.ui;

import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Entrance.BookReaderEntrance;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.BookshelfItem;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.bookshelf.presenter.BookShelfPresener;
import com.torbedor.iReader.bookshelf.search.SearchDataManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.sign.SignManager;
import com.torbedor.iReader.threadpool.ThreadPoolHelper;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

import fendevia.bookfile.BookFileManager;
import fendevia.sign.SignCallback;
import fendevia.sign.SignData;

/**
 * The bookshelf tab: the shelf's books from SQLite, the sign-in entry and the edit mode.
 */
public class BookShelfFragment extends BaseFragment<BookShelfPresener>
{
	public static final int EDIT_DELETE = 1;
	public static final int EDIT_MOVE_FOLDER = 2;
	private static final int PINYIN_FILLED = (1 << 4) | (1 << 0);

	private View mRootView;
	private GridView mGridView;
	private TextView mWelfareView;
	private TextView mSelectView;
	private View mEditBar;
	private View mEmptyView;
	private final ArrayList<BookItem> mBooks = new ArrayList<BookItem>();
	/** The shelf's folders that hold visible books, each with its book count; empty inside a folder. */
	private final LinkedHashMap<String, Integer> mFolders = new LinkedHashMap<String, Integer>();
	private final ArrayList<String> mFolderNames = new ArrayList<String>();
	/** The open folder, or null for the shelf. */
	private String mFolder;
	private final Set<Long> mSelected = new HashSet<Long>();
	private boolean mEditMode;
	private boolean mBannerTurning;
	private final ShelfAdapter mAdapter = new ShelfAdapter();

	public BookShelfFragment()
	{
		setPresenter(new BookShelfPresener(this));
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Once: the pinyin the shelf search needs, for books and folders stored without it.
		int flags = SPHelperTemp.getInstance().getInt(BookSHUtil.SP_KEY_PINYIN_FLAGS, 0);
		if ((flags & PINYIN_FILLED) != PINYIN_FILLED)
		{
			ThreadPoolHelper.execute(new Runnable()
			{
				@Override
				public void run()
				{
					SearchDataManager.getInstance().fillBookPinYin(true);
					SearchDataManager.getInstance().fillShelfFolderPinYin();
				}
			});
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mRootView = inflater.inflate(R.layout.fragment_bookshelf, container, false);
		mGridView = (GridView) mRootView.findViewById(R.id.shelf_grid);
		mWelfareView = (TextView) mRootView.findViewById(R.id.welfare_tv);
		mSelectView = (TextView) mRootView.findViewById(R.id.btn_select);
		mEditBar = mRootView.findViewById(R.id.shelf_edit_bar);
		mEmptyView = mRootView.findViewById(R.id.shelf_empty);
		mRootView.findViewById(R.id.delete_view).setTag(EDIT_DELETE);
		mRootView.findViewById(R.id.Id_edit_move_folder).setTag(EDIT_MOVE_FOLDER);
		int[] presenterClicks = { R.id.welfare_tv, R.id.Id_shelf_top_time_btn, R.id.btn_select, R.id.delete_view,
				R.id.Id_edit_move_folder };
		for (int id : presenterClicks)
		{
			mRootView.findViewById(id).setOnClickListener(mPresenter);
		}
		mRootView.findViewById(R.id.shelf_edit_done).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setEditMode(false);
			}
		});
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (position < mFolderNames.size())
				{
					if (!mEditMode) openFolder(mFolderNames.get(position));
					return;
				}
				onBookClick(mBooks.get(position - mFolderNames.size()));
			}
		});
		mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (!mEditMode && position >= mFolderNames.size())
				{
					setEditMode(true);
					mSelected.add(mBooks.get(position - mFolderNames.size()).mID);
					updateEditViews();
				}
				return true;
			}
		});
		return mRootView;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Under the cloud-sync key the presenter resumes the manager after its delay.
		if (!SPHelper.getInstance().getBoolean("KEY_CLOUD_SYNC_GUIDE", false))
		{
			BookshelfManager.getInstance().resume();
		}
		loadBooks();
	}

	@Override
	protected boolean handleMessage(Message msg)
	{
		if (msg.what == BookshelfManager.MSG_SHELF_REFRESH)
		{
			loadBooks();
			return true;
		}
		return super.handleMessage(msg);
	}

	/** Reads the shelf's visible books, most recently read first. */
	public void loadBooks()
	{
		mBooks.clear();
		for (BookItem book : DBAdapter.getInstance().queryALLBook())
		{
			mBooks.add(book);
		}
		mFolders.clear();
		if (mBooks.size() > 0)
		{
			hideHidden();
		}
		mFolderNames.clear();
		mFolderNames.addAll(mFolders.keySet());
		mSelected.retainAll(idsOf(mBooks));
		if (mRootView != null)
		{
			mEmptyView.setVisibility(mBooks.isEmpty() && mFolders.isEmpty() ? View.VISIBLE : View.GONE);
			mAdapter.notifyDataSetChanged();
			updateEditViews();
		}
	}

	/** Leaves out hidden books and those of another folder; on the shelf, counts each folder's books. */
	private void hideHidden()
	{
		Set<Long> hidden = new HashSet<Long>();
		Cursor c = DBAdapter.getInstance().queryBooks(null, DBAdapter.K_READLASTTIME + " desc", null);
		try
		{
			while (c != null && c.moveToNext())
			{
				String folder = c.getString(c.getColumnIndex(DBAdapter.K_SHELF_ITEM_CLASS));
				boolean hide = c.getInt(c.getColumnIndex(DBAdapter.K_SHELFHIDE)) == 1;
				if (hide || !TextUtils.equals(folder, mFolder))
				{
					hidden.add(c.getLong(c.getColumnIndex(DBAdapter.K_ID)));
				}
				if (!hide && mFolder == null && folder != null)
				{
					mFolders.put(folder, mFolders.containsKey(folder) ? mFolders.get(folder) + 1 : 1);
				}
			}
		}
		finally
		{
			if (c != null) c.close();
		}
		for (int i = mBooks.size() - 1; i >= 0; i--)
		{
			if (hidden.contains(mBooks.get(i).mID)) mBooks.remove(i);
		}
	}

	private static Set<Long> idsOf(ArrayList<BookItem> books)
	{
		Set<Long> ids = new HashSet<Long>();
		for (BookItem book : books) ids.add(book.mID);
		return ids;
	}

	public ArrayList<BookItem> getBooks()
	{
		return mBooks;
	}

	private void openFolder(String folder)
	{
		mFolder = folder;
		loadBooks();
	}

	/** Back inside a folder returns to the shelf. */
	@Override
	public boolean onBackPress()
	{
		if (mFolder == null) return super.onBackPress();
		openFolder(null);
		return true;
	}

	public boolean isEditMode()
	{
		return mEditMode;
	}

	private void onBookClick(BookItem book)
	{
		if (mEditMode)
		{
			if (!mSelected.remove(book.mID)) mSelected.add(book.mID);
			updateEditViews();
			return;
		}
		if (FILE.isExist(book.mFile))
		{
			BookReaderEntrance.openBookFile(getActivity(), book.mFile, null, false);
		}
		else
		{
			// Not on this device: the cloud copy opens by its id.
			mPresenter.onClickCloudBook(new BookshelfItem(book));
		}
	}

	public void setEditMode(boolean editMode)
	{
		mEditMode = editMode;
		mSelected.clear();
		updateEditViews();
	}

	private void updateEditViews()
	{
		if (mRootView == null) return;
		mEditBar.setVisibility(mEditMode ? View.VISIBLE : View.GONE);
		boolean all = !mBooks.isEmpty() && mSelected.size() == mBooks.size();
		mSelectView.setText(all ? R.string.shelf_edit_select_none : R.string.shelf_edit_select_all);
		mAdapter.notifyDataSetChanged();
	}

	public void selectAll()
	{
		if (mSelected.size() == mBooks.size())
		{
			mSelected.clear();
		}
		else
		{
			mSelected.addAll(idsOf(mBooks));
		}
		updateEditViews();
	}

	public void onEditModeClick(int tag)
	{
		if (tag == EDIT_DELETE && !mSelected.isEmpty())
		{
			BookFileManager manager = new BookFileManager();
			int count = 0;
			for (BookItem book : mBooks)
			{
				if (mSelected.contains(book.mID) && manager.deleteBook(book.mFile)) count++;
			}
			APP.showToast(getString(R.string.shelf_deleted, count));
			setEditMode(false);
			BookshelfManager.getInstance().refreshShelf();
			loadBooks();
		}
		else if (tag == EDIT_MOVE_FOLDER && !mSelected.isEmpty())
		{
			showMoveFolderDialog();
		}
	}

	/** The existing folders to pick from, and a name input for a new one. */
	private void showMoveFolderDialog()
	{
		final ArrayList<String> folders = new ArrayList<String>();
		Cursor c = DBAdapter.getInstance().queryAllShelfFolder();
		try
		{
			while (c != null && c.moveToNext())
			{
				folders.add(c.getString(c.getColumnIndex(DBAdapter.K_SHELF_ITEM_CLASS)));
			}
		}
		finally
		{
			if (c != null) c.close();
		}
		final EditText name = new EditText(getActivity());
		name.setId(R.id.shelf_folder_name);
		name.setHint(R.string.shelf_folder_new);
		new AlertDialog.Builder(getActivity()).setTitle(R.string.shelf_edit_move)
				.setItems(folders.toArray(new String[0]), (dialog, which) -> moveSelected(folders.get(which)))
				.setView(name)
				.setPositiveButton(R.string.shelf_folder_create, (dialog, which) -> moveSelected(name.getText().toString().trim()))
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	private void moveSelected(String folder)
	{
		if (TextUtils.isEmpty(folder)) return;
		DBAdapter.getInstance().moveBooksToFolder(new ArrayList<Long>(mSelected), folder);
		setEditMode(false);
		loadBooks();
	}

	public void onUpate(SignData signData)
	{
		if (mWelfareView == null || !isAdded()) return;
		mWelfareView.setText(signData != null && signData.signed ? getString(R.string.shelf_signed, signData.days)
				: getString(R.string.shelf_sign));
	}

	/** Signs in today when not signed yet; a signed user goes on to the welfare tab. */
	public void onClickSign(SignData signData)
	{
		if (signData != null && signData.signed)
		{
			jumpToWelfare();
			return;
		}
		SignManager.getInstance().sign(new SignCallback()
		{
			@Override
			public void onResult(SignData data)
			{
				if (data == null)
				{
					APP.showToast(R.string.shelf_sign_failed);
					return;
				}
				if (isAdded()) onUpate(data);
			}
		});
	}

	public void jumpToWelfare()
	{
		ActivityBookShelf.openTab(getActivity(), "welfare");
	}

	public void changeBannerTurningStatus(boolean turning)
	{
		mBannerTurning = turning;
	}

	public void updateAlbumUi()
	{
	}

	public int getGridViewScrollOffset()
	{
		if (mGridView == null || mGridView.getChildCount() == 0) return 0;
		View first = mGridView.getChildAt(0);
		int rows = mGridView.getFirstVisiblePosition() / Math.max(1, mGridView.getNumColumns());
		return rows * first.getHeight() - first.getTop();
	}

	private class ShelfAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return mFolderNames.size() + mBooks.size();
		}

		@Override
		public Object getItem(int position)
		{
			return position < mFolderNames.size() ? mFolderNames.get(position) : mBooks.get(position - mFolderNames.size());
		}

		@Override
		public long getItemId(int position)
		{
			return position < mFolderNames.size() ? -1 - position : mBooks.get(position - mFolderNames.size()).mID;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = convertView != null ? convertView
					: LayoutInflater.from(parent.getContext()).inflate(R.layout.bookshelf_item, parent, false);
			BookImageView cover = (BookImageView) view.findViewById(R.id.shelf_item_cover);
			if (position < mFolderNames.size())
			{
				String folder = mFolderNames.get(position);
				((TextView) view.findViewById(R.id.shelf_item_name)).setText(getString(R.string.shelf_folder_item, folder, mFolders.get(folder)));
				view.findViewById(R.id.shelf_item_check).setVisibility(View.GONE);
				cover.setImageDrawable(null);
				return view;
			}
			BookItem book = mBooks.get(position - mFolderNames.size());
			((TextView) view.findViewById(R.id.shelf_item_name)).setText(book.mName);
			view.findViewById(R.id.shelf_item_check).setVisibility(mEditMode && mSelected.contains(book.mID) ? View.VISIBLE : View.GONE);
			PluginRely.loadImage(cover, BookshelfManager.getCoverUrl(book.mFile, book.mBookID), 0, 0, null);
			return view;
		}
	}
}
