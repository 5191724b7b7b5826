/*
 * An ImageSpan that centres its image on the text line and adds horizontal padding. getSize widens
 * the span by both paddings and rewrites the line's font metrics around the image's middle. draw
 * then moves the canvas to the centred position and stops it from going above the line top.
 * getSize stores the paint's metrics in fontMetrics, and draw reuses them, reading them itself
 * only if getSize never ran.
 */
package fendevia.span;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.text.style.ImageSpan;

/**
 * 带有偏移量、居中、带padding的ImageSpan
 */
public class VerticalImageSpan extends ImageSpan {

    protected int paddingLeft;
    protected int paddingRight;
    protected Paint.FontMetricsInt fontMetrics;
    /**
     * Field initializers run after the superclass constructor, so this holds the alignment passed
     * to super, or the superclass default.
     */
    protected int alignment = mVerticalAlignment;

    public VerticalImageSpan(Context context, Bitmap b) {
        super(context, b);
    }

    public void setPadding(int left, int right) {
        this.paddingLeft = left;
        this.paddingRight = right;
    }

    public void setAlignment(int alignment){
        this.alignment = alignment;
    }


    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        //image to draw
        Drawable drawable = getDrawable();
        // With no drawable, drawing falls back entirely to the superclass.
        if(drawable == null) {
            super.draw(canvas, text, start, end, x, top, y, bottom, paint);
            return;
        }

        if (fontMetrics == null) {
            fontMetrics = paint.getFontMetricsInt();
        }
        //make drawable centered
        int transY = y + fontMetrics.descent - (fontMetrics.descent - fontMetrics.ascent)/2 - drawable.getBounds().bottom/2;
        transY = transY >= top ? transY: top;

        if(alignment == ALIGN_BASELINE){
            // Uses the paint's current descent, not the cached metrics, to lift the image.
            transY -= (paint.getFontMetricsInt().descent);
        }

        canvas.save();
        canvas.translate(x+paddingLeft, transY);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable drawable = getDrawable();
        Rect rect = drawable != null ? drawable.getBounds() : null;
        // The line metrics change only when the caller asks for them; for font height 60 and image
        // height 30, descent becomes 15-15=0 and ascent -(15+15)=-30.
        if (fm != null && rect != null) {
            fontMetrics = paint.getFontMetricsInt();
            int fontHeight = fontMetrics.bottom - fontMetrics.top;
            int drHeight = rect.bottom - rect.top;
            int centerY= drHeight / 2;
            fm.descent = centerY - fontHeight / 4;
            fm.ascent = -(centerY + fontHeight / 4);
            fm.bottom = fm.descent;
            fm.top = fm.ascent;
        }
        // Width is the bounds' right edge plus both paddings; draw offsets by paddingLeft, so
        // paddingRight is trailing space.
        return (rect != null ? rect.right : 0) + paddingLeft + paddingRight;
    }

    public VerticalImageSpan(Context context, Bitmap b, int verticalAlignment) {
        super(context, b, verticalAlignment);
    }

    public VerticalImageSpan(Drawable d) {
        super(d);
    }

    public VerticalImageSpan(Drawable d, int verticalAlignment) {
        super(d, verticalAlignment);
    }

    public VerticalImageSpan(Drawable d, String source) {
        super(d, source);
    }

    public VerticalImageSpan(Drawable d, String source, int verticalAlignment) {
        super(d, source, verticalAlignment);
    }

    public VerticalImageSpan(Context context, Uri uri) {
        super(context, uri);
    }

    public VerticalImageSpan(Context context, Uri uri, int verticalAlignment) {
        super(context, uri, verticalAlignment);
    }

    public VerticalImageSpan(Context context, @DrawableRes int resourceId) {
        super(context, resourceId);
    }

    public VerticalImageSpan(Context context, @DrawableRes int resourceId, int verticalAlignment) {
        super(context, resourceId, verticalAlignment);
    }
}
