/*
 * Base RecyclerView view holder for downloaded-item rows. The constructor copies the child views
 * of a DownloadItemLayout into fields, and each subclass fills those fields for one item and edit
 * mode in bindDownloadedHolder. The shared pixel sizes are read once from dimension resources when
 * the class loads. Row actions are passed on through the IItemClickListener given to
 * setItemClickListener. That listener may stay null, so the voice holders in this package check it
 * before every callback.
 */
package com.torbedor.iReader.batch.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.batch.model.DownloadData;
import com.torbedor.iReader.batch.ui.view.BookCoverView;
import com.torbedor.iReader.batch.ui.view.ThreeStateCheckBox;
import com.torbedor.iReader.plugin.PluginRely;

abstract class DownloadedHolder<T extends DownloadData> extends RecyclerView.ViewHolder {
    Context mContext;
    LinearLayout mLlContent;
    TextView mTvTitle;
    TextView mTvName;
    BookCoverView mIvCover;
    protected ThreeStateCheckBox mCheckBox;
    TextView mTvCount;
    ImageView mIvMore;
    View mDivider;
    ImageView mIvStatus;
    TextView mTxtStatus;

    /**
     * Null until setItemClickListener is called. It is a raw type, so the callbacks receive
     * whatever item type the subclass binds.
     */
    protected IItemClickListener mListener;

    public static final int dp_80 = PluginRely.getDimen(R.dimen.menu_setting_item_width_80);
    public static final int dp_60 = PluginRely.getDimen(R.dimen.menu_setting_lineitem_height_60);
    public static final int dp_36= PluginRely.getDimen(R.dimen.download_manage_view_height);
    public static final int dp_20 = PluginRely.getDimen(R.dimen.dp_20);
    public static final int dp_16 = PluginRely.getDimen(R.dimen.dp_16);
    public static final int dp_1 = PluginRely.getDimen(R.dimen.dp_1);
    /**
     * Capped at 2 pixels, so the divider stays thin when one dp is more than 2 pixels; for
     * example, a dp_1 of 3 gives 2.
     */
    public static final int DIVIDER_HEIGHT = Math.min(2, dp_1);

    /**
     * The child views come from the layout's own fields rather than from ID lookups, and the same
     * layout becomes this holder's itemView.
     */
    DownloadedHolder(Context context, DownloadItemLayout view) {
        super(view);
        this.mContext = context;
        mTvTitle = view.titleView;
        mTvName = view.nameView;
        mTvCount = view.countView;
        mIvCover = view.coverView;
        mLlContent = view.contentLayout;
        mDivider = view.dividerView;
        mCheckBox = view.checkBox;
        mIvMore = view.moreView;
        mIvStatus = view.statusView;
        mTxtStatus = view.statusTextView;
    }

    /**
     * 设置item点击监听
     */
    void setItemClickListener(IItemClickListener listener) {
        this.mListener = listener;
    }

    /**
     * view关联数据
     */
    abstract void bindDownloadedHolder(DownloadedHolder holder, T data, boolean editMode);

    interface IItemClickListener<T> {
        /**
         * item点击事件
         *
         * @param data 每个item对应的bean
         */
        void onItemClicked(T data);

        /**
         * 删除
         *
         * @param data 每个item对应的bean
         */
        void onBookDeleted(T data);

        /**
         * checkBox点击事件
         */
        void onCheckBoxClicked();
    }
}
