package com.torbedor.iReader.ui.view.widget.editor.emot;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;

/**
 * An emoji shown as its name in text form, "[name]".
 */
public class EmotTextSpan extends ReplacementSpan {
    private final String text;

    public EmotTextSpan(String name) {
        text = ZyEditorHelper.getEmotSimpleFormat(name);
    }

    @Override
    public int getSize(Paint paint, CharSequence t, int start, int end, Paint.FontMetricsInt fm) {
        return (int) Math.ceil(paint.measureText(text));
    }

    @Override
    public void draw(Canvas canvas, CharSequence t, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        canvas.drawText(text, x, y, paint);
    }
}
