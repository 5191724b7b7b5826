/*
 * Backs a list of cloud book rows whose items are CloudAlbum subclasses, leaving subclasses to
 * fill each row through setHolder. getView passes each book to buildContentView, which inflates a
 * row once, caches a ViewHolder on it and tags the row with its book and position. The shared
 * click listener reports the tapped view to CheckListener and ICloudBookStatus, then hands the
 * tagged book to onChangeStatus. Selection state lives in each book's mSelect flag, and two
 * counters mirror it: one for selected books and one for selected books already on the bookshelf.
 * Every selection change reports both counters to CheckListener.
 */
package com.torbedor.iReader.cloud3.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.ArrayMap;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cloud3.vo.CloudAlbum;
import com.torbedor.iReader.cloud3.vo.ICloudBookStatus;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.CloudPresenter;
import com.torbedor.iReader.ui.view.DrawableCover;
import com.torbedor.iReader.ui.view.MultiShapeView;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public abstract class AdapterCloudBookBase<T extends CloudAlbum> extends BaseAdapter {

    /**
     * Shared by row views. CheckListener.onViewClick runs before the tag is read, so it fires even
     * for views with no book attached. The view must be a TextView whose plain tag is a T, or the
     * casts at the end throw.
     */
    public View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {

            if (mCheckListener != null) {
                mCheckListener.onViewClick(v);
            }

            CloudAlbum book = (CloudAlbum) v.getTag();
            // Views with no book attached are only tracked; neither the status callback nor
            // onChangeStatus runs.
            if (book == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }


            if (mICloudDownBook != null)
                mICloudDownBook.onEventChangeStatus(v);
            onChangeStatus((TextView) v, (T) book);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
    /**
     * Formats dates as year-month-day joined by dashes, for subclasses to render times together
     * with mDate.
     */
    @SuppressLint("SimpleDateFormat")
    protected SimpleDateFormat mFormater = new SimpleDateFormat("yyyy-MM-dd");
    protected Date mDate = new Date();
    protected DisplayMetrics mDisplayMetrics = new DisplayMetrics();
    protected ICloudBookStatus mICloudDownBook;
    protected List<T> mBooks;
    protected Context mCtx;
    /**
     * Number of books whose mSelect is true, kept in step by clickCheckBox and recomputed by the
     * bulk selection methods.
     */
    public int mCheckedCount;
    /**
     * Subset of mCheckedCount whose book has mIsInBookShelf set.
     */
    public int mCheckedBKCount;
    public boolean mIsEdit;
    public CheckListener mCheckListener;
    public boolean isStop;
    private View.OnLongClickListener mLongClickListener;
    private int mPadding;

    public AdapterCloudBookBase(Context ctx) {
        mCtx = ctx;
        // 20 dp converted to pixels for the screen density of ctx.
        mPadding = Util.dipToPixel2(ctx, 20);
        APP.getMetrics(mDisplayMetrics);
    }

    /**
     * The plain view tag is overwritten with the book below, so the holder is stored under the
     * separate tag_key. A recycled convertView must therefore come from this method.
     */
    protected View buildContentView(final int position, final T book, View convertView) {
        ViewHolder cacheView;
        if (convertView == null) {
            convertView = View.inflate(mCtx, R.layout.cloud_store_item, null);
            cacheView = new ViewHolder();
            cacheView.rootView = convertView;
            cacheView.author = (TextView) convertView.findViewById(R.id.cloudBookAuthor);
            cacheView.name = (TextView) convertView.findViewById(R.id.cloudBookName);
            cacheView.status = (TextView) convertView.findViewById(R.id.cloudBookStatus);
            cacheView.time = (TextView) convertView.findViewById(R.id.cloudBookTime);
            cacheView.cover = (MultiShapeView) convertView.findViewById(R.id.cloudBookCover);
            cacheView.selectedStatus = (ImageView) convertView.findViewById(R.id.Id_cloud_selected_status);
            cacheView.includeView = convertView.findViewById(R.id.tvinclude);
            cacheView.discountBuy = (TextView) convertView.findViewById(R.id.cloud_discount_buy);// 折扣买书
            cacheView.arrowNext = convertView.findViewById(R.id.cloud_arrow_next);// 右箭头
            cacheView.voiceIcon = convertView.findViewById(R.id.cover_voice_icon);
            cacheView.tip = (TextView) convertView.findViewById(R.id.cloudBookTip);
            // Must run after every findViewById above, since it copies those references into the
            // alias fields.
            cacheView.joinNames();
            // New rows start with the default cover; a recycled row keeps whatever cover setHolder
            // last gave it.
            Bitmap bitmapFmt = VolleyLoader.getInstance()
                    .get(mCtx, R.drawable.cover_default);
            DrawableCover drawableCover = new DrawableCover(mCtx, null, bitmapFmt, null, -1);
            cacheView.cover.setImageDrawable(drawableCover);
            convertView.setTag(R.id.tag_key, cacheView);
        } else {
            cacheView = (ViewHolder) convertView.getTag(R.id.tag_key);
        }

        // A null book returns the row untouched, so a recycled row still shows the previous book's
        // content.
        if (book == null) {
            return convertView;
        }
        setHolder(cacheView, book);

        convertView.setBackgroundResource(R.drawable.bg_water_wave_rectangle);
        convertView.setTag(book);
        // The row index is tagged on the row and on the cover, status and discount views so their
        // click handlers can find the position.
        convertView.setTag(R.id.cloud_item_position, position);
        cacheView.cover.setTag(R.id.cloud_item_position, position);
        cacheView.status.setTag(R.id.cloud_item_position, position);
        cacheView.discountBuy.setTag(R.id.cloud_item_position, position);
        // Long press is turned off while editing, so in edit mode a press only counts as a click.
        if (!mIsEdit) {
            convertView.setOnLongClickListener(mLongClickListener);
        } else {
            convertView.setOnLongClickListener(null);
        }

        return convertView;
    }

    protected abstract void setHolder(ViewHolder cacheView, T book);

    public void setLongClickListener(View.OnLongClickListener longClickListener) {
        mLongClickListener = longClickListener;
    }

    public void onChangeStatus(TextView tm, T book) {
    }

    protected void onDialogDelete() {
        APP.showDialog(APP.getString(R.string.remove_book),
                APP.getString(R.string.file_delete),
                new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int eventType, Object obj) {
                        // Only eventType 11 deletes; 1 and every other event are logged as a
                        // cancel.
                        if (eventType == 1) {
                            ArrayMap<String, String> map = new ArrayMap<>();
                            map.put("tg", String.valueOf(2));
                            BEvent.event("cldshel_bkDel", map); // 删除书籍<tg:1>点击确认 <tg:2>点击取消
                        } else if (eventType == 11) {
                            onDeleteBook();
                            ArrayMap<String, String> map = new ArrayMap<>();
                            map.put("tg", String.valueOf(1));
                            BEvent.event("cldshel_bkDel", map); // 删除书籍<tg:1>点击确认 <tg:2>点击取消
                        } else {
                            ArrayMap<String, String> map = new ArrayMap<>();
                            map.put("tg", String.valueOf(2));
                            BEvent.event("cldshel_bkDel", map); // 删除书籍<tg:1>点击确认 <tg:2>点击取消
                        }
                    }
                }, null);
    }

    protected void onDeleteBook() {
    }

    /**
     * Takes a raw List, so a non-T element only fails later, when getItem, getView or a selection
     * method reads it. The counters are not reset here; updateSelectedState recomputes them.
     */
    public void setData(List books) {
        this.mBooks = books;
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return mBooks;
    }

    public void setICloudDownBook(ICloudBookStatus iCloudDownBook) {
        mICloudDownBook = iCloudDownBook;
    }

    @Override
    public int getCount() {
        return mBooks == null ? 0 : mBooks.size();
    }

    @Override
    public T getItem(int position) {
        // Out-of-range positions return null instead of throwing.
        if (position < 0 || position >= getCount()) {
            return null;
        }
        return mBooks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // No bounds check: the list view only asks for positions below getCount.
        T book = mBooks.get(position);
        return buildContentView(position, book, convertView);
    }

    public void setCheckListener(CheckListener checkListener) {
        mCheckListener = checkListener;
    }

    /**
     * Adjusts the counters by one instead of recounting. For example, with counts 2 and 1,
     * selecting an unselected book that is on the bookshelf gives 3 and 2. The counters stay right
     * only if they already matched the flags.
     */
    public void clickCheckBox(T book) {
        book.mSelect = book.mSelect ? false : true;
        if (book.mSelect) {
            mCheckedCount++;
            mCheckedBKCount += book.mIsInBookShelf ? 1 : 0;
        } else {
            mCheckedCount--;
            mCheckedBKCount -= book.mIsInBookShelf ? 1 : 0;
        }
        changeCheckedToTarget();
    }

    protected void changeCheckedToTarget() {
        if (mCheckListener == null) {
            return;
        }
        mCheckListener.onCheckedCountChanged(mCheckedCount, mCheckedBKCount);
    }

    /**
     * Recounts both counters from the mSelect flags. The list is only redrawn when non-empty, but
     * the listener is told even when the list is empty or null.
     */
    public void updateSelectedState() {
        mCheckedCount = 0;
        mCheckedBKCount = 0;
        if (mBooks != null && (mBooks.size() > 0)) {
            for (int i = 0, count = mBooks.size(); i < count; i++) {
                T book = mBooks.get(i);
                if (book.mSelect) {
                    mCheckedCount++;
                    mCheckedBKCount += book.mIsInBookShelf ? 1 : 0;
                }
            }
            notifyDataSetChanged();
        }
        changeCheckedToTarget();
    }

    /**
     * Marks every book selected, so mCheckedCount ends equal to the list size.
     */
    public void selectedAll() {
        mCheckedCount = 0;
        mCheckedBKCount = 0;
        if (mBooks != null && (mBooks.size() > 0)) {
            for (int i = 0, count = mBooks.size(); i < count; i++) {
                T book = mBooks.get(i);
                book.mSelect = true;
                mCheckedCount++;
                mCheckedBKCount += book.mIsInBookShelf ? 1 : 0;
            }
            notifyDataSetChanged();
        }
        changeCheckedToTarget();
    }


    /**
     * Both counters become zero whether or not the list holds books.
     */
    public void clearSelectedState() {
        mCheckedCount = 0;
        mCheckedBKCount = 0;
        if (mBooks != null && (mBooks.size() > 0)) {
            for (int i = 0, count = mBooks.size(); i < count; i++) {
                T book = mBooks.get(i);
                book.mSelect = false;
            }
            notifyDataSetChanged();
        }
        changeCheckedToTarget();
    }


    /**
     * Takes comma-separated indices such as "1,3" and removes them from last to first: index 3
     * goes before 1, so removing 3 does not shift 1. This holds only when the indices are listed
     * in ascending order.
     */
    public void remove(String position) {
        if (StringUtil.isEmpty(position)) {
            return;
        }
        String[] ints = position.split(",");
        if (ints == null || ints.length <= 0 || mBooks == null) return;

        // A non-numeric or out-of-range index stops the loop with earlier removals kept, and
        // onEmptyChanged is skipped. The finally block still redraws the list. The selection
        // counters are not adjusted.
        try {
            for (int i = ints.length - 1; i >= 0; i--) {
                mBooks.remove(Integer.parseInt(ints[i]));
            }
            if (mCheckListener != null) {
                mCheckListener.onEmptyChanged(mBooks.size() == 0);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            notifyDataSetChanged();
        }
    }

    /**
     * Removes the first element equal to b; the list is only redrawn, and the listener only told,
     * when something was removed.
     */
    public void removeItem(T b) {
        if (mBooks != null && mBooks.size() > 0) {
            if (mBooks.remove(b)) {
                if (mCheckListener != null) {
                    mCheckListener.onEmptyChanged(mBooks.size() == 0);
                }
                notifyDataSetChanged();
            }
        }
    }

    protected void onAddSelectedBook(CloudFragment.BookSelection selection) {
    }

    /**
     * Receives selection counts, empty-list changes and raw row clicks from the adapter.
     */
    public interface CheckListener {

        void onCheckedCountChanged(int allCount, int bkCount);

        void onEmptyChanged(boolean empty);

        void onViewClick(View v);
    }

    public class ViewHolder {
        public TextView name, time, status, author, discountBuy, tip;
        public MultiShapeView cover;
        public View includeView, arrowNext, voiceIcon;
        public View rootView;
        public String label;
        public ImageView selectedStatus;
        // The same views under the names the book and reserve rows bind through.
        public TextView titleView, dateView, timeView, statusButton, stateButton, actionButton;
        public MultiShapeView coverView;
        public ImageView checkBox;
        public View bookshelfMark, checkArea, itemView, timeContainer;
        public String coverKey;

        void joinNames() {
            titleView = name;
            dateView = timeView = time;
            statusButton = stateButton = status;
            actionButton = discountBuy;
            coverView = cover;
            checkBox = selectedStatus;
            bookshelfMark = includeView;
            checkArea = itemView = rootView;
            timeContainer = arrowNext;
        }

        /**
         * Same effect as bindTitle; both set the name view.
         */
        public void bindName(String txt, String searchTxt) {
            setNameText(txt, searchTxt);
        }

        public void bindTitle(String txt, String searchTxt) {
            setNameText(txt, searchTxt);
        }

        public void bindAuthor(String txt, String searchTxt) {
            setAuthorText(txt, searchTxt);
        }

        /**
         * Returns HTML in which every case-sensitive, non-overlapping occurrence of
         * CloudPresenter.sSearchText is replaced by the cloud_search_text string resource
         * formatted with the escaped key. The text around each match is escaped as well. With key
         * "ab" and text "xabyab", the result is escaped "x", mark, escaped "y", mark. An empty key
         * gives the whole text escaped.
         */
        private String markSearch(String txt) {
            String key = CloudPresenter.sSearchText;
            if (TextUtils.isEmpty(key)) {
                return TextUtils.htmlEncode(txt);
            }
            String mark = String.format(APP.getString(R.string.cloud_search_text), TextUtils.htmlEncode(key));
            StringBuilder sb = new StringBuilder();
            int from = 0;
            int at;
            while ((at = txt.indexOf(key, from)) >= 0) {
                sb.append(TextUtils.htmlEncode(txt.substring(from, at))).append(mark);
                from = at + key.length();
            }
            sb.append(TextUtils.htmlEncode(txt.substring(from)));
            return sb.toString();
        }

        /**
         * searchTxt only decides whether to highlight; the matches come from
         * CloudPresenter.sSearchText, not from searchTxt.
         */
        public void setAuthorText(String txt, String searchTxt) {
            if (author == null) {
                return;
            }

            if (TextUtils.isEmpty(txt)) {
                author.setText("");
            } else if (TextUtils.isEmpty(searchTxt)) {
                author.setText(txt);
            } else {
                txt = markSearch(txt);
                Spanned sp = Html.fromHtml(txt);
                author.setText(sp);
            }
        }

        /**
         * Follows the same three cases as setAuthorText, writing to the name view.
         */
        public void setNameText(String txt, String searchTxt) {
            if (author == null) {
                return;
            }

            if (TextUtils.isEmpty(txt)) {
                name.setText("");
            } else if (TextUtils.isEmpty(searchTxt)) {
                name.setText(txt);
            } else {
                txt = markSearch(txt);
                Spanned sp = Html.fromHtml(txt);
                name.setText(sp);
            }
        }
    }

}
