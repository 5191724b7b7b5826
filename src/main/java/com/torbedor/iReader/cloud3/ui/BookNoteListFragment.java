package com.torbedor.iReader.cloud3.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cloud3.vo.RestoreRsp;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A book's notes from the cloud (arguments "NoteBook" or "BookUuid"): each highlight or idea with
 * its remark, deletable one by one. On leaving it hands back result 5 with what was deleted.
 */
public class BookNoteListFragment extends BaseFragment<BookNoteListPresenter> {
    private TextView mNameView;
    private TextView mCountView;
    private TextView mErrorView;
    private final List<LocalIdeaBean> mNotes = new ArrayList<>();
    private int mMarkCount;
    private final BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mNotes.size();
        }

        @Override
        public LocalIdeaBean getItem(int position) {
            return mNotes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.book_note_item, parent, false);
            }
            final LocalIdeaBean note = getItem(position);
            String summary = note instanceof BookHighLight ? ((BookHighLight) note).summary : ((PercentIdeaBean) note).summary;
            ((TextView) convertView.findViewById(R.id.note_summary)).setText(summary);
            TextView remark = (TextView) convertView.findViewById(R.id.note_remark);
            remark.setText(note.remark);
            remark.setVisibility(TextUtils.isEmpty(note.remark) ? View.GONE : View.VISIBLE);
            convertView.findViewById(R.id.note_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPresenter.tryDelete(note);
                }
            });
            return convertView;
        }
    };

    public BookNoteListFragment() {
        setPresenter(new BookNoteListPresenter(this));
    }

    @Override
    protected String getFragmentTitle() {
        return APP.getString(R.string.cloud_my_notebook);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.book_note_list_fragment, container, false);
        mNameView = (TextView) root.findViewById(R.id.note_book_name);
        mCountView = (TextView) root.findViewById(R.id.note_counts);
        mErrorView = (TextView) root.findViewById(R.id.note_error);
        ((ListView) root.findViewById(R.id.note_list)).setAdapter(mAdapter);
        return root;
    }

    public void updateMainView(RestoreRsp rsp) {
        mErrorView.setVisibility(View.GONE);
        mNameView.setText(rsp.bookName);
        mMarkCount = rsp.marks == null ? 0 : rsp.marks.size();
        mNotes.clear();
        if (rsp.highLights != null) {
            mNotes.addAll(rsp.highLights);
        }
        mAdapter.notifyDataSetChanged();
        showCounts();
    }

    private void showCounts() {
        mCountView.setText(String.format(APP.getString(R.string.cloud_note_counts), mMarkCount, mNotes.size()));
    }

    public void showError() {
        mErrorView.setVisibility(View.VISIBLE);
    }

    public void remove(LocalIdeaBean idea) {
        mNotes.remove(idea);
        mAdapter.notifyDataSetChanged();
        showCounts();
    }

    @Override
    public void finish() {
        mPresenter.setResult();
        super.finish();
    }
}
