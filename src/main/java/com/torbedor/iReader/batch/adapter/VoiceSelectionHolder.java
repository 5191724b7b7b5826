package com.torbedor.iReader.batch.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.batch.ui.view.ThreeStateCheckBox;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.voice.entity.ChapterBean;

/**
 * A chapter of an audio album in the selection list: check box, name, and "已下载" for a chapter
 * that is downloaded or queued (not selectable). A change is told with action_voice_check.
 */
class VoiceSelectionHolder extends SelectionHolder<ChapterBean> {
    private final ThreeStateCheckBox mCbSelect;
    private final TextView mTvTitle;
    private final TextView mTvStatus;

    VoiceSelectionHolder(LinearLayout linearLayout, Context context) {
        super(linearLayout, context);
        LinearLayout row = new LinearLayout(context);
        row.setPadding(0, Util.dipToPixel(context, 10), 0, Util.dipToPixel(context, 10));
        mCbSelect = new ThreeStateCheckBox(context);
        mCbSelect.setId(R.id.id_download_iv_select);
        row.addView(mCbSelect, new LinearLayout.LayoutParams(Util.dipToPixel(context, 22), Util.dipToPixel(context, 22)));
        mTvTitle = new TextView(context);
        mTvTitle.setId(R.id.id_download_tv_audio);
        mTvTitle.setPadding(Util.dipToPixel(context, 10), 0, 0, 0);
        row.addView(mTvTitle, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        mTvStatus = new TextView(context);
        mTvStatus.setTextColor(Color.parseColor("#8FC2EF"));
        mTvStatus.setText(R.string.download_text_downloaded);
        row.addView(mTvStatus);
        linearLayout.addView(row);
    }

    @Override
    void bindSelectionHolder(SelectionHolder holder, final ChapterBean chapter) {
        mCbSelect.setCheckStatus(chapter.getCheckedStatus());
        mTvTitle.setText(chapter.mChapterName);
        mTvStatus.setVisibility(mCbSelect.isDisabled() ? View.VISIBLE : View.GONE);
        mCbSelect.setOnActionClickedListener(new ThreeStateCheckBox.OnActionClickedListener() {
            @Override
            public void onActionClicked(boolean isChecked) {
                chapter.mCheckStatus = isChecked ? 1 : 0;
                ActionManager.sendBroadcast(new Intent("action_voice_check"));
            }
        });
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mCbSelect.isDisabled()) {
                    chapter.mCheckStatus = mCbSelect.getCheckedStatus() == 1 ? 0 : 1;
                    mCbSelect.toggle();
                    ActionManager.sendBroadcast(new Intent("action_voice_check"));
                }
            }
        });
    }

    @Override
    boolean checkAsset(ChapterBean chapter) {
        return chapter.mIsFree;
    }
}
