package com.torbedor.iReader.read.TtsNew.floatView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.torbedor.iReader.tools.Util;

/**
 * A float view over a screen: sits at the right edge above the bottom and, when dragging is
 * supported, follows a vertical drag.
 */
public class FloatingLayout extends FrameLayout {
    protected View mCustomerView;
    private boolean mSupportDrag = true;
    private float mDownY;
    private float mStartY;

    public FloatingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LayoutParams getDefaultLayoutParams() {
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.END | Gravity.BOTTOM;
        lp.bottomMargin = Util.dipToPixel2(120);
        lp.rightMargin = Util.dipToPixel2(12);
        return lp;
    }

    public void updateSupportDragStatus(boolean support) {
        mSupportDrag = support;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mSupportDrag) {
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getRawY();
            mStartY = getTranslationY();
        }
        return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getRawY() - mDownY) > Util.dipToPixel2(8);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mSupportDrag && ev.getAction() == MotionEvent.ACTION_MOVE) {
            setTranslationY(mStartY + ev.getRawY() - mDownY);
            return true;
        }
        return super.onTouchEvent(ev);
    }

    public boolean hasValidBook() {
        return false;
    }

    public void updateEventParam(String pageEvent) {
    }

    public void updateInfo(FloatingInfo info) {
    }

    public void onShow() {
    }

    public void onNightChange() {
    }

    public void onProgressChange(float progress) {
    }

    public void onRelease() {
    }
}
