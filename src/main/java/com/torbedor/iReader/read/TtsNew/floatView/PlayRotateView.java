package com.torbedor.iReader.read.TtsNew.floatView;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.chaozh.iReaderFree.R;

/**
 * The float ball's book cover: turns while playing; the progress is kept for the ring.
 */
public class PlayRotateView extends ImageView {
    private ObjectAnimator mRotate;
    private float mProgress;

    public PlayRotateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showDefaultCover() {
        setImageResource(R.drawable.cover_default);
    }

    public void setProgress(float progress) {
        mProgress = progress;
        invalidate();
    }

    public void setRotatePaused(boolean paused) {
        if (mRotate == null) {
            mRotate = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f);
            mRotate.setDuration(8000);
            mRotate.setRepeatCount(ValueAnimator.INFINITE);
            mRotate.setInterpolator(new LinearInterpolator());
        }
        if (paused) {
            mRotate.pause();
        } else if (mRotate.isStarted()) {
            mRotate.resume();
        } else {
            mRotate.start();
        }
    }

    public void release() {
        if (mRotate != null) {
            mRotate.cancel();
        }
    }
}
