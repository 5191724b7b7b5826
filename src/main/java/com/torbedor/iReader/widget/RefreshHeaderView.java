/*
 * Shows a looping Lottie loading animation, centered in a vertical LinearLayout, for use as a
 * refresh header. The top padding holds an extra statusBarOffset, which setImmersive sets to the
 * status bar height or to 0. Its height comes from whatever layout params the parent gives it.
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

public class RefreshHeaderView extends LinearLayout {

    private int statusBarOffset;
    private LottieAnimationView animationView;

    public RefreshHeaderView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    //dp转px
    public static int dpToPx(Context context, int dp) {
        // Truncates after adding 1, e.g. 50dp at density 3.0 gives 151 px.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()) + 1.0f);
    }

    private void initView(Context context) {
        int viewSize = dpToPx(context, 50);
        setOrientation(LinearLayout.VERTICAL);
        animationView = new LottieAnimationView(context);
        LayoutParams layoutParams = new LayoutParams(viewSize, viewSize);
        layoutParams.gravity = Gravity.CENTER;
        addView(animationView, layoutParams);
        animationView.setAnimation(R.raw.jump_loading);
        animationView.setRepeatCount(LottieDrawable.INFINITE);
        animationView.setRepeatMode(LottieDrawable.RESTART);
    }

    private void applyPadding(int left, int top, int right, int bottom) {
        // Goes straight to the superclass so the offset that setPadding adds is not added again.
        super.setPadding(left, top, right, bottom);
    }

    public LottieAnimationView getAnimationView() {
        return animationView;
    }

    public void setImmersive(boolean immersive) {
        // 根据是否开启沉浸式状态栏，计算并设置顶部padding属性
        int topPadding = getPaddingTop();
        // Takes the current offset out of the padding first, so switching immersive on twice keeps
        // one status bar height and not two.
        topPadding -= statusBarOffset;
        if (immersive) {
            statusBarOffset = Util.getStatusBarHeight();
        } else {
            statusBarOffset = 0;
        }
        // Goes through the override below, which adds the newly stored offset back onto the base
        // padding.
        setPadding(getPaddingLeft(), topPadding, getPaddingRight(), getPaddingBottom());
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // setPadding添加沉浸式状态栏高度
        applyPadding(left, top + statusBarOffset, right, bottom);
    }
}
