/*
 * Binds one downloaded voice chapter (ChapterBean) into a row: the chapter name as title, a line
 * with duration and file size, and a check box with shifted content in edit mode. A check-box
 * click or a row click updates the chapter's check status and notifies the shared
 * IItemClickListener. The more icon opens a delete popup through VoiceDetailMoreListener. The
 * cover, name and status views are hidden for this kind of row.
 */
package com.torbedor.iReader.batch.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.batch.ui.view.ThreeStateCheckBox;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.voice.entity.ChapterBean;

class VoiceDetailHolder extends DownloadedHolder<ChapterBean>{
    private static final String DURATION = "时长 ";

    VoiceDetailHolder(Context context, DownloadItemLayout view) {
        super(context, view);
    }

    @Override
    void bindDownloadedHolder(final DownloadedHolder holder, final ChapterBean data, final boolean editMode) {
        holder.mLlContent.setPadding(dp_20, dp_16, dp_20, 0);
        holder.mIvCover.setNeedVoice(false);
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[] {android.R.attr.state_pressed},
                new ColorDrawable(Color.parseColor("#f3f3f3")));
        holder.itemView.setBackgroundDrawable(drawable);
        FrameLayout.LayoutParams checkBoxLayoutParams = (FrameLayout.LayoutParams) holder.mCheckBox.getLayoutParams();
        // Changes the existing params object in place; the margin takes effect at the check box's
        // next layout.
        checkBoxLayoutParams.topMargin = dp_20;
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
                    // The status comes from the box's state before the toggle, so 1 becomes 0 and
                    // any other value becomes 1. The toggle then keeps the box in step with the
                    // data.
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

        // Runs after the listeners are attached, so the box shows the bound chapter's stored
        // status.
        holder.mCheckBox.setCheckStatus(data.getCheckedStatus());
        if (editMode) {
            // Moves the content right by dp_36 to make room for the visible check box.
            holder.mLlContent.setTranslationX(dp_36);
        } else {
            holder.mLlContent.setTranslationX(0.0F);
        }
        holder.mCheckBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        holder.mTvName.setVisibility(View.GONE);
        holder.mIvCover.setVisibility(View.GONE);
        holder.mTxtStatus.setVisibility(View.GONE);
        holder.mTvTitle.setText(data.mChapterName);

        // mDuration is divided by 1000 before formatting; for example, 125000 becomes 125.
        String time = DURATION + Util.getFormatDuration(data.mDuration / 1000L);
        holder.mTvCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        // An empty size string counts as 0. A non-numeric string throws NumberFormatException.
        holder.mTvCount.setText(time + "    " + Util.fastFileSizeToM(StringUtil.isEmpty(data.mSize) ? 0 : Long.parseLong(data.mSize)));

        // INVISIBLE rather than GONE keeps the icon's space, so the row's width does not change in
        // edit mode.
        holder.mIvMore.setVisibility(editMode ? View.INVISIBLE : View.VISIBLE);
        holder.mIvMore.setOnClickListener(new VoiceDetailMoreListener(this, holder, data));

        // Sets the height on the existing params without requesting layout, so it applies at the
        // next layout pass.
        holder.mDivider.getLayoutParams().height = DIVIDER_HEIGHT;
    }
}
