/*
 * Shows a looping Lottie loading animation, centered inside a vertical LinearLayout with a fixed
 * height, for use as a pull-to-refresh header. The overridden setPadding adds statusBarOffset to
 * every top padding passed in. setImmersive first removes the old offset from the current padding,
 * then stores the new one, so the offset never counts twice.
 */
package com.torbedor.iReader.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.tools.Util;

public class BKSFRefreshHeaderView extends LinearLayout {

    private int statusBarOffset;
    private LottieAnimationView animationView;

    public BKSFRefreshHeaderView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    //dp转px
    public static int dpToPx(Context context, int dp) {
        // Adds 1 before truncating, so 50dp at density 2.0 gives 101 px rather than 100.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()) + 1.0f);
    }

    private void initView(Context context) {

        int viewSize = dpToPx(context, 50);
        setOrientation(LinearLayout.VERTICAL);
        // Unlike RefreshHeaderView, this header fixes its own height through
        // Util.dipToPixel2(110).
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, Util.dipToPixel2(110)));
        animationView = new LottieAnimationView(context);
        LayoutParams layoutParams = new LayoutParams(viewSize, viewSize);
        layoutParams.gravity = Gravity.CENTER;
        addView(animationView, layoutParams);
        animationView.setAnimation(R.raw.jump_loading);
        animationView.setRepeatCount(LottieDrawable.INFINITE);
        animationView.setRepeatMode(LottieDrawable.RESTART);
    }

    /**
     * Calls the superclass directly, so padding set from here does not pass through the override
     * and gain the offset a second time.
     */
    private void applyPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
    }

    public LottieAnimationView getAnimationView() {
        return animationView;
    }

    public void setImmersive(boolean immersive) {
        // 根据是否开启沉浸式状态栏，计算并设置顶部padding属性
        int topPadding = getPaddingTop();
        // Example: top padding 10 with no offset; turning immersive on with a 24 px status bar
        // stores 24, and setPadding sets 34. Turning it off takes 34 - 24 = 10, stores 0 and sets
        // 10.
        topPadding -= statusBarOffset;
        if (immersive) {
            statusBarOffset = Util.getStatusBarHeight();
        } else {
            statusBarOffset = 0;
        }
        setPadding(getPaddingLeft(), topPadding, getPaddingRight(), getPaddingBottom());
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // setPadding添加沉浸式状态栏高度
        applyPadding(left, top + statusBarOffset, right, bottom);
    }
}
