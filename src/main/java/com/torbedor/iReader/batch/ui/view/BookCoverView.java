package com.torbedor.iReader.batch.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

/**
 * A book cover. Covers of audio albums (voice type 1 or 2) and comics (cover type 2) get their
 * own background colour while no picture is loaded.
 */
public class BookCoverView extends ImageView {
    private boolean mNeedVoice;
    private int mVoiceType;
    private int mCoverType;

    public BookCoverView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
        updateBackground();
    }

    public void setNeedVoice(boolean needVoice) {
        mNeedVoice = needVoice;
    }

    public void setVoiceType(int voiceType) {
        mVoiceType = voiceType;
        updateBackground();
    }

    public void setCoverType(int coverType) {
        mCoverType = coverType;
        updateBackground();
    }

    private void updateBackground() {
        setBackgroundColor(mCoverType == 2 ? Color.parseColor("#F2B36B") : mVoiceType != 0 ? Color.parseColor("#6BA3F2") : Color.parseColor("#CCCCCC"));
    }
}
