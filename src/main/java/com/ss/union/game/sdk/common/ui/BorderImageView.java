/*
 * Image view that changes its look based on what it is given. Each image setter first clears the
 * background and applies a light grey 0.5dp border with 6dp rounded corners. Each background
 * setter first removes the border width and corner radius. Whichever kind of setter ran last
 * decides whether the border shows.
 */
package com.ss.union.game.sdk.common.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.Keep;
import android.util.AttributeSet;

import com.ss.union.game.sdk.common.ui.roundedimageview.RoundedImageView;
import com.ss.union.game.sdk.common.util.DensityUtil;

/**
 * ImageView, 带默认边框和圆角
 * 合理使用setBackground, setBackgroundDrawable, setBackgroundColor, setImageDrawable等方法: 设置图片时显示边框, 设置背景时不显示边框
 */
@Keep
public class BorderImageView extends RoundedImageView {
    public BorderImageView(Context context) {
        this(context, null);
    }

    public BorderImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BorderImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only the width and radius are zeroed; the border color set earlier stays.
     */
    public void hideBorder() {
        setBorderWidth(0f);
        setCornerRadius(0f);
    }

    @Override
    public void setBackground(Drawable background) {
        hideBorder();
        super.setBackground(background);
    }

    @Override
    public void setBackgroundColor(int color) {
        hideBorder();
        super.setBackgroundColor(color);
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        hideBorder();
        super.setBackgroundDrawable(background);
    }

    @Override
    public void setBackgroundResource(int resid) {
        hideBorder();
        super.setBackgroundResource(resid);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // showBorder clears the background, so setting an image discards any background set before
        // it.
        showBorder();
        super.setImageBitmap(bm);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        showBorder();
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageResource(int resId) {
        showBorder();
        super.setImageResource(resId);
    }

    @Override
    public void setImageURI(Uri uri) {
        showBorder();
        super.setImageURI(uri);
    }

    public void showBorder() {
        // Calls the super setter directly because the overridden setBackgroundDrawable would run
        // hideBorder and undo the border set just below.
        super.setBackgroundDrawable(null);
        setBorderColor(Color.parseColor("#D4D4D4"));
        setBorderWidth((float) DensityUtil.dp2px(0.5f));
        setCornerRadius(DensityUtil.dp2px(6f));
        mutateBackground(true);
    }
}
