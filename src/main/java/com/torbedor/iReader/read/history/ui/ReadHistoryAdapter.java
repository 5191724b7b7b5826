package com.torbedor.iReader.read.history.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Rows of the reading history: name, last time, shelf button; check boxes in manage mode.
 */
public class ReadHistoryAdapter extends RecyclerView.Adapter<ReadHistoryAdapter.Holder>
{
	public interface OnModelActionListener
	{
		void onModelClick(ReadHistoryModel model);

		void openModel(ReadHistoryModel model, int where);

		boolean onModelLongClick(ReadHistoryModel model, int adapterPosition);

		boolean addBookShelf(ReadHistoryModel model);
	}

	public interface OnSelectChangeListener
	{
		void onSelectChange(ReadHistoryModel model, boolean selected);
	}

	static class Holder extends RecyclerView.ViewHolder
	{
		final CheckBox check;
		final TextView name;
		final TextView info;
		final TextView shelf;

		Holder(View view)
		{
			super(view);
			check = (CheckBox) view.findViewById(R.id.history_item_check);
			name = (TextView) view.findViewById(R.id.history_item_name);
			info = (TextView) view.findViewById(R.id.history_item_info);
			shelf = (TextView) view.findViewById(R.id.history_item_shelf);
		}
	}

	private final List<ReadHistoryModel> mData = new ArrayList<>();
	private final Set<ReadHistoryModel> mChecked = new LinkedHashSet<>();
	private final OnModelActionListener mActionListener;
	private final OnSelectChangeListener mSelectListener;
	private boolean mMgrMode;

	public ReadHistoryAdapter(OnModelActionListener actionListener, OnSelectChangeListener selectListener)
	{
		mActionListener = actionListener;
		mSelectListener = selectListener;
	}

	public void setData(List<ReadHistoryModel> data)
	{
		mData.clear();
		mData.addAll(data);
		mChecked.retainAll(mData);
		notifyDataSetChanged();
	}

	public List<ReadHistoryModel> getData()
	{
		return mData;
	}

	public void setMgrMode(boolean mgrMode)
	{
		mMgrMode = mgrMode;
		if (!mgrMode)
		{
			mChecked.clear();
		}
		notifyDataSetChanged();
	}

	public boolean isMgrMode()
	{
		return mMgrMode;
	}

	public Set<ReadHistoryModel> getChecked()
	{
		return mChecked;
	}

	public void setChecked(ReadHistoryModel model, boolean checked)
	{
		if (checked)
		{
			mChecked.add(model);
		}
		else
		{
			mChecked.remove(model);
		}
		notifyDataSetChanged();
		mSelectListener.onSelectChange(model, checked);
	}

	public void selectAll(boolean all)
	{
		mChecked.clear();
		if (all)
		{
			mChecked.addAll(mData);
		}
		notifyDataSetChanged();
		mSelectListener.onSelectChange(null, all);
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.read_history_item, parent, false));
	}

	@Override
	public void onBindViewHolder(final Holder holder, int position)
	{
		final ReadHistoryModel model = mData.get(position);
		holder.name.setText(model.bookName);
		holder.info.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(model.updateTime))
				+ (model.isTingOrAlbum() ? " 听过" : " 读过"));
		holder.check.setVisibility(mMgrMode ? View.VISIBLE : View.GONE);
		holder.check.setChecked(mChecked.contains(model));
		boolean inShelf = PluginRely.isExistInBookshelf(model.bookPath, model.getBookIdInt());
		holder.shelf.setVisibility(mMgrMode ? View.GONE : View.VISIBLE);
		holder.shelf.setEnabled(!inShelf);
		holder.shelf.setText(inShelf ? R.string.history_in_shelf : R.string.history_add_shelf);
		holder.shelf.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mActionListener.addBookShelf(model);
			}
		});
		holder.itemView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mMgrMode)
				{
					setChecked(model, !mChecked.contains(model));
				}
				mActionListener.onModelClick(model);
			}
		});
		holder.itemView.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				return !mMgrMode && mActionListener.onModelLongClick(model, holder.getAdapterPosition());
			}
		});
	}

	@Override
	public int getItemCount()
	{
		return mData.size();
	}
}
