/*
 * Binds the cloud book list: for each row it works out whether the book is on the shelf and how
 * far it is downloaded, then renders the action button, date and cover. It also runs batch
 * add-to-shelf and delete. Both batch actions show a cancellable progress dialog whose cancel
 * listener stops whatever thread or task is stored in the matching field. Delete builds
 * comma-separated book ids and list positions for CloudBookDeleteTask. Its callback, mIDeleteBook,
 * later removes those entries from CloudBookManager and from the adapter. Rows come from the
 * inherited mBooks list, and setHolder calls onChangeStatus to draw each row's button.
 */
package com.torbedor.iReader.cloud3.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.cartoon.CartoonTool;
import com.torbedor.iReader.cloud3.CloudBookDeleteTask;
import com.torbedor.iReader.cloud3.CloudBookManager;
import com.torbedor.iReader.cloud3.AddToBookShelfThread;
import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.core.ebk3.DownloadManager;
import com.torbedor.iReader.core.serializedEpub.SerializedEpubChecker;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.CloudPresenter;

import java.lang.ref.WeakReference;
import java.util.List;

/** 
 * 云端书籍列表适配器
 */
public class AdapterCloudBook extends AdapterCloudBookBase<CloudBook> {

	/**
	 * Held through a WeakReference so the adapter does not keep the fragment reachable.
	 */
	private WeakReference<CloudFragment> mFragment;
	/**
	 * The most recent add thread. It is replaced on each call so the dialog's cancel listener
	 * stops the current one.
	 */
	private AddToBookShelfThread mThreadAddToBookShelf;
	/**
	 * The most recent delete task, kept for the same cancel purpose as the add thread.
	 */
	private CloudBookDeleteTask mTaskDeleteBook;
	
	public AdapterCloudBook(Context context,CloudFragment fragment){
		super(context);
		mFragment = new WeakReference<CloudFragment>(fragment);
	}
	
    public int getCanSelectCount(){
		// Counts books not yet on the shelf and returns 0 when there is no list. For example, 5
		// books with 2 on the shelf give 3.
		if (mBooks == null) {
			return 0;
		}
		int total = mBooks.size();
		int count = 0;
		for(int i = 0; i < total; i++){
			if (!mBooks.get(i).mIsInBookShelf) {
				count ++;
			}
		}
		return count;
	}
    
    /**
     * 根据文件路径获取书籍
     */
    public CloudBook getItem(String path){
    	// Linear scan by file path that returns the first match, or null when nothing matches.
    	CloudBook cb = null;
		int total = getCount();
		for(int i = 0; i < total ; i++){
			cb = getItem(i);
			if (cb.getFilePath().equals(path)) {
				return cb;
			}
		}
		return null;
    }
	
    /**
     * Code 0 shows a network error and code 5 means success; any other code only closes the
     * dialog. On success the manager drops the ids, and the list change is posted to the main
     * handler so the adapter is modified on the UI thread. `backup` carries the comma-separated
     * positions that onDeleteBook built.
     */
    private CloudBookDeleteTask.DeleteCallback mIDeleteBook = new CloudBookDeleteTask.DeleteCallback() {
		
		@Override
		public void onDeleteResult(int code,final String deleteIds, final String backup) {
			APP.hideProgressDialog();
			switch(code){
			case 0:
				APP.showToast(R.string.tip_net_error);
				break;
			case 5:
				APP.showToast(R.string.cloud_book_delete_success);
				CloudBookManager.getInstance().removeBook(deleteIds);
				IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
					
					@Override
					public void run() {
						remove(backup);
					}
				});
				break;
			}
		}
	};
    
    
	
	@Override
	protected void onAddSelectedBook(CloudFragment.BookSelection bookSelection) {
		// The dialog is shown before the thread starts, so a cancel can always reach the thread
		// stored in the field. The thread receives the selection and the whole list.
		APP.showProgressDialog(APP.getString(R.string.cloud_book_add_bookshelf),new APP.ProgressCancelListener() {
			
			@Override
			public void onCancel(Object obj) {
				if (mThreadAddToBookShelf != null) {
					mThreadAddToBookShelf.cancel();
				}
			}
		} ,null);
		mThreadAddToBookShelf = new AddToBookShelfThread(bookSelection, mBooks);
		mThreadAddToBookShelf.start();
	}
	
	@Override
	protected void onDeleteBook() {
		// A network type of -1 counts as offline, and the method returns before any dialog or task
		// is created.
		if (Device.getNetworkType() == -1) {
            APP.showToast(R.string.tip_net_error);
            return;
		}
		StringBuilder stringbuilderIds = new StringBuilder();
		StringBuilder stringbuilderBackAp = new StringBuilder();
		boolean hasDownloaded = false;
		if (mBooks != null && mBooks.size() > 0) {
			int total = mBooks.size();
			for (int i = 0; i < total; i++) {
				CloudBook book = mBooks.get(i);
				if (book.mSelect) {
					// Only selected books with no download entry and no serialized EPUB are
					// deleted; the rest just set the flag. For example, selected positions 0, 2
					// and 3, where position 2 has download info, give ids "id0,id3" and positions
					// "0,3".
					if (DownloadManager.getInstance().getDownloadInfo(book.getFilePath()) == null&&!SerializedEpubChecker.isSerialized(book.mBookId)) {// 未下载信息
						stringbuilderIds.append(String.valueOf(book.mBookId)).append(",");
						stringbuilderBackAp.append(String.valueOf(i)).append(",");
					} else {// 有下载不删除
						hasDownloaded = true;
					}
				}
			}

			// Both builders gain an entry together, so when ids is non-empty both end in a comma,
			// and the last character is trimmed from each.
			if (stringbuilderIds.length() > 0) {
				stringbuilderIds.deleteCharAt(stringbuilderIds.length() - 1);
				stringbuilderBackAp.deleteCharAt(stringbuilderBackAp.length() - 1);
			}
		}
		// The task and dialog start only when at least one id qualifies.
		if (stringbuilderIds.length() > 0) {
			APP.showProgressDialog(APP.getString(R.string.cloud_book_delete),new APP.ProgressCancelListener() {
				
				@Override
				public void onCancel(Object obj) {
					if (mTaskDeleteBook != null) {
						mTaskDeleteBook.cancel();
					}
				}
			} ,null);
			mTaskDeleteBook = new CloudBookDeleteTask(stringbuilderIds.toString(),stringbuilderBackAp.toString());
			mTaskDeleteBook.execute(mIDeleteBook);
		}
		// The tip appears even when other selected books are being deleted in the same pass.
		if (hasDownloaded) {
			APP.showToast(R.string.cloud_book_delete_tips);
		}
	}
	@Override
	public void onChangeStatus(TextView v, CloudBook cbook) {
    	// 0未下载1正在下载2下载暂停3等待下载 4已下载
		if(cbook.mDownStatus == 0){
			String path = cbook.getFilePath();
    		if(FILE.isExist(path)){
    			if(path.startsWith(PATH.getBookDir())){//下载完成文件
    				cbook.mDownStatus = 4;
    			}else{//文件不在书籍目录，视为未下载
    				cbook.mDownStatus = 0;
    			}
    		}else{//查下载队列
    			DOWNLOAD_INFO down = DownloadManager.getInstance().getDownloadInfo(path); 
    			if(down != null){
    				cbook.mDownStatus = down.downloadStatus;
    			}
    		}
		}
		int resId = R.drawable.shape_item_action_bg_blue;
		String action = null;
		int textColor = 0xff000000;
		// Cartoons ignore download state: they show "open" when on the shelf and "add to
		// bookshelf" otherwise.
		if (CartoonTool.isCartoon(cbook.mResType)) {
			if (cbook.mIsInBookShelf) {// 打开
				action = APP.getString(R.string.plugin_open);
				textColor = mCtx.getResources().getColor(R.color.font_color_open_action);
			} else {// 加入到书架
				action = APP.getString(R.string.add_to_bookshelf);
				textColor = mCtx.getResources().getColor(R.color.common_selected_red_color);
				resId = R.drawable.shape_item_action_bg_red;
			}
		} else {
			// While downloading or waiting (1 or 3), the button shows progress text on a
			// transparent background. At 4 it shows open or add. Any other value shows download or
			// add.
			switch (cbook.mDownStatus) {
			case 1:
			case 3:// 下载中 等待下载
				action = mCtx.getString(R.string.cloud_down_ing);
				textColor = mCtx.getResources().getColor(R.color.common_selected_red_color);
				resId =  R.color.transparent;
				break;
			case 4:// 已下载
	    		if(cbook.mIsInBookShelf){//打开
	    			action = APP.getString(R.string.plugin_open);
	    			textColor = mCtx.getResources().getColor(R.color.font_color_open_action);
	    		}else{//加入到书架
	    			action = mCtx.getString(R.string.add_to_bookshelf);
	    			textColor = mCtx.getResources().getColor(R.color.common_selected_red_color);
	    			resId = R.drawable.shape_item_action_bg_red;
	    		}
				break;
			default:
	    		if(cbook.mIsInBookShelf){//下载
	    			action = APP.getString(R.string.plugin_down);
	    			textColor = mCtx.getResources().getColor(R.color.font_color_open_action);
	    		}else{//加入到书架
	    			action = mCtx. getString(R.string.add_to_bookshelf);
	    			textColor =  mCtx.getResources().getColor(R.color.common_selected_red_color);
	    			resId = R.drawable.shape_item_action_bg_red;
	    		}
				break;
			}
		}
		v.setBackgroundResource(resId);
		v.setText(action);
		v.setTextColor(textColor);
	}
	@Override
	protected void setHolder(final ViewHolder holder,final CloudBook book) {
		// Books not yet flagged are checked against the database by book id. Once flagged, a book
		// is not checked again. The stored path is adopted only when it contains a dot and lies
		// under the book directory.
		if (!book.mIsInBookShelf) {//重置状态
			BookItem bookitem = DBAdapter.getInstance().queryBookID(book.mBookId);
			if (bookitem != null) {// 书架加入标记
				book.mIsInBookShelf = true;
				String fileName = bookitem.mFile;
				if (fileName != null && fileName.contains(".") && bookitem.mFile.startsWith(PATH.getBookDir())) {// 下载完成
					book.setFilePath(bookitem.mFile);
				}
			} else {
				book.mIsInBookShelf = false;
			}
		}
        // The icon is cleared in the else branch because holders are reused, so a previous cartoon
        // icon would otherwise remain.
        if (CartoonTool.isCartoon(book.mResType)) {
            Drawable cloudDrawable = APP.getResources().getDrawable(R.drawable.ic_cartoon);
            holder.titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, cloudDrawable, null);
        } else {
            holder.titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
		// Author and name are bound together with the current search text held by CloudPresenter.
		holder.bindAuthor(book.mAuthor, CloudPresenter.sSearchText);
		holder.bindName(PATH.getBookNameNoQuotation(book.getBookName()), CloudPresenter.sSearchText);
		// The shared mDate and mFormater are reused for every row.
		mDate.setTime(book.mUpdateTime);
		String date = mFormater.format(mDate);
		// Edit mode shows the shelf mark and checkbox and hides the action button. Tapping the
		// check area toggles selection through clickCheckBox and then redraws the checkbox from
		// mSelect.
		if(mIsEdit){
			holder.dateView.setText(date);
			if (book.mIsInBookShelf) {
				holder.bookshelfMark.setVisibility(View.VISIBLE);// 已有的标记
			} else {
				holder.bookshelfMark.setVisibility(View.INVISIBLE);
			}
			holder.checkBox.setSelected(book.mSelect);
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.statusButton.setVisibility(View.GONE);
			holder.checkArea.setOnClickListener(new View.OnClickListener() {
				@Override
				@SensorsDataInstrumented
				public void onClick(View v) {
					clickCheckBox(book);
					holder.checkBox.setSelected(book.mSelect);
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}
			});
		}else{
			String buyTime = String.format(mCtx.getResources().getString(R.string.cloud_buyBookTime), date);
			// 窄屏只显示日期
			if(mDisplayMetrics.widthPixels >= 720){
				holder.dateView.setText(buyTime);
			}else{
				holder.dateView.setText(date);
			}
			holder.statusButton.setVisibility(View.VISIBLE);
			onChangeStatus(holder.statusButton, book);
			
			holder.bookshelfMark.setVisibility(View.INVISIBLE);// 已有的标记
			holder.checkBox.setVisibility(View.INVISIBLE);
			holder.checkBox.setSelected(false);

			// The book is stored as the tag so the shared mClickListener can tell which row was
			// tapped.
			holder.statusButton.setTag(book);
			holder.statusButton.setOnClickListener(mClickListener);
			holder.checkArea.setOnClickListener(new View.OnClickListener() {
				@Override
				@SensorsDataInstrumented
				public void onClick(View v) {
					if (mCheckListener != null) {
						mCheckListener.onViewClick(v);
					}
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}
			});
		}

		// A local cover path is the key when the book file exists; otherwise the key comes from
		// BookshelfManager for the book id.
		if (FILE.isExist(book.getFilePath())) {
			holder.coverKey = PATH.getBookCoverPath(book.getFilePath());
		}else{
			holder.coverKey = BookshelfManager.getCover(9, book.mBookId);
		}
		// Sets the item id, resource fields and exposure offsets that coverView uses for its
		// expose event.
		book.setItemId(book.getBookId());
		book.setResId("书籍");
		book.setResStyle("cloud_new");
		holder.coverView.setmEventExposeFixY(Util.dipToPixel2(10));
		holder.coverView.setEventListItemWidth(PluginRely.getDisplayWidth());
		holder.coverView.setExposeEvent(book);
		
		// A cached bitmap is shown at once. Otherwise the cover is requested from the cover URL
		// with the book id appended.
		Bitmap bmp = VolleyLoader.getInstance().getCachedBitmap(holder.coverKey);
		if(BitmapUtil.isBitmapEmpty(bmp)){
			String cbid = String.valueOf(book.mBookId);
			if (StringUtil.isEmpty(cbid)) {
				return;
			}
			String url = URL.URL_COVER_DOWNLOAD + cbid;
			url = URL.appendURLParam(url);
			VolleyLoader.getInstance().get(url, holder.coverKey, new ImageListener() {
				
				@Override
				public void onErrorResponse(ErrorVolley error) {
					// On error, the default cover is applied only if the holder's key still
					// matches, because a reused holder may have been bound to another book in the
					// meantime.
					if (error != null&&error.mCacheKey.equals(holder.coverKey)) {
						Bitmap btm = VolleyLoader.getInstance().get(mCtx, R.drawable.cover_default);
						holder.coverView.setImageBitmap(btm);
					}
				}
				
				@Override
				public void onResponse(ImageContainer response, boolean isImmediate) {
					// A non-empty bitmap is applied only when its cache key matches the holder's
					// key. An empty response shows the default cover.
					if(!BitmapUtil.isBitmapEmpty(response.mBitmap) && response.mCacheKey.equals(holder.coverKey)){
						holder.coverView.setImageBitmap(response.mBitmap);
					}else if (BitmapUtil.isBitmapEmpty(response.mBitmap)) {
						Bitmap btm = VolleyLoader.getInstance().get(mCtx, R.drawable.cover_default);
						holder.coverView.setImageBitmap(btm);
					}
				}
			});
		}else{
			holder.coverView.setImageBitmap(bmp);
		}
	}
}
