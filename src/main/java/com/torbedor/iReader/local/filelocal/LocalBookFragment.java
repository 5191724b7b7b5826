package com.torbedor.iReader.local.filelocal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.bookshelf.search.SearchLocalBookUtil;
import com.torbedor.iReader.local.fileindex.FileIndexItem;
import com.torbedor.iReader.local.fileindex.FileIndexSorter;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.StorageUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.LocalBookPresenter;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import fendevia.filepicker.FilePathPopup;
import fendevia.filepicker.FileScanView;
import fendevia.filescan.FilterSelectListener;

/**
 * Local books: the book files of the chosen types in a folder, to import onto the shelf. With the
 * IS_FROM_WIFISENDBOOK argument it lists every book file under the folder and sends the checked
 * ones to the Wi-Fi transfer server of WIFI_SERVER_URL instead. The folder comes from
 * FilePathPopup, the types from FileScanView; the sort (1 time, 2 name, 3 size) is kept by the
 * presenter.
 */
public class LocalBookFragment extends BaseFragment<LocalBookPresenter>
{
	private static final int MAX_DEPTH = 6;

	private final List<Object> mRows    = new ArrayList<Object>();
	private final Set<String>  mChecked = new HashSet<String>();
	private String   mRootFolder;
	private String   mFolder;
	private String[] mTypes;
	private ListView mListView;
	private TextView mEmptyView;
	private TextView mSortView;
	private TextView mPathView;
	private TextView mSendBar;
	private ArrayAdapter<Object> mAdapter;

	public LocalBookFragment()
	{
		setPresenter(new LocalBookPresenter(this));
	}

	@Override
	protected String getFragmentTitle()
	{
		return getString(mPresenter.isWifiSendbook() ? R.string.local_book_wifi_title : R.string.local_book_title);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View root = inflater.inflate(R.layout.local_book_fragment, container, false);
		mListView = (ListView) root.findViewById(R.id.local_list);
		mEmptyView = (TextView) root.findViewById(R.id.local_empty);
		mSortView = (TextView) root.findViewById(R.id.local_sort);
		mPathView = (TextView) root.findViewById(R.id.local_path);
		mSendBar = (TextView) root.findViewById(R.id.local_send_bar);
		mListView.setEmptyView(mEmptyView);
		mAdapter = new ArrayAdapter<Object>(inflater.getContext(), android.R.layout.simple_list_item_multiple_choice, mRows)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				CheckedTextView row = (CheckedTextView) super.getView(position, convertView, parent);
				Object item = getItem(position);
				row.setText(rowText(item));
				row.setChecked(item instanceof FileIndexItem ? mChecked.contains(((FileIndexItem) item).mPath)
						: !((FileItem) item).isDirectory() && mChecked.contains(((FileItem) item).mFile.getPath()));
				return row;
			}
		};
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Object item = mRows.get(position);
				if (item instanceof FileItem && ((FileItem) item).isDirectory())
				{
					openFolder(((FileItem) item).mFile.getPath());
					return;
				}
				String path = item instanceof FileItem ? ((FileItem) item).mFile.getPath() : ((FileIndexItem) item).mPath;
				if (!mChecked.remove(path))
				{
					mChecked.add(path);
				}
				mAdapter.notifyDataSetChanged();
			}
		});
		mPathView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showPathPopup(v);
			}
		});
		root.findViewById(R.id.local_type).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showTypePopup(v);
			}
		});
		mSortView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mPresenter.setSortType(mPresenter.getSortType(1) % 3 + 1);
				reload();
			}
		});
		boolean wifi = mPresenter.isWifiSendbook();
		root.findViewById(R.id.local_import).setVisibility(wifi ? View.GONE : View.VISIBLE);
		root.findViewById(R.id.local_send).setVisibility(wifi ? View.VISIBLE : View.GONE);
		root.findViewById(R.id.local_sendlist).setVisibility(wifi ? View.VISIBLE : View.GONE);
		root.findViewById(R.id.local_import).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				importChecked();
			}
		});
		root.findViewById(R.id.local_send).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ArrayList<FileIndexItem> list = new ArrayList<FileIndexItem>();
				for (Object item : mRows)
				{
					if (item instanceof FileIndexItem && mChecked.contains(((FileIndexItem) item).mPath))
					{
						list.add((FileIndexItem) item);
					}
				}
				mChecked.clear();
				mPresenter.onClickSendBook(list, false);
			}
		});
		root.findViewById(R.id.local_sendlist).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mPresenter.onClickSendlist();
			}
		});
		String saved = SPHelper.getInstance().getString("localSettingPath", "");
		mRootFolder = StorageUtil.getSdcardPath();
		mFolder = !saved.equals("") && new File(saved).isDirectory() ? saved : mRootFolder;
		return root;
	}

	/** Starts the list with the types to look for. */
	public void initSearch(String[] types)
	{
		mTypes = types;
		reload();
	}

	public void notifyDataSetChanged(List<Integer> changed)
	{
		mAdapter.notifyDataSetChanged();
	}

	public void showSendBookBar(int current, int total, int error)
	{
		mSendBar.setVisibility(total > 0 ? View.VISIBLE : View.GONE);
		mSendBar.setText(getString(R.string.local_send_bar, current, total, error));
	}

	public void showUploadFailDialog(String text)
	{
		AlertDialogController dialog = ((ActivityBase) getActivity()).getAlertDialogController();
		dialog.showDialog(getActivity(), text, getString(R.string.ask_tital), R.array.shelf_sync_tip, false);
		dialog.setListenerResult(new IDefaultFooterListener()
		{
			@Override
			public void onEvent(int which, Object object)
			{
				if (which == 11)
				{
					mPresenter.onClickKnowFail();
				}
			}
		});
	}

	/** Asks whether books the server already holds are to be sent again. */
	public void showUploadDumpEpub(String text, final ArrayList<FileIndexItem> list, ArrayList<FileIndexItem> dumpList)
	{
		StringBuilder names = new StringBuilder(text);
		for (FileIndexItem item : dumpList)
		{
			names.append('\n').append(item.mFileName);
		}
		AlertDialogController dialog = ((ActivityBase) getActivity()).getAlertDialogController();
		dialog.showDialog(getActivity(), names.toString(), getString(R.string.ask_tital), R.array.alert_btn_d, true);
		dialog.setListenerResult(new IDefaultFooterListener()
		{
			@Override
			public void onEvent(int which, Object object)
			{
				if (which == 11)
				{
					mPresenter.onClickSendBook(list, true);
				}
			}
		});
	}

	@Override
	public boolean onBackPress()
	{
		File parent = new File(mFolder).getParentFile();
		if (mPresenter.isWifiSendbook() || parent == null || new File(mFolder).equals(new File(mRootFolder)))
		{
			return false;
		}
		openFolder(parent.getPath());
		return true;
	}

	private void openFolder(String path)
	{
		mFolder = path;
		mChecked.clear();
		SPHelper.getInstance().setString("localSettingPath", path);
		reload();
	}

	private void showPathPopup(View anchor)
	{
		View content = LayoutInflater.from(getActivity()).inflate(R.layout.file_local_path, null);
		final FilePathPopup popup = new FilePathPopup(content, null, getActivity(), false);
		popup.loadItems();
		List<FileItem> folders = new ArrayList<FileItem>();
		File[] children = new File(mFolder).listFiles();
		for (int i = 0; children != null && i < children.length; i++)
		{
			if (children[i].isDirectory() && !children[i].isHidden())
			{
				folders.add(fileItem(children[i]));
			}
		}
		Collections.sort(folders, FileLocalSorter.createComparator(2, true));
		for (FileItem folder : folders)
		{
			FilePathPopup.PathItem item = new FilePathPopup.PathItem();
			item.name = folder.mFile.getName();
			item.path = folder.mFile.getPath();
			item.type = 1;
			popup.addItem(item, false);
		}
		popup.refresh();
		popup.setPathSelectListener(new FilePathPopup.PathSelectListener()
		{
			@Override
			public void onPathSelected(FilePathPopup.PathItem item)
			{
				popup.dismiss();
				openFolder(item.path);
			}
		});
		popup.showAsDropDown(anchor);
	}

	private void showTypePopup(View anchor)
	{
		FileScanView scanView = new FileScanView(getActivity(), false);
		final PopupWindow popup = new PopupWindow(scanView.getContentView(), ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		scanView.setListener(new FilterSelectListener()
		{
			@Override
			public void onFilterSelected(String[] types)
			{
				popup.dismiss();
				initSearch(types);
			}
		});
		popup.showAsDropDown(anchor);
	}

	/** Lists the folder again, filtered by the types and sorted by the saved sort. */
	private void reload()
	{
		if (mTypes == null || mAdapter == null)
		{
			return;
		}
		int sort = mPresenter.getSortType(1);
		mSortView.setText(getResources().getStringArray(R.array.local_sort_names)[sort - 1]);
		mPathView.setText(new File(mFolder).getName());
		mRows.clear();
		if (mPresenter.isWifiSendbook())
		{
			List<FileIndexItem> books = new ArrayList<FileIndexItem>();
			collect(new File(mFolder), 0, books);
			Collections.sort(books, FileIndexSorter.createComparator(sort, true));
			mRows.addAll(books);
			mPresenter.updateLocalBooklist(books);
		}
		else
		{
			List<FileItem> files = new ArrayList<FileItem>();
			File[] children = new File(mFolder).listFiles();
			for (int i = 0; children != null && i < children.length; i++)
			{
				if (!children[i].isHidden() && (children[i].isDirectory() || isBook(children[i])))
				{
					files.add(fileItem(children[i]));
				}
			}
			Collections.sort(files, FileLocalSorter.createComparator(sort, true));
			mRows.addAll(files);
		}
		mAdapter.notifyDataSetChanged();
	}

	private void collect(File folder, int depth, List<FileIndexItem> out)
	{
		File[] children = folder.listFiles();
		for (int i = 0; children != null && i < children.length; i++)
		{
			File file = children[i];
			if (file.isHidden())
			{
				continue;
			}
			if (file.isDirectory())
			{
				if (depth < MAX_DEPTH) collect(file, depth + 1, out);
			}
			else if (isBook(file))
			{
				FileIndexItem item = new FileIndexItem();
				item.mPath = file.getPath();
				item.mFileName = file.getName();
				item.mCreateTime = file.lastModified();
				item.mFileSize = file.length();
				item.mPY = SearchLocalBookUtil.getPinYin(file.getName());
				out.add(item);
			}
		}
	}

	private boolean isBook(File file)
	{
		String ext = extension(file.getName()).toUpperCase();
		for (String type : mTypes)
		{
			if (type.equalsIgnoreCase(ext))
			{
				return true;
			}
		}
		return false;
	}

	private static String extension(String name)
	{
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	private static FileItem fileItem(File file)
	{
		FileItem item = new FileItem(file);
		item.mFileSize = file.length();
		item.mPY = SearchLocalBookUtil.getPinYin(file.getName());
		return item;
	}

	private String rowText(Object row)
	{
		if (row instanceof FileItem)
		{
			FileItem item = (FileItem) row;
			return item.isDirectory() ? item.mFile.getName() + "/"
					: item.mFile.getName() + "  " + Util.getFileSizeFormatStr(item.mFileSize);
		}
		FileIndexItem item = (FileIndexItem) row;
		String text = item.mFileName + "  " + Util.getFileSizeFormatStr(item.mFileSize);
		int status = item.mUploadStatus;
		if (status == 1 || status == 2 || status == 4 || status == 5)
		{
			text += "  " + getResources().getStringArray(R.array.local_upload_status)[status];
		}
		return text;
	}

	/** Puts the checked files onto the shelf. */
	private void importChecked()
	{
		int count = 0;
		for (Object row : mRows)
		{
			if (!(row instanceof FileItem) || !mChecked.contains(((FileItem) row).mFile.getPath()))
			{
				continue;
			}
			File file = ((FileItem) row).mFile;
			String name = file.getName();
			BookItem book = new BookItem();
			book.mFile = file.getPath();
			book.mName = name.substring(0, name.length() - extension(name).length() - 1);
			book.mType = FileItem.getBookType(extension(name));
			if (DBAdapter.getInstance().insertBook(book) != -1)
			{
				count++;
			}
		}
		mChecked.clear();
		mAdapter.notifyDataSetChanged();
		if (count > 0)
		{
			BookshelfManager.getInstance().refreshShelf();
		}
		APP.showToast(getString(R.string.local_import_done, count));
	}
}
