/*
 * List adapter for a selection list of chapters. The constructor walks the given list once and
 * sets the check status to 2 on items that are already finished or already handled. The status is
 * set when downloadStatus is 4, when the batch download manager holds a task for a ChapterBean, or
 * when a CartoonPaint has a non-empty chapter download path. getView then creates or reuses a row
 * holder, caches it in the view tag and binds the item to it.
 */
package com.torbedor.iReader.batch.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.torbedor.iReader.batch.model.DownloadData;
import com.torbedor.iReader.cartoon.CartoonPaint;
import com.torbedor.iReader.cartoon.download.CartoonDownloadManager;
import com.torbedor.iReader.core.download.logic.BatchDownloaderManager;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.voice.entity.ChapterBean;

import java.util.List;

public class SelectionsListAdapter<T extends DownloadData> extends BaseAdapter {
   private Context mContext;
   private List<T> mList;

   /**
    * The list is kept by reference, and the items' mCheckStatus is changed in place, so the caller
    * sees the marks.
    */
   public SelectionsListAdapter(Context context, List<T> list) {
      this.mContext = context;
      this.mList = list;

      for(T info : mList){
         // 是否下载完成或正在下载中
         boolean isFinish = info.downloadStatus == 4;
         boolean isDownedOrExist = false;

         if (!StringUtil.isNullOrEmpty(info.getBookId())) {
            if (info instanceof ChapterBean) {
               try {
                  // The book ID has to parse as an int. A non-numeric ID throws
                  // NumberFormatException, which the empty catch swallows, so the item stays
                  // unmarked.
                  if (BatchDownloaderManager.instance().isTaskExist(Integer.parseInt(info.getBookId()), info.getChapterId(), info.getType())){
                     isDownedOrExist = true;
                  }
               } catch (Exception e) {
               }
            } else if (info instanceof CartoonPaint) {
               // 判断漫画下载路径是否存在
               boolean isExist = !StringUtil.isNullOrEmpty(CartoonDownloadManager.getInstance().getChapterDownloadPath(
                   info.getBookId(),info.getChapterId()));
               if (isExist) {
                  isDownedOrExist = true;
               }
            }
         }

         // This only ever raises the status to 2. Items that match none of the cases keep whatever
         // check status they already had.
         if (isFinish || isDownedOrExist) {
            // 已存在下载池中，或已下载完成
            info.mCheckStatus = 2;
         }
      }
   }

   @Override
   public int getCount() {
      // A null list gives zero rows.
      return mList == null ? 0 : mList.size();
   }

   @Override
   public Object getItem(int position) {
      return mList.get(position);
   }

   @Override
   public long getItemId(int position) {
      return position;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      View view = convertView;
      SelectionHolder holder = null;
      T data = mList.get(position);

      // The holder type is chosen only when a row is first created. A recycled row is rebound with
      // that holder and is never checked against the new item's type.
      if (view == null) {
         holder = createSelectionHolder(mContext, data);
         view = holder.itemView;
         view.setTag(holder);
      } else {
         holder = (SelectionHolder) view.getTag();
      }
      holder.bindSelectionHolder(holder, data);

      return view;
   }

   private SelectionHolder createSelectionHolder(Context context, T data) {
      LinearLayout layout = new LinearLayout(context);
      layout.setOrientation(LinearLayout.VERTICAL);
      // Padding is 10 dp on the left, 16 dp on the right and none vertically, converted to pixels
      // for this context.
      layout.setPadding(Util.dipToPixel(context, 10), 0, Util.dipToPixel(context, 16), 0);
      layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT));

      // Every item that is not a ChapterBean, CartoonPaint included, gets a
      // CartoonSelectionHolder.
      if (data instanceof ChapterBean) {
         return new VoiceSelectionHolder(layout, context);
      }
      return new CartoonSelectionHolder(layout, context);
   }
}
