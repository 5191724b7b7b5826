/*
 * Floating ball that shows the current TTS book's cover, a play-status icon and a close button.
 * updateInfo feeds it FloatingInfo. A new book id reloads the cover, clears the exposure flag and
 * calls onShow, which sends one get_Ball analytics event per book while the view is visible. A new
 * status swaps the icon and starts or stops the loading spin and the cover rotation. Clicks are
 * passed to AudioPlayEntryUtils with the current book id, and close also hides the view and allows
 * the next exposure to be reported. The view starts invisible, and onRelease stops the spin and
 * releases the cover view.
 */
package com.torbedor.iReader.read.TtsNew.floatView;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.chaozh.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.adThird.AdThirdStats;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.voice.AudioPlayEntryUtils;

import org.json.JSONObject;

/**
 * TTS 悬浮球
 */
@SuppressLint("ViewConstructor")
public class TTSFloatingView extends FloatingLayout implements View.OnClickListener {

    private PlayRotateView mCover;
    private ImageView mPlayStatusIv;
    protected ConstraintLayout mPlayerLayout;
    protected View mNightLayer;

    /**
     * Starts at 4, which updatePlayStatus treats like any status other than 3, 5, 1 and 2: pause
     * icon, cover rotation paused.
     */
    protected int curStatus = 4;
    /**
     * Stays 0 until updateInfo supplies a book, so hasValidBook is false and the default cover is
     * shown.
     */
    private int curBookId;
    private int curBookType;
    /**
     * Guards onShow so the exposure event is sent once per book until it is reset by a book change
     * or close.
     */
    private boolean hasExposed;

    private String curPageEvent;

    public TTSFloatingView(@NonNull Context context) {
        super(context,null);
        View lay = FrameLayout.inflate(context, R.layout.voice_float_layout, this);
        mCustomerView = lay;
        setLayoutParams(getDefaultLayoutParams());
        mPlayerLayout = (ConstraintLayout) findViewById(R.id.id_player_root);
        mCover = (PlayRotateView) findViewById(R.id.iv_player_cover);
        mPlayStatusIv = (ImageView) findViewById(R.id.iv_player_status);
        mNightLayer = findViewById(R.id.iv_layer_night);
        mCover.setOnClickListener(this);
        mPlayStatusIv.setOnClickListener(this);
        findViewById(R.id.iv_player_close).setOnClickListener(this);
        // curBookId is still 0 here, so this shows the default cover and the initial status icon
        // before any info arrives.
        updateCover();
        updatePlayStatus();
        onNightChange();
        setVisibility(INVISIBLE);
    }

    // 埋点需要
    private String getEventPosition() {
        // Book type 26 selects one position label for the event, every other type selects the
        // other.
        if (curBookType == 26) {
            return "真人听书";
        } else {
            return "TTS听书AI朗读";
        }
    }

    @Override
    public boolean hasValidBook() {
        return curBookId > 0;
    }

    @Override
    public void updateEventParam(String curPageEvent) {
        this.curPageEvent = curPageEvent;
    }

    private void updateCover() {
        if (curBookId > 0) {
            String coverPath = BookshelfManager.getCoverPath(curBookType, curBookId);
            // Both an invalid bitmap and a load error fall back to the default cover, the same as
            // having no book.
            PluginRely.loadImage(coverPath, new ZyImageLoaderListener() {
                @Override
                public void onResponse(Bitmap bitmap, String s, boolean b) {
                    if (BitmapUtil.isInvalid(bitmap)) {
                        mCover.setTag("");
                        mCover.showDefaultCover();
                    } else {
                        mCover.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onError(Exception e, String s, Drawable drawable) {
                    mCover.setTag("");
                    mCover.showDefaultCover();
                }
            }, 0, 0, Bitmap.Config.RGB_565);
        } else {
            mCover.setTag("");
            mCover.showDefaultCover();
        }
    }

    @Override
    public void updateInfo(FloatingInfo info) {
        if (info == null) {
            return;
        }
        // Book type is refreshed only together with a new id, so a call with the same id but a
        // different type keeps the old type.
        if (curBookId != info.bookId) {
            curBookId = info.bookId;
            curBookType = info.bookType;
            updateCover();
            hasExposed = false;
            // onShow runs after hasExposed is cleared so the new book can be reported, but it
            // sends nothing unless the view is visible.
            onShow();
        }
        if (curStatus != info.status) {
            curStatus = info.status;
            updatePlayStatus();
        }
        // The page event is overwritten on every call, even when the book and status are
        // unchanged.
        curPageEvent = info.pageEvent;
    }

    @Override
    public void onShow() {
        super.onShow();
        if (getVisibility() == VISIBLE && hasValidBook() && !hasExposed) {
            hasExposed = true;
            // If building or sending the event throws, the error is only logged and hasExposed
            // stays true, so it is not retried for this book.
            try {
                JSONObject json = new JSONObject();
                json.put("block", "悬浮球");
                json.put("position", getEventPosition());
                json.put("content", "听书业务");
                json.put("item_id", curBookId);
                AdThirdStats.trackEvent("get_Ball", json);
            } catch (Exception e) {
                LOG.e(e);
            }
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Rapid repeat clicks do nothing but are still passed to click tracking.
        if (Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        switch (v.getId()) {
            case R.id.iv_player_cover:
                AudioPlayEntryUtils.togglePlay(true, curBookId);
                break;
            case R.id.iv_player_status:
                AudioPlayEntryUtils.togglePlayFromFloat(true, curBookId);
                break;
            case R.id.iv_player_close:
                AudioPlayEntryUtils.closePlay(true, curBookId);
                // Clearing the flag lets the next book shown after closing send a fresh exposure
                // event.
                hasExposed = false;
                setVisibility(INVISIBLE);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    @Override
    public void onNightChange() {
        boolean isNight = PluginRely.getEnableNight();
        mNightLayer.setVisibility(isNight ? VISIBLE : INVISIBLE);
        mPlayerLayout.setBackgroundResource(isNight ? R.drawable.float_round_player_bg_night : R.drawable.float_round_player_bg);
    }

    @Override
    public void onProgressChange(float progress) {
        if (mCover != null) {
            mCover.setProgress(progress);
        }
    }

    @Override
    public void onRelease() {
        resolveLoadingAnim();
        if (mCover != null) {
            mCover.release();
        }
    }

    protected void updatePlayStatus() {
        if (mPlayStatusIv == null || mCover == null) {
            return;
        }
        // A negative status leaves the icon and animation in their previous state.
        if (curStatus < 0) {
            return;
        }
        if (curStatus == 3) {
            resolveLoadingAnim();
            mCover.setRotatePaused(false);
            mPlayStatusIv.setImageResource(R.drawable.ic_float_playing_status);
        } else if (curStatus == 5 || curStatus == 1 || curStatus == 2) {
            startLoadingAnim();
            mCover.setRotatePaused(true);
        } else {
            resolveLoadingAnim();
            mCover.setRotatePaused(true);
            mPlayStatusIv.setImageResource(R.drawable.ic_float_pause_status);
        }
    }

    private ObjectAnimator mAnimator;

    /**
     * Cancels the spin and resets rotation to 0 so the static icon that follows is not left
     * tilted.
     */
    private void resolveLoadingAnim() {
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.cancel();
        }
        if (mPlayStatusIv != null) {
            mPlayStatusIv.clearAnimation();
            mPlayStatusIv.setRotation(0);
        }
    }

    private void startLoadingAnim() {
        if (mAnimator == null) {
            // Created lazily once and reused: one 500 ms linear full turn, repeated without end.
            mAnimator = ObjectAnimator.ofFloat(mPlayStatusIv, "rotation", new float[]{0.0f, 360.0f});
            mAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mAnimator.setRepeatMode(ValueAnimator.RESTART);
            mAnimator.setInterpolator(new LinearInterpolator());
            mAnimator.setDuration(500);
        }
        mPlayStatusIv.setImageResource(R.drawable.ic_float_loading);
        // Skipping start while it is already running keeps repeated loading statuses from
        // restarting the turn.
        if (!mAnimator.isRunning()) {
            mAnimator.start();
        }

    }

}
