package com.torbedor.iReader.cartoon.danmu.model;

import android.graphics.Canvas;
import android.graphics.Paint;

import fendevia.danmuview.DanmuConfig;

/**
 * A comment laid out for drawing: its text width, its place (left, top) and the time (ms) at which
 * it has moved its whole width into the view.
 */
public class DanmuItem {

    private final Danmu danmu;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int width;
    private int height;
    private int left;
    private int top;
    private long endTime;

    public DanmuItem(Danmu danmu) {
        this.danmu = danmu;
        paint.setColor(0xFFFFFFFF);
        paint.setShadowLayer(2, 1, 1, 0xFF000000);
    }

    /** Measures the text. */
    public void prepare() {
        paint.setTextSize(DanmuConfig.TEXT_SIZE);
        width = (int) Math.ceil(paint.measureText(danmu.content));
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        height = fm.descent - fm.ascent;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getWidth() {
        return width;
    }

    public void setPosition(int left, int top) {
        this.left = left;
        this.top = top;
    }

    public int getRight() {
        return left + width;
    }

    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    public void draw(Canvas canvas) {
        canvas.drawText(danmu.content, left, top + height - paint.getFontMetricsInt().descent, paint);
    }
}
