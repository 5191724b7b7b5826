package com.torbedor.iReader.batch.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.batch.model.DownloadData;
import com.torbedor.iReader.batch.presenter.DownloadPresenter;
import com.torbedor.iReader.cartoon.CartoonPaint;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.voice.entity.ChapterBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The downloading tab's list: a row per task with its status; a tap pauses, starts or asks for
 * the fee, the clear button drops the task.
 */
public class BookEndLoader extends RecyclerView.Adapter<BookEndLoader.Holder> {
    private final DownloadPresenter mPresenter;
    private final List<DownloadData> mTasks = new ArrayList<>();

    public BookEndLoader(DownloadPresenter presenter) {
        mPresenter = presenter;
    }

    public void setData(List<? extends DownloadData> tasks) {
        mTasks.clear();
        mTasks.addAll(tasks);
        notifyDataSetChanged();
    }

    public List<DownloadData> getData() {
        return mTasks;
    }

    /** A task's new status; a finished or cleared task leaves the list. */
    public void updateStatus(String bookId, int chapterId, int status) {
        for (int i = 0; i < mTasks.size(); i++) {
            DownloadData task = mTasks.get(i);
            if (task.getBookId().equals(bookId) && task.getChapterId() == chapterId) {
                if (status == 4 || status == 0) {
                    mTasks.remove(i);
                    notifyItemRemoved(i);
                } else {
                    task.downloadStatus = status;
                    notifyItemChanged(i);
                }
                return;
            }
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int dp16 = Util.dipToPixel(parent.getContext(), 16);
        row.setPadding(dp16, dp16, dp16, dp16);
        TextView title = new TextView(parent.getContext());
        title.setId(R.id.download_item_title);
        title.setTextColor(Color.parseColor("#222222"));
        row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView status = new TextView(parent.getContext());
        status.setId(R.id.download_item_status);
        status.setPadding(dp16, 0, dp16, 0);
        row.addView(status);
        TextView clear = new TextView(parent.getContext());
        clear.setId(R.id.download_item_clear);
        clear.setText(R.string.download_clear_one);
        clear.setTextColor(Color.parseColor("#E8554D"));
        row.addView(clear);
        return new Holder(row, title, status, clear);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final DownloadData task = mTasks.get(position);
        holder.title.setText(task instanceof ChapterBean ? ((ChapterBean) task).mBookName + " " + ((ChapterBean) task).mChapterName
                : ((CartoonPaint) task).mCartoonName + " " + ((CartoonPaint) task).mPaintName);
        holder.status.setText(statusText(task.downloadStatus));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onClickDownload(task);
            }
        });
        holder.clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onClearDownload(task);
            }
        });
    }

    private static int statusText(int status) {
        switch (status) {
            case 1:
                return R.string.download_status_running;
            case 2:
                return R.string.download_status_paused;
            case 8:
                return R.string.download_status_fee;
            case -1:
                return R.string.download_status_failed;
            default:
                return R.string.download_status_waiting;
        }
    }

    @Override
    public int getItemCount() {
        return mTasks.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView status;
        final TextView clear;

        Holder(View itemView, TextView title, TextView status, TextView clear) {
            super(itemView);
            this.title = title;
            this.status = status;
            this.clear = clear;
        }
    }
}
