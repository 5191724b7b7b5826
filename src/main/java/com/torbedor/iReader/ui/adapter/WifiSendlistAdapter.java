/*
 * Binds a list of FileIndexItem upload entries to RecyclerView rows, each showing a status icon,
 * the file name and a progress or result text. Each row also has a menu icon that opens a popup
 * whose delete entry hands the row's item to the presenter. setData must run before the
 * RecyclerView asks for getItemCount, because mData starts out null. Each row view and its menu
 * icon are tagged with their item, which lets the popup, and the fragment's row lookup, find the
 * item again.
 */
package com.torbedor.iReader.ui.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.batch.ui.view.UploadStatusView;
import com.torbedor.iReader.local.fileindex.FileIndexItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.WifiSendlistPresenter;

import java.util.List;

public class WifiSendlistAdapter extends RecyclerView.Adapter<WifiSendlistAdapter.ItemViewHolder> {

    private Context mContext;
    private List<FileIndexItem> mData;
    private WifiSendlistPresenter mPresenter;
    
    /**
     * One listener is shared by every row's menu icon. Only a view with the menu id opens the
     * popup, but every click is reported to the analytics click tracker.
     */
    private View.OnClickListener  mOnClickListener = new View.OnClickListener() {

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if(v.getId()==R.id.menu){
                openMenu(v);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    public WifiSendlistAdapter(Context context,WifiSendlistPresenter presenter) {
        mPresenter = presenter;
        mContext = context;
    }
    
    /**
     * A new popup is built on every open, so no popup state survives between rows. It is created
     * focusable, and a background drawable is set so that touches outside it dismiss it.
     */
    private void openMenu(final View anchor) {
        LayoutInflater mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = mLayoutInflater.inflate(R.layout.download_op_menu, null);
        TextView textView = (TextView) popupView.findViewById(R.id.menu_delete);
        // The delete entry's background follows the reader's night-mode flag at the moment the
        // menu opens.
        if (ConfigMgr.getInstance().getGeneralConfig().mEnableNight) {
            textView.setBackgroundResource(R.drawable.booklibrary_right_menu_night_bg);
        } else {
            textView.setBackgroundResource(R.drawable.booklibrary_right_menu_bg);
        }
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                                                        ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The popup is shifted 5dp right and 45dp up from the anchor's bottom-left corner,
        // converted to pixels for this screen.
        popupWindow.showAsDropDown(anchor, Util.dipToPixel(mContext, 5),
                                   Util.dipToPixel(mContext, -45));
        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                popupWindow.dismiss();
                // The anchor's tag is the FileIndexItem stored in onBindViewHolder, so the delete
                // acts on the row whose menu was tapped.
                mPresenter.onClickDel((FileIndexItem) anchor.getTag());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public int getItemCount() {
        // This relies on setData having run; until then mData is null.
        return mData.size();
    }

    /**
     * Only the reference is stored, not a copy. When the caller changes the same list later and
     * calls notifyDataSetChanged, the rows rebind from the updated contents.
     */
    public void setData(List<FileIndexItem> data) {
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ItemViewHolder itemViewHolder, int position) {
        FileIndexItem fileIndexItem = mData.get(position);
        // Both tags hold the same item object; lookups elsewhere compare by reference, so the tag
        // must be the very instance the presenter later passes back.
        itemViewHolder.itemView.setTag(fileIndexItem);
        itemViewHolder.menuView.setTag(fileIndexItem);
        itemViewHolder.statusView.setStatus(fileIndexItem.mUploadStatus);
        itemViewHolder.nameText.setText(fileIndexItem.mFileName);
        itemViewHolder.menuView.setOnClickListener(mOnClickListener);
        // Status 1 shows the byte progress, for example "1.2M/3.4M". Status 4 shows the
        // transfer-failed text and status 5 shows the transfer-succeeded text. Any other value
        // shows the waiting-for-transfer text.
        switch (fileIndexItem.mUploadStatus) {
            case 1:
                itemViewHolder.progressText.setText(String.format("%s/%s", Util.getFileSizeFormatStr(fileIndexItem.mUploadSize), Util.getFileSizeFormatStr(fileIndexItem.mTotalSize)));
                break;
            case 4:
                itemViewHolder.progressText.setText("传输失败");
                break;
            case 5:
                itemViewHolder.progressText.setText("传输成功");
                break;

            default:
                itemViewHolder.progressText.setText("等待传输");
                break;
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.wifi_sendlist_item, null);
        return new ItemViewHolder(view);
    }

    /**
     * Looks up the four child views once per inflated row, so binding a recycled row does no
     * findViewById calls.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        public UploadStatusView statusView;
        public TextView         nameText;
        public ImageView        menuView;
        public TextView         progressText;

        public ItemViewHolder(View itemView) {
            super(itemView);
            statusView = (UploadStatusView) itemView.findViewById(R.id.status);
            nameText = (TextView) itemView.findViewById(R.id.name);
            menuView = (ImageView) itemView.findViewById(R.id.menu);
            progressText = (TextView) itemView.findViewById(R.id.progress);
        }

    }

}
