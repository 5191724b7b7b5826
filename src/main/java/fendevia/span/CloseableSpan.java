/*
 * Draws a fixed-width block of content inside text as a replacement span, with a close bitmap in
 * its top-right corner and an optional translucent highlight over it, and turns touch points into
 * close callbacks. getSize reserves the span width and rewrites the line's font metrics so the
 * line is tall enough for the content. draw then places the content, records its on-screen bounds
 * and calls the subclass's drawContent. Hit tests read the bounds from the latest draw, so they
 * match only what was last painted. Subclasses supply the content size and insets that sizing,
 * centering and the close-icon position depend on.
 */
package fendevia.span;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.style.ReplacementSpan;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.editor.emot.EmotUtil;

/**
 * A base class for span which can be closed shows a close button and triggers callback on close click.
 */
public abstract class CloseableSpan extends ReplacementSpan {
    /**
     * topPadding is added above the content in draw and counted in the room reserved in getSize;
     * bottomInset trims the reserved descent.
     */
    private static final int topPadding = Util.dipToPixel2(6);
    private static final int bottomInset = Util.dipToPixel2(4);

    protected static final int sideMargin = Util.dipToPixel2(20);
    protected static final int smallSpacing = Util.dipToPixel2(3);
    protected static final int edgeInset = Util.dipToPixel2(5);

    /**
     * Width reported to the layout: the editor width minus sideMargin on each side and one more
     * pixel, computed once per instance.
     */
    public int spanWidth = EmotUtil.getEditorWidth() - 2 * sideMargin - 1;

    protected Listener listener;
    /**
     * Horizontal offset that centers the content when the span is wider than the content.
     */
    private int startOffset;
    protected Rect bounds;
    private Bitmap closeIcon;
    private boolean highlighted;
    private Paint highlightPaint;
    private Paint.FontMetricsInt fontMetrics;

    /**
     * updateOffset runs before any subclass constructor body has set its size, so subclasses call
     * it again once their content size is known.
     */
    public CloseableSpan() {
        updateOffset();

        bounds = new Rect();
        highlightPaint = new Paint();
        highlightPaint.setColor(APP.getResources().getColor(R.color.color_264a90e2));

        // closeIcon may be null, in which case no close button is drawn or hit.
        closeIcon = VolleyLoader.getInstance().get(APP.getAppContext(), R.drawable.zyeditor_span_close);
    }

    /**
     * The hit area is the top-right corner of the last drawn bounds, icon width plus twice the
     * left inset wide and icon height plus twice the right inset tall, with edges excluded; with
     * 3px insets and a 20px icon it reaches 26px in from the right and 26px down from the top.
     */
    private boolean isCloseHit(int x, int y) {
        return closeIcon != null && x > bounds.right - getLeftInset() * 2 - closeIcon.getWidth() && x < bounds.right
                && y > bounds.top && y < bounds.top + getRightInset() * 2 + closeIcon.getHeight();
    }

    /**
     * Fires onClose and returns true only when a listener is set and the point falls in the close
     * area.
     */
    public boolean onCloseClick(int x, int y) {
        if (listener != null && isCloseHit(x, y)) {
            listener.onClose(this);
            return true;
        }

        return false;
    }

    /**
     * With spanWidth 300 and content width 200, startOffset is 50; content as wide as or wider
     * than the span starts flush at x.
     */
    public void updateOffset() {
        if (spanWidth > getContentWidth()) {
            startOffset = (spanWidth - getContentWidth()) / 2;
        } else {
            startOffset = 0;
        }
    }

    /**
     * Same test as onCloseClick but without firing the callback.
     */
    public boolean hitsClose(int x, int y) {
        return listener != null && isCloseHit(x, y);
    }

    public void setListener(Listener l) {
        listener = l;
    }

    /**
     * The listener is told only when the value really changes.
     */
    public void setHighlighted(boolean h) {
        if (highlighted != h) {
            highlighted = h;
            if (listener != null) {
                listener.onChanged(this);
            }
        }
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, @IntRange(from = 0) int start, @IntRange(from = 0) int end, float x, int top, int baseline,
            int bottom, @NonNull Paint paint) {
        if (fontMetrics == null) {
            fontMetrics = paint.getFontMetricsInt();
        }
        // In case the span is bigger than the line, we move as much up as we could
        int startY = baseline + fontMetrics.descent - getContentHeight();
        // Padding top
        startY = Math.max(startY, top) + topPadding;
        canvas.save();
        // From here on, drawContent and the icon draw in content-local coordinates with the origin
        // at the content's top-left.
        canvas.translate(x + startOffset, startY);

        // Keep updated bounds, in order to capture the click event
        bounds.left = (int) (x + startOffset);
        bounds.top = startY;
        bounds.right = bounds.left + getContentWidth();
        bounds.bottom = bounds.top + getContentHeight();

        // The canvas is already translated, so subclasses draw from (0,0) and can ignore x and the
        // line values.
        drawContent(canvas, text, start, end, x, top, baseline, bottom, paint);

        if (closeIcon != null && !closeIcon.isRecycled()) {
            // The icon sits getLeftInset from the right edge and getRightInset from the top,
            // matching the area tested in isCloseHit.
            canvas.drawBitmap(closeIcon, getContentWidth() - getLeftInset() - closeIcon.getWidth(), getRightInset(), paint);
        }
        if (highlighted) {
            // Drawn last so the highlight covers both the content and the close icon.
            canvas.drawRect(0, 0, getContentWidth(), getContentHeight(), highlightPaint);
        }
        canvas.restore();
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, @IntRange(from = 0) int start, @IntRange(from = 0) int end, @Nullable Paint.FontMetricsInt fontMetricsInt) {
        fontMetrics = paint.getFontMetricsInt();
        if (fontMetricsInt != null) {
            // Reserve vertical room for the content around the line
            int ascent = topPadding + getContentHeight() / 2;
            // With a 6px topPadding, 4px bottomInset and 100px content, ascent becomes -56 and
            // descent 52, so the line is 108px tall.
            int descent = topPadding + getContentHeight() / 2 - bottomInset;
            fontMetricsInt.ascent = -ascent;
            fontMetricsInt.top = fontMetricsInt.ascent;
            fontMetricsInt.bottom = descent;
            fontMetricsInt.descent = descent;
        }
        // The reported width is spanWidth whatever the content width is.
        return spanWidth;
    }

    public abstract void drawContent(@NonNull Canvas canvas, CharSequence text, @IntRange(from = 0) int start, @IntRange(from = 0) int end, float x, int top, int baseline,
            int bottom, @NonNull Paint paint);

    public abstract int getContentHeight();

    public abstract int getContentWidth();

    public abstract int getLeftInset();

    public abstract int getRightInset();

    /**
     * onClose follows a close hit; onChanged follows a change in look that needs a redraw.
     */
    public interface Listener {
        void onClose(CloseableSpan span);

        void onChanged(CloseableSpan span);
    }
}
