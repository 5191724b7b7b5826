package com.torbedor.iReader.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.message.MsgUtil;
import com.torbedor.iReader.message.data.MsgBody;
import com.torbedor.iReader.message.data.MsgItemData;
import com.torbedor.iReader.message.data.Result;
import com.torbedor.iReader.message.view.MsgHeadView;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.MessageBasePresenter;
import com.torbedor.iReader.ui.view.AnimImageView;
import com.torbedor.iReader.ui.view.message.FooterView;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.titlebar.TitleBar;

import java.util.List;

/**
 * A message list: on a tab of MessageFragment the module's groups, then its messages a page at a
 * time; as MessageListFragment one group's messages. Arguments: "title", "moduleType",
 * "groupType", "tabId". Tap opens an item, a long press deletes it; "edit" checks items for
 * deleting, "clear" deletes all, the header marks all read.
 */
public class MessageBaseFragment extends BaseFragment<MessageBasePresenter> {

    public static final String KEY_TAB_ID = "tabId";

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;

    private RecyclerView mList;
    private LinearLayoutManager mLayoutManager;
    private MsgAdapter mAdapter;
    private int mFooterState = FooterView.STATE_NONE;
    private TextView mStateView;
    private TextView mEditView;
    private View mDeleteCheckedView;
    private boolean mEditMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setPresenter(new MessageBasePresenter(this));
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message_base_fragment, container, false);
        TitleBar titleBar = (TitleBar) view.findViewById(R.id.message_title_bar);
        if (getParentFragment() == null) {
            titleBar.setTitle(getArguments() == null ? "" : getArguments().getString("title"));
            titleBar.setNavigationIconDefault();
            titleBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        } else {
            titleBar.setVisibility(View.GONE);
        }
        mStateView = (TextView) view.findViewById(R.id.message_state);
        mStateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingView();
                mPresenter.refresh();
            }
        });
        mEditView = (TextView) view.findViewById(R.id.message_edit);
        mEditView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditMode(!mEditMode);
            }
        });
        mDeleteCheckedView = view.findViewById(R.id.message_delete_checked);
        mDeleteCheckedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.deleteCheckedMsg();
            }
        });
        view.findViewById(R.id.message_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                APP.showDialog(getString(R.string.message_clear_confirm), new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int eventType, Object tag) {
                        if (eventType == 11 && mPresenter.isViewAttached()) {
                            mPresenter.clearMsg();
                        }
                    }
                }, null);
            }
        });
        mList = (RecyclerView) view.findViewById(R.id.message_list);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mList.setLayoutManager(mLayoutManager);
        mAdapter = new MsgAdapter();
        mList.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPresenter.autoRefresh();
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // Back from a group's list: its read state changed.
        if (requestCode == MessageBasePresenter.REQUEST_CODE_GROUP_LIST) {
            mPresenter.refresh();
        }
    }

    public int getTabId() {
        return getArguments() == null ? 0 : getArguments().getInt(KEY_TAB_ID);
    }

    public boolean isGroupList() {
        return false;
    }

    private void setEditMode(boolean editMode) {
        mEditMode = editMode;
        if (!editMode) {
            mPresenter.cancelCheckedAll();
        }
        mEditView.setText(editMode ? R.string.message_edit_done : R.string.message_edit);
        mDeleteCheckedView.setVisibility(editMode ? View.VISIBLE : View.GONE);
        mAdapter.notifyDataSetChanged();
    }

    private void setFooterState(int state) {
        mFooterState = state;
        mAdapter.notifyItemChanged(mPresenter.mData.size());
    }

    private void showState(int textRes) {
        mStateView.setText(textRes);
        mStateView.setVisibility(View.VISIBLE);
    }

    private void updateFooter(Result<MsgBody> result) {
        setFooterState(TextUtils.isEmpty(result.body.getLastId()) ? FooterView.STATE_END : FooterView.STATE_CLICK_TO_LOAD);
        if (mPresenter.mData.isEmpty()) {
            setFooterState(FooterView.STATE_NONE);
            showState(R.string.message_empty);
        } else {
            mStateView.setVisibility(View.GONE);
        }
    }

    public void showLoadingView() {
        showState(R.string.message_loading_process);
    }

    public void onRefreshFailed(Exception e) {
        showState(R.string.message_loading_fail);
    }

    public void onRefreshFailedByDelete() {
        setEditMode(false);
    }

    public void onRefreshComplete(Result<MsgBody> result, List<MsgItemData> data, String type, boolean isGroupList) {
        if (MessageBasePresenter.REFRESH_TYPE_BY_DELETE.equals(type)) {
            setEditMode(false);
        }
        mAdapter.notifyDataSetChanged();
        if (isGroupList) {
            updateFooter(result);
        } else {
            mStateView.setVisibility(View.GONE);
        }
    }

    public void loadMore() {
        setFooterState(FooterView.STATE_LOADING);
        mPresenter.loadMore();
    }

    public void onLoadMoreFailed(Exception e) {
        setFooterState(FooterView.STATE_CLICK_TO_LOAD);
        APP.showToast(R.string.message_net_error);
    }

    public void onLoadMoreComplete(Result<MsgBody> result) {
        mAdapter.notifyDataSetChanged();
        updateFooter(result);
    }

    public int getMessageTotalCount() {
        return mPresenter.getUnreadMessage();
    }

    public void readAllMessage() {
        mPresenter.readAllMessage();
    }

    public void onReadALlMessagesSuccess() {
        for (MsgItemData data : mPresenter.mData) {
            data.setIsRead(1);
        }
        mAdapter.notifyDataSetChanged();
    }

    public void onReadALlMessagesFailed() {
        APP.showToast(R.string.message_net_error);
    }

    public void requestUnreadMessageSuccess() {
        mPresenter.showReadAllMessage();
    }

    public void requestUnreadMessageFailed() {
        APP.showToast(R.string.message_net_error);
    }

    public void onMsgDeleteSuccess(int position) {
        APP.hideProgressDialog();
        if (position < mPresenter.mData.size()) {
            mPresenter.mData.remove(position);
        }
        mAdapter.notifyDataSetChanged();
    }

    public void onMsgDeleteFailed(int position) {
        APP.hideProgressDialog();
        APP.showToast(R.string.message_delete_fail);
    }

    public void onMsgStateChanged(int position, int state) {
        if (position < mPresenter.mData.size()) {
            mPresenter.mData.get(position).setIsRead(state);
            mAdapter.notifyItemChanged(position);
        }
    }

    public void onDeleteCheckedMsgSuccess(String ids) {
        mPresenter.refresh(MessageBasePresenter.REFRESH_TYPE_BY_DELETE, ids);
    }

    public void onDeleteCheckedMsgFailed() {
        APP.showToast(R.string.message_delete_fail);
    }

    public void onClearMsgSuccess(String msgType, Object result) {
        APP.hideProgressDialog();
        if (((Result) result).code != 0) {
            APP.showToast(R.string.message_clear_fail);
            return;
        }
        mPresenter.mData.clear();
        mAdapter.notifyDataSetChanged();
        setFooterState(FooterView.STATE_NONE);
        showState(R.string.message_empty);
    }

    public int getLastItemPosition() {
        return mLayoutManager.findLastVisibleItemPosition();
    }

    private class MsgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return mPresenter.mData.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == mPresenter.mData.size()) {
                return TYPE_FOOTER;
            }
            return "read_header".equals(mPresenter.mData.get(position).getStyleName()) ? TYPE_HEADER : TYPE_ITEM;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            if (viewType == TYPE_FOOTER) {
                FooterView footer = new FooterView(parent.getContext());
                footer.setOnFooterClickListener(new FooterView.OnFooterClickListener() {
                    @Override
                    public void onFooterClick(int footerState) {
                        if (footerState == FooterView.STATE_CLICK_TO_LOAD) {
                            loadMore();
                        }
                    }
                });
                view = footer;
            } else if (viewType == TYPE_HEADER) {
                MsgHeadView head = new MsgHeadView(parent.getContext());
                head.setOnHeaderClickListener(new MsgHeadView.OnHeaderClickListener() {
                    @Override
                    public void onHeaderClick() {
                        mPresenter.requestUnreadMessage(mPresenter.getMsgType());
                    }
                });
                view = head;
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.msg_item, parent, false);
            }
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == TYPE_FOOTER) {
                ((FooterView) holder.itemView).setFooterState(mFooterState);
            }
            if (getItemViewType(position) != TYPE_ITEM) {
                return;
            }
            final MsgItemData data = mPresenter.mData.get(position);
            View view = holder.itemView;
            ((TextView) view.findViewById(R.id.msg_item_title)).setText(data.getTitle());
            ((TextView) view.findViewById(R.id.msg_item_content)).setText(data.getContent());
            view.findViewById(R.id.msg_item_unread).setVisibility(data.getIsRead() == 0 ? View.VISIBLE : View.INVISIBLE);
            CheckBox check = (CheckBox) view.findViewById(R.id.msg_item_check);
            check.setVisibility(mEditMode ? View.VISIBLE : View.GONE);
            check.setChecked(data.isSelected());
            AnimImageView avatar = (AnimImageView) view.findViewById(R.id.id_avatar);
            avatar.setTag(null);
            avatar.setImageDrawable(null);
            if (data.getExt() != null && !data.getExt().picList.isEmpty()) {
                MsgUtil.loadAnimImage(avatar, data.getExt().picList.get(0).url, avatar.getLayoutParams().width,
                        avatar.getLayoutParams().height);
            }
            View.OnClickListener click = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getAdapterPosition();
                    if (mEditMode) {
                        data.setSelected(!data.isSelected());
                        mPresenter.setIsChecked(pos);
                        notifyItemChanged(pos);
                    } else {
                        mPresenter.onListItemClick(v, pos);
                    }
                }
            };
            view.setOnClickListener(click);
            avatar.setOnClickListener(click);
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    final int pos = holder.getAdapterPosition();
                    APP.showDialog(getString(R.string.message_delete_confirm), new IDefaultFooterListener() {
                        @Override
                        public void onEvent(int eventType, Object tag) {
                            if (eventType == 11 && mPresenter.isViewAttached()) {
                                mPresenter.deleteMsg(pos, data.getId());
                            }
                        }
                    }, null);
                    return true;
                }
            });
        }
    }
}
