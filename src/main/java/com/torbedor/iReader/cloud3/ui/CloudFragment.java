package com.torbedor.iReader.cloud3.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.Entrance.BookReaderEntrance;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cloud3.AddToBookShelfThread;
import com.torbedor.iReader.cloud3.CloudUtil;
import com.torbedor.iReader.cloud3.vo.Album;
import com.torbedor.iReader.cloud3.vo.CloudAlbum;
import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.cloud3.vo.CloudReserveBean;
import com.torbedor.iReader.cloud3.vo.ICloudBookStatus;
import com.torbedor.iReader.core.ebk3.DownloadManager;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.CloudPresenter;
import com.torbedor.iReader.ui.view.MultiShapeView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * "My books": the user's cloud books, bought audio albums and reserves, each list with its sorts,
 * search and edit mode. Opened by its route (the Mine tab's "all books").
 */
public class CloudFragment extends BaseFragment<CloudPresenter> implements CloudUtil.BookOperationListener,
        ICloudBookStatus, AdapterCloudBookBase.CheckListener {
    public static final int MSG_ASSET_EXIST = 920016;
    public static final int TAB_BOOK = 0;
    public static final int TAB_ALBUM = 1;
    public static final int TAB_RESERVE = 2;

    public int mBookChangeDataTag;
    public int mAlbumChangeDataTag;
    public int mReserveChangeDataTag;
    public int mBookSort;
    public int mAlbumSort;
    public int mReserveSort;
    /** The reserve whose buy page was opened; checked for in the assets on return. */
    public CloudAlbum mClickBook;

    /** The book being opened; opened when its download ends. */
    private CloudBook mOpeningBook;
    private int mTab;
    private boolean mReserveRequested;
    private AdapterCloudBook mBookAdapter;
    private AlbumAdapter mAlbumAdapter;
    private AdapterReserveBook mReserveAdapter;
    private ListView mListView;
    private TextView mTipView;
    private EditText mSearchView;
    private TextView[] mTabViews;
    private TextView[] mSortViews;
    private TextView mEditView, mSelectAllView, mAddShelfView, mDeleteView;

    /** Which books an add to the shelf takes: one book, or the selected ones. */
    public static class BookSelection {
        private final CloudFragment mFragment;
        private final CloudBook mBook;

        public BookSelection(CloudFragment fragment, CloudBook book) {
            mFragment = fragment;
            mBook = book;
        }

        public boolean contains(CloudBook book) {
            return mBook == null ? book.mSelect : mBook == book;
        }

        /** On the main thread, after the books are on the shelf. */
        public void onAdded(int count) {
            if (mFragment.getView() != null) {
                APP.showToast(R.string.cloud_book_added);
                mFragment.mBookAdapter.updateSelectedState();
                mFragment.mBookAdapter.notifyDataSetChanged();
            }
        }
    }

    public CloudFragment() {
        setPresenter(new CloudPresenter(this));
    }

    @Override
    protected String getFragmentTitle() {
        return APP.getString(R.string.cloud_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.cloud_fragment, container, false);
        Context ctx = getActivity();
        mBookAdapter = new AdapterCloudBook(ctx, this);
        mAlbumAdapter = new AlbumAdapter(ctx);
        mReserveAdapter = new AdapterReserveBook(ctx);
        mReserveAdapter.setPresenter(mPresenter);
        for (AdapterCloudBookBase adapter : new AdapterCloudBookBase[]{mBookAdapter, mAlbumAdapter, mReserveAdapter}) {
            adapter.setCheckListener(this);
        }
        mBookAdapter.setICloudDownBook(this);
        mListView = (ListView) root.findViewById(R.id.cloud_list);
        mTipView = (TextView) root.findViewById(R.id.cloud_tip);
        mSearchView = (EditText) root.findViewById(R.id.cloud_search);
        mTabViews = new TextView[]{(TextView) root.findViewById(R.id.cloud_tab_book),
                (TextView) root.findViewById(R.id.cloud_tab_album), (TextView) root.findViewById(R.id.cloud_tab_reserve)};
        mSortViews = new TextView[]{(TextView) root.findViewById(R.id.cloud_sort_0), (TextView) root.findViewById(R.id.cloud_sort_1),
                (TextView) root.findViewById(R.id.cloud_sort_2), (TextView) root.findViewById(R.id.cloud_sort_3)};
        mEditView = (TextView) root.findViewById(R.id.cloud_edit);
        mSelectAllView = (TextView) root.findViewById(R.id.cloud_select_all);
        mAddShelfView = (TextView) root.findViewById(R.id.cloud_add_shelf);
        mDeleteView = (TextView) root.findViewById(R.id.cloud_delete);
        for (int i = 0; i < mTabViews.length; i++) {
            final int tab = i;
            mTabViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(tab);
                }
            });
        }
        for (int i = 0; i < mSortViews.length; i++) {
            final int sort = i;
            mSortViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSort(sort);
                }
            });
        }
        mEditView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditMode(!currentAdapter().mIsEdit);
            }
        });
        mSelectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentAdapter().selectedAll();
            }
        });
        mAddShelfView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBookAdapter.onAddSelectedBook(new BookSelection(CloudFragment.this, null));
            }
        });
        mDeleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentAdapter().onDialogDelete();
            }
        });
        mSearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mPresenter.search(s.toString());
                if (mReserveRequested) {
                    mPresenter.loadReserveBook();
                }
            }
        });
        selectTab(TAB_BOOK);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mClickBook != null) {
            mPresenter.checkBookAsset(mClickBook);
            mClickBook = null;
        }
    }

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_ASSET_EXIST:
                CloudAlbum book = (CloudAlbum) msg.obj;
                String name = book instanceof CloudBook ? ((CloudBook) book).getBookName()
                        : book instanceof CloudReserveBean.ReserveBook ? ((CloudReserveBean.ReserveBook) book).name : "";
                APP.showToast(String.format(APP.getString(R.string.cloud_asset_exist), name));
                mPresenter.loadCloudBook();
                mPresenter.loadReserveBook();
                return true;
            case DownloadManager.MSG_DOWNLOAD_FINISH:
                mBookAdapter.notifyDataSetChanged();
                CloudBook done = mBookAdapter.getItem((String) msg.obj);
                if (done != null) {
                    // a row re-reads its status only while it is 0
                    done.mDownStatus = 4;
                    AddToBookShelfThread.putOnShelf(done);
                }
                if (done != null && done == mOpeningBook) {
                    onBookOpen(done, null);
                }
                return true;
            case DownloadManager.MSG_DOWNLOAD_ERROR:
                mBookAdapter.notifyDataSetChanged();
                APP.showToast(R.string.download_net_error_tips);
                return true;
            default:
                return false;
        }
    }

    private AdapterCloudBookBase currentAdapter() {
        return mTab == TAB_BOOK ? mBookAdapter : mTab == TAB_ALBUM ? mAlbumAdapter : mReserveAdapter;
    }

    private void selectTab(int tab) {
        if (currentAdapter().mIsEdit) {
            setEditMode(false);
        }
        mTab = tab;
        for (int i = 0; i < mTabViews.length; i++) {
            mTabViews[i].setSelected(i == tab);
        }
        String[] sorts = getResources().getStringArray(tab == TAB_BOOK ? R.array.cloud_sort_book
                : tab == TAB_ALBUM ? R.array.cloud_sort_album : R.array.cloud_sort_reserve);
        int sort = tab == TAB_BOOK ? mBookSort : tab == TAB_ALBUM ? mAlbumSort : mReserveSort;
        for (int i = 0; i < mSortViews.length; i++) {
            mSortViews[i].setVisibility(i < sorts.length ? View.VISIBLE : View.GONE);
            mSortViews[i].setText(i < sorts.length ? sorts[i] : "");
            mSortViews[i].setSelected(i == sort);
        }
        mEditView.setVisibility(tab == TAB_ALBUM ? View.GONE : View.VISIBLE);
        mListView.setAdapter(currentAdapter());
        if (tab == TAB_RESERVE && !mReserveRequested) {
            mReserveRequested = true;
            showLoading(TAB_RESERVE);
            mPresenter.loadReserveBook();
        } else {
            onEmptyChanged(currentAdapter().getCount() == 0);
        }
    }

    private void onSort(int sort) {
        if (mTab == TAB_BOOK) {
            mBookSort = sort;
        } else if (mTab == TAB_ALBUM) {
            mAlbumSort = sort;
        } else {
            mReserveSort = sort;
        }
        for (int i = 0; i < mSortViews.length; i++) {
            mSortViews[i].setSelected(i == sort);
        }
        mSearchView.setText("");
        mPresenter.onClickSort(mTab, sort);
    }

    private void setEditMode(boolean edit) {
        AdapterCloudBookBase adapter = currentAdapter();
        adapter.mIsEdit = edit;
        adapter.clearSelectedState();
        mEditView.setText(edit ? R.string.cloud_edit_done : R.string.cloud_edit);
        mSelectAllView.setVisibility(edit ? View.VISIBLE : View.GONE);
        mAddShelfView.setVisibility(edit && mTab == TAB_BOOK ? View.VISIBLE : View.GONE);
        mDeleteView.setVisibility(edit ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    public boolean isInSearchMode() {
        return mSearchView != null && !TextUtils.isEmpty(mSearchView.getText());
    }

    public int getSortTypeCloudBook() {
        return mBookSort;
    }

    public int getSortTypeAlbum() {
        return mAlbumSort;
    }

    public int getSortTypeReserve() {
        return mReserveSort;
    }

    public void scrollToTop(int type) {
        if (type == mTab && mListView != null) {
            mListView.setSelection(0);
        }
    }

    public void showLoading(int type) {
        if (type == mTab && mTipView != null) {
            mTipView.setVisibility(View.VISIBLE);
            mTipView.setText(R.string.cloud_loading);
        }
    }

    private void showResult(int type, boolean loaded, AdapterCloudBookBase adapter, String tip) {
        if (type != mTab || getView() == null) {
            return;
        }
        if (!loaded) {
            mTipView.setVisibility(View.VISIBLE);
            mTipView.setText(R.string.cloud_load_fail);
        } else if (adapter.getCount() == 0) {
            mTipView.setVisibility(View.VISIBLE);
            mTipView.setText(R.string.cloud_empty);
        } else {
            mTipView.setVisibility(TextUtils.isEmpty(tip) ? View.GONE : View.VISIBLE);
            mTipView.setText(tip);
        }
    }

    public void bindCloudBookList(Cursor cursor, List books, boolean loaded, int dataTag) {
        if (cursor != null) {
            cursor.close();
        }
        if (dataTag != mBookChangeDataTag || mBookAdapter == null) {
            return;
        }
        mBookAdapter.setData(books == null ? new ArrayList<CloudBook>() : books);
        mBookAdapter.updateSelectedState();
        showResult(TAB_BOOK, loaded, mBookAdapter, null);
    }

    public void bindBuyedAlbumList(List<CloudAlbum> albums, boolean loaded, boolean isMax, int dataTag) {
        if (dataTag != mAlbumChangeDataTag || mAlbumAdapter == null) {
            return;
        }
        mAlbumAdapter.setData(albums == null ? new ArrayList<CloudAlbum>() : new ArrayList<>(albums));
        showResult(TAB_ALBUM, loaded, mAlbumAdapter, null);
    }

    public void bindReserveBookList(CloudReserveBean bean, boolean loaded, int dataTag) {
        if (dataTag != mReserveChangeDataTag) {
            return;
        }
        bindReserveBookList(bean, loaded);
    }

    public void bindReserveBookList(CloudReserveBean bean, boolean loaded) {
        if (mReserveAdapter == null) {
            return;
        }
        // The rows get their own list: deleting reserves removes them from the fetcher's lists.
        mReserveAdapter.setData(bean == null || bean.mBookList == null ? new ArrayList<>() : new ArrayList<>(bean.mBookList));
        showResult(TAB_RESERVE, loaded, mReserveAdapter, bean == null ? null : bean.mTipMessage);
    }

    @Override
    public void onCheckedCountChanged(int allCount, int bkCount) {
        mDeleteView.setText(allCount > 0 ? APP.getString(R.string.remove_book) + "(" + allCount + ")" : APP.getString(R.string.remove_book));
        int canAdd = allCount - bkCount;
        mAddShelfView.setText(canAdd > 0 ? APP.getString(R.string.add_to_bookshelf) + "(" + canAdd + ")" : APP.getString(R.string.add_to_bookshelf));
    }

    @Override
    public void onEmptyChanged(boolean empty) {
        if (mTab == TAB_RESERVE && mReserveAdapter.getData() != null) {
            // The deleted reserves are the selected rows.
            Iterator<CloudReserveBean.ReserveItem> it = mReserveAdapter.getData().iterator();
            while (it.hasNext()) {
                if (it.next().mSelect) {
                    it.remove();
                }
            }
            mReserveAdapter.updateSelectedState();
            mReserveAdapter.notifyDataSetChanged();
            empty = mReserveAdapter.getCount() == 0;
        }
        mTipView.setVisibility(empty ? View.VISIBLE : View.GONE);
        mTipView.setText(R.string.cloud_empty);
    }

    @Override
    public void onViewClick(View v) {
        if (v.getId() == R.id.cloudBookStatus || currentAdapter().mIsEdit) {
            return;
        }
        Object position = v.getTag(R.id.cloud_item_position);
        if (!(position instanceof Integer)) {
            return;
        }
        Object item = currentAdapter().getItem((Integer) position);
        if (item instanceof CloudBook) {
            openBook((CloudBook) item, (MultiShapeView) v.findViewById(R.id.cloudBookCover));
        } else if (item instanceof Album) {
            mPresenter.jumpBookClub(((Album) item).type, ((Album) item).id);
        }
    }

    /** The action button of a book row: open (or download) a shelf book, else add it to the shelf. */
    @Override
    public void onEventChangeStatus(View view) {
        CloudBook book = (CloudBook) view.getTag();
        if (book.mIsInBookShelf) {
            openBook(book, null);
        } else {
            mBookAdapter.onAddSelectedBook(new BookSelection(this, book));
        }
    }

    private void openBook(CloudBook book, MultiShapeView cover) {
        mOpeningBook = book;
        CloudUtil.openCloudBookDetail(book, getHandler(), cover, this);
    }

    @Override
    public void onBookUpdated(int oldBookId, CloudBook newBook) {
        mBookAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBookPathChanged(int bookId, String path) {
        mBookAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBookOpen(CloudBook book, MultiShapeView view) {
        mOpeningBook = null;
        BookReaderEntrance.openBookFile(getActivity(), book.getFilePath(), null, !book.mIsInBookShelf);
    }

    @Override
    public void onBookReady(String filePath, boolean openAndReadFrist) {
        mBookAdapter.notifyDataSetChanged();
    }

    /** Rows of the bought audio albums; a row opens the album's player. */
    static class AlbumAdapter extends AdapterCloudBookBase<CloudAlbum> {
        AlbumAdapter(Context ctx) {
            super(ctx);
        }

        @Override
        protected void setHolder(ViewHolder holder, CloudAlbum item) {
            Album album = (Album) item;
            holder.bindName(album.name, CloudPresenter.sSearchText);
            holder.bindAuthor(album.author, CloudPresenter.sSearchText);
            mDate.setTime(album.getTime());
            holder.dateView.setText(mFormater.format(mDate));
            holder.statusButton.setVisibility(View.GONE);
            holder.voiceIcon.setVisibility(View.VISIBLE);
            holder.checkArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCheckListener != null) {
                        mCheckListener.onViewClick(v);
                    }
                }
            });
        }
    }
}
