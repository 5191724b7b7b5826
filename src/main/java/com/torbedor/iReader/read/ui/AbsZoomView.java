/*
 * Abstract base for an image viewer view. It holds display mode constants and an optional zoom
 * listener, and subclasses supply path conversion and path validation.
 */
package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.graphics.Point;
import android.widget.ImageView;

/**
 * @desc 图片查看器基类
 */
public abstract class AbsZoomView extends ImageView implements Runnable {
    /**
     * 显示类型
     */
    public static final byte MODE_FIT = 0x00;
    public static final byte MODE_FILL = 0x02;
    /**
     * 回调接口
     */
    protected OnZoomListener zoomListener;

    public AbsZoomView(Context context) {
        super(context);
    }

    /**
     * 设置回调接口
     */
    public void setListener_Zoom(OnZoomListener listener) {
        // Replaces any earlier listener; subclasses read it through the protected field.
        this.zoomListener = listener;
    }

    public static AbsZoomView create(Context context, Point screenWH) {
        return null;
    }

    /**
     * 转换路径
     */
    public abstract String transformPath(String path);

    /**
     * 地址验证
     */
    public abstract boolean checkPath(String path);

}
