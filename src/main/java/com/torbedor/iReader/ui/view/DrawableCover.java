package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A book cover: the cover bitmap drawn over the bounds, or a grey block with the book's name
 * when there is none.
 */
public class DrawableCover extends Drawable {
    private final Bitmap mBitmap;
    private final String mName;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public DrawableCover(Context context, String name, Bitmap bitmap, Object extra, int type) {
        mName = name;
        mBitmap = bitmap;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (mBitmap != null && !mBitmap.isRecycled()) {
            canvas.drawBitmap(mBitmap, null, bounds, mPaint);
            return;
        }
        mPaint.setColor(0xFFCCCCCC);
        canvas.drawRect(bounds, mPaint);
        if (mName != null) {
            mPaint.setColor(Color.BLACK);
            mPaint.setTextSize(bounds.width() / 8f);
            canvas.drawText(mName, bounds.left + bounds.width() / 10f, bounds.centerY(), mPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
