package com.torbedor.iReader.batch.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.torbedor.iReader.batch.model.DownloadData;
import com.torbedor.iReader.batch.model.VoiceAlbumInfo;
import com.torbedor.iReader.batch.presenter.DownloadPresenter;
import com.torbedor.iReader.cartoon.CartoonTool;
import com.torbedor.iReader.cartoon.ParserPaints;
import com.torbedor.iReader.voice.entity.ChapterBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The downloaded list (albums and comics, or one album's chapters): a holder per kind of entry;
 * taps open an album or, in edit mode, select; the more menu deletes.
 */
public class DownloadedAdapter extends RecyclerView.Adapter<DownloadedHolder> implements DownloadedHolder.IItemClickListener<DownloadData> {
    private static final int ALBUM = 0, CHAPTER = 1, CARTOON = 2, PAINT = 3;

    private final DownloadPresenter mPresenter;
    private final List<DownloadData> mList = new ArrayList<>();
    private boolean mEditMode;

    public DownloadedAdapter(DownloadPresenter presenter) {
        mPresenter = presenter;
    }

    public void setData(List<? extends DownloadData> list) {
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    public List<DownloadData> getData() {
        return mList;
    }

    public void setEditMode(boolean editMode) {
        mEditMode = editMode;
        if (!editMode) {
            selectAll(false);
        }
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return mEditMode;
    }

    public void selectAll(boolean all) {
        for (DownloadData data : mList) {
            data.setCheckStatus(all ? 1 : 0);
        }
        notifyDataSetChanged();
        onCheckBoxClicked();
    }

    public int getSelectedCount() {
        int count = 0;
        for (DownloadData data : mList) {
            count += data.getCheckedStatus() == 1 ? 1 : 0;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        DownloadData data = mList.get(position);
        return data instanceof VoiceAlbumInfo ? ALBUM : data instanceof ChapterBean ? CHAPTER : data instanceof ParserPaints ? CARTOON : PAINT;
    }

    @Override
    public DownloadedHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        DownloadItemLayout view = new DownloadItemLayout(parent.getContext());
        DownloadedHolder holder = viewType == ALBUM ? new VoiceDownloadedHolder(parent.getContext(), view)
                : viewType == CHAPTER ? new VoiceDetailHolder(parent.getContext(), view)
                : viewType == CARTOON ? new CartoonDownloadedHolder(parent.getContext(), view) : new CartoonDetailHolder(parent.getContext(), view);
        holder.setItemClickListener(this);
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(DownloadedHolder holder, int position) {
        holder.bindDownloadedHolder(holder, mList.get(position), mEditMode);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onItemClicked(DownloadData data) {
        if (mEditMode) {
            onCheckBoxClicked();
        } else if (data instanceof VoiceAlbumInfo) {
            mPresenter.jumpAlbumDetailFragment(data.getBookId(), ((VoiceAlbumInfo) data).mAlbumName, mPresenter.getReqType(), false);
        } else if (data instanceof ParserPaints) {
            mPresenter.jumpAlbumDetailFragment(data.getBookId(), ((ParserPaints) data).mCartoonName, CartoonTool.TYPE_CARTOON, false);
        }
    }

    @Override
    public void onBookDeleted(DownloadData data) {
        mPresenter.deleteBook(data);
    }

    @Override
    public void onCheckBoxClicked() {
        int selected = getSelectedCount();
        mPresenter.updateDelCount(selected);
        mPresenter.updateSelectAllButton(selected == mList.size() && selected > 0);
    }
}
