/*
 * Presenter for the cloud shelf, whose tabs are indexed 0 for cloud books, 1 for bought albums and
 * 2 for reserved books. It asks CloudDataFetcher for loads, sorts and searches. Each book or album
 * request takes a freshly incremented tag from the fragment's matching counter, and that tag is
 * passed back to the fragment's bind method with the result. Callbacks hold the presenter only
 * weakly and drop results once the presenter or its view is gone. onDestroy releases the fetcher.
 */
package com.torbedor.iReader.ui.presenter;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.cloud3.model.CloudDataFetcher;
import com.torbedor.iReader.cloud3.ui.CloudFragment;
import com.torbedor.iReader.cloud3.vo.CloudAlbum;
import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.cloud3.vo.CloudReserveBean;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginRely;

import java.lang.ref.WeakReference;
import java.util.List;

public class CloudPresenter extends FragmentPresenter<CloudFragment>
{

	private CloudDataFetcher mFetcher;

	/**
	 * Current search text, shared across instances; search sets it and onClickSort resets it to
	 * "".
	 */
	public volatile static String sSearchText;

	public CloudPresenter(CloudFragment fragment)
	{
		super(fragment);
		mFetcher = new CloudDataFetcher();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Initial loads when the view is created: cloud books, then albums with isNeedRequest
		// false.
		loadCloudBook();
		loadBookClubBuyed(false);
	}

	public void loadCloudBook()
	{
		BookListCallback bookListCallback = new BookListCallback(this);
		// Pre-increment gives each request a new tag; a counter at 4 tags this request 5 and
		// leaves the counter at 5.
		bookListCallback.dataTag = ++getView().mBookChangeDataTag;
		mFetcher.syncCloudBooks(this, bookListCallback);
	}

	public void loadBookClubBuyed(boolean isNeedRequest)
	{
		AlbumListCallback albumListCallback = new AlbumListCallback(this);
		albumListCallback.dataTag = ++getView().mAlbumChangeDataTag;
		mFetcher.loadAlbums(this, albumListCallback, isNeedRequest);
	}

	public void loadReserveBook()
	{
		mFetcher.loadReserveList(this);
	}

	public void jumpBookClub(int reqType, int bookId)
	{
		Bundle bundle = new Bundle();
		bundle.putInt("reqType", reqType);
		bundle.putInt("albumId", bookId);
		bundle.putBoolean("isPlay", false);
		PluginRely.startActivityOrFragment(mView.getActivity(), "page://main/ClubPlayerActivity", bundle);
	}

	public void onClickNoSearchResult(String keyWord)
	{
		Bundle bundle = new Bundle();
		bundle.putString("keyWord", keyWord);
		PluginFactory.launchSearchPlugin(getView().getActivity(), bundle, 3);
	}

	/**
	 * Ignores the click while the chosen tab's data has not finished loading. An unknown type
	 * passes the check, but then only scrolls and shows loading.
	 */
	public void onClickSort(final int type, final int index)
	{

		if (getView() == null)
		{
			return;
		}
		sSearchText = "";
		switch (type)
		{
			case 0:
				if (!mFetcher.isBookListLoaded())
					return;
				break;
			case 1:
				if (!mFetcher.isAlbumsLoaded())
					return;
				break;
			case 2:
				if (!mFetcher.isReserveLoaded())
					return;
				break;
			default:
				break;
		}

		getView().scrollToTop(type);
		// Posted to the view's handler, so it runs after scrollToTop and after the current message
		// finishes.
		getView().getHandler().post(new Runnable() {
			@Override
			public void run() {
				mView.showLoading(type);
				switch (type) {
					case 0:
						BookListCallback bookListCallback = new BookListCallback(CloudPresenter.this);
						bookListCallback.dataTag = ++getView().mBookChangeDataTag;
						mFetcher.loadBooksAsync(index, bookListCallback);
						break;
					case 1:

						AlbumListCallback albumListCallback = new AlbumListCallback(CloudPresenter.this);
						albumListCallback.dataTag = ++getView().mAlbumChangeDataTag;
						mFetcher.loadAlbumsSorted(index, albumListCallback);
						break;
					case 2:
						// The reserve list is read from the fetcher directly, without a callback
						// or tag, one more handler turn later.
						getView().getHandler().post(new Runnable() {
							@Override
							public void run() {
								getView().bindReserveBookList(mFetcher.getReserveBean(index), mFetcher.isReserveLoaded());
							}
						});
						break;
					default:
						break;
				}
			}
		});
	}

	/**
	 * Searches each tab only if its data is loaded, so both, one or neither may run, and each
	 * bumps its own counter. The text is stored even when no view is attached.
	 */
	public void search(String text){
		sSearchText = text;
		if(getView() != null){
			if (mFetcher.isBookListLoaded())
			{
				getView().showLoading(0);
				mFetcher.searchBooks(text, this, ++getView().mBookChangeDataTag
						,getView().getSortTypeCloudBook());
			}
			if (mFetcher.isAlbumsLoaded())
			{
				getView().showLoading(1);
				mFetcher.searchAlbums(text, this, ++getView().mAlbumChangeDataTag
						,getView().getSortTypeAlbum());
			}
		}
	}

	public void removeItemReserve(CloudReserveBean.ReserveBook bookItem)
	{
		mFetcher.removeReserveBook(bookItem);
	}

	public void checkBookAsset(CloudAlbum bookItem)
	{
		mFetcher.checkAssetExist(this, bookItem);
	}

	/**
	 * Forwards album results to the fragment. A failure binds a null list with loaded false; a
	 * success binds the list together with the isMyAccount flag.
	 */
	private static class AlbumListCallback implements CloudDataFetcher.AlbumListener{

		public int dataTag;
		/**
		 * Weak, so a pending fetch does not keep the presenter alive.
		 */
		private WeakReference<CloudPresenter> presenterRef;

		public AlbumListCallback(CloudPresenter presenter){
			this.presenterRef = new WeakReference<>(presenter);
		}

		@Override
		public void onFailed() {
			if(presenterRef != null && presenterRef.get() != null){
				if(presenterRef.get().getView() != null){
					presenterRef.get().getView().bindBuyedAlbumList(null, false, false, dataTag);
				}
			}
		}

		@Override
		public void onAlbums(List<CloudAlbum> list, boolean isMyAccount) {
			if(presenterRef != null && presenterRef.get() != null){
				if(presenterRef.get().getView() != null){
					presenterRef.get().getView().bindBuyedAlbumList(list, true, isMyAccount, dataTag);
				}
			}
		}
	}

	/**
	 * Forwards book results: onEmpty binds no data with false, onSuccess binds the list, and
	 * onLocalBooks also passes the cursor along.
	 */
	private static class BookListCallback implements CloudDataFetcher.BookListListener{

		public int dataTag;
		private WeakReference<CloudPresenter> presenterRef;

		public BookListCallback(CloudPresenter presenter){
			this.presenterRef = new WeakReference<>(presenter);
		}

		@Override
		public void onEmpty() {
			if(presenterRef != null && presenterRef.get() != null){
				if(presenterRef.get().getView() != null){
					presenterRef.get().getView().bindCloudBookList(null, null, false, dataTag);
				}
			}
		}

		@Override
		public void onSuccess(List<CloudBook> list) {
			if(presenterRef != null && presenterRef.get() != null){
				if(presenterRef.get().getView() != null){
					presenterRef.get().getView().bindCloudBookList(null, list, true, dataTag);
				}
			}
		}

		@Override
		public void onLocalBooks(Cursor cursor, List<String> list) {
			if(presenterRef != null && presenterRef.get() != null){
				if(presenterRef.get().getView() != null){
					presenterRef.get().getView().bindCloudBookList(cursor, list, true, dataTag);
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The base teardown runs first, then the fetcher is released.
		mFetcher.release();
	}
}
