package fendevia.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.editor.bean.BookInsertInfo;

/**
 * A book put into the text: a card with the book's name and author.
 */
public class BookSpan extends CloseableSpan {
    private static final int CARD_HEIGHT = Util.dipToPixel2(56);
    private static final int TEXT_PADDING = Util.dipToPixel2(10);

    private final BookInsertInfo info;
    private final Paint cardPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BookSpan(BookInsertInfo info) {
        this.info = info;
        cardPaint.setColor(0xFFF5F5F5);
        textPaint.setColor(0xFF222222);
        textPaint.setTextSize(Util.dipToPixel2(14));
        updateOffset();
    }

    public BookInsertInfo getInfo() {
        return info;
    }

    @Override
    public void drawContent(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int baseline,
            int bottom, @NonNull Paint paint) {
        canvas.drawRect(0, 0, getContentWidth(), getContentHeight(), cardPaint);
        float line = textPaint.getTextSize();
        canvas.drawText(info.bookName == null ? "" : info.bookName, TEXT_PADDING, TEXT_PADDING + line, textPaint);
        if (!TextUtils.isEmpty(info.author)) {
            canvas.drawText(info.author, TEXT_PADDING, TEXT_PADDING + line * 2.4f, textPaint);
        }
    }

    @Override
    public int getContentHeight() {
        return CARD_HEIGHT;
    }

    @Override
    public int getContentWidth() {
        return spanWidth - 2 * edgeInset;
    }

    @Override
    public int getLeftInset() {
        return smallSpacing;
    }

    @Override
    public int getRightInset() {
        return smallSpacing;
    }
}
