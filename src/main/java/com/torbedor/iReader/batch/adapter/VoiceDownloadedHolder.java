/*
 * Binds a downloaded voice album (VoiceAlbumInfo) into a row: cover, title, an optional speaker or
 * author line, the episode count with storage size, and a check box in edit mode. The album type
 * string sets the cover's voice type and decides which text fills the name line. A check-box click
 * or a row click sets the album's check status and calls the shared IItemClickListener. The more
 * icon opens the delete popup through VoiceDownloadedMoreListener.
 */
package com.torbedor.iReader.batch.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.View;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.batch.model.VoiceAlbumInfo;
import com.torbedor.iReader.batch.ui.view.ThreeStateCheckBox;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;

class VoiceDownloadedHolder extends DownloadedHolder<VoiceAlbumInfo> {

    VoiceDownloadedHolder(Context context, DownloadItemLayout view) {
        super(context, view);
    }

    @Override
    void bindDownloadedHolder(final DownloadedHolder holder, final VoiceAlbumInfo data, final boolean editMode) {
        holder.mIvCover.setNeedVoice(false);
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[] {android.R.attr.state_pressed},
                new ColorDrawable(Color.parseColor("#f3f3f3")));
        holder.itemView.setBackgroundDrawable(drawable);
        holder.mCheckBox.setOnActionClickedListener(new ThreeStateCheckBox.OnActionClickedListener() {
            @Override
            public void onActionClicked(boolean isChecked) {
                data.setCheckStatus(isChecked ? 1 : 0);

                // 回调到外部处理
                if (mListener != null) {
                    mListener.onCheckBoxClicked();
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // 如果是编辑状态下点击，选中状态取反
                if (editMode) {
                    // Reads the box before the toggle, so a checked box (1) stores 0 and any other
                    // status stores 1. The toggle then brings the box to match.
                    data.setCheckStatus(holder.mCheckBox.getCheckedStatus() == 1 ? 0 : 1);
                    holder.mCheckBox.toggle();
                }

                // 点击回调到外部处理
                if (mListener != null) {
                    mListener.onItemClicked(data);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Shows the album's stored status, which includes any value set earlier by the clicks
        // above.
        holder.mCheckBox.setCheckStatus(data.getCheckedStatus());
        if (editMode) {
            // Moves the content right by dp_36 so the visible check box does not overlap it.
            holder.mLlContent.setTranslationX(dp_36);
        } else {
            holder.mLlContent.setTranslationX(0.0F);
        }
        holder.mCheckBox.setVisibility(editMode ? View.VISIBLE : View.GONE);

        // An empty type becomes 0 and falls to the last branch. A non-numeric string throws
        // NumberFormatException.
        int type = TextUtils.isEmpty(data.mAlbumType)
                ? 0 : Integer.parseInt(data.mAlbumType);
        // Type 27 gives cover voice type 1 with the speaker description, and type 26 gives 2 with
        // the author. Any other value gives 0 and hides the name line. Either text line is hidden
        // when its text is empty.
        if (type == 27) {
            holder.mIvCover.setVoiceType(1);
            String desc = data.getAlbumSpeakerDesc();
            if (!StringUtil.isEmpty(desc)) {
                holder.mTvName.setText(desc);
                holder.mTvName.setVisibility(View.VISIBLE);
            } else {
                holder.mTvName.setVisibility(View.GONE);
            }
        } else if (type == 26) {
            holder.mIvCover.setVoiceType(2);
            if (!TextUtils.isEmpty(data.getTingAuthor())) {
                holder.mTvName.setText(data.getTingAuthor());
                holder.mTvName.setVisibility(View.VISIBLE);
            } else {
                holder.mTvName.setVisibility(View.GONE);
            }
        } else {
            holder.mIvCover.setVoiceType(0);
            holder.mTvName.setVisibility(View.GONE);
        }

        holder.mIvCover.setVisibility(View.VISIBLE);
        Util.setCover(holder.mIvCover,data.mCoverPic);
        if (TextUtils.isEmpty(data.mAlbumName)) {
            // Writes a single space back into the model so the title is never empty; the change
            // stays on the data object after binding.
            data.mAlbumName = " ";
        }
        holder.mTvTitle.setText(data.mAlbumName);
        holder.mIvStatus.setVisibility(View.GONE);
        holder.mTxtStatus.setVisibility(View.GONE);
        // The count, the 集 suffix and four spaces, then storageSpace as formatted by
        // Util.fastFileSizeToM. For example, a count of 12 starts the text with "12集".
        holder.mTvCount.setText(data.count + "集" + "    " + Util.fastFileSizeToM(data.storageSpace));

        // Hidden but still laid out in edit mode, so the row keeps its width.
        holder.mIvMore.setVisibility(editMode ? View.INVISIBLE : View.VISIBLE);
        // A new listener is built on every bind and holds this album and this holder for the popup
        // and its delete callback.
        holder.mIvMore.setOnClickListener(new VoiceDownloadedMoreListener(this, data, holder));

        holder.mDivider.getLayoutParams().height = DIVIDER_HEIGHT;
    }
}
