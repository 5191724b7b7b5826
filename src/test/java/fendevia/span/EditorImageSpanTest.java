package fendevia.span;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.torbedor.iReader.ui.view.widget.editor.emot.EmotUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditorImageSpanTest
{
	private static final class Closes implements CloseableSpan.Listener
	{
		int closed;

		@Override
		public void onClose(CloseableSpan span)
		{
			closed++;
		}

		@Override
		public void onChanged(CloseableSpan span)
		{
		}
	}

	private static void draw(CloseableSpan span)
	{
		Paint paint = new Paint();
		assertEquals(EmotUtil.getEditorWidth() - 2 * CloseableSpan.sideMargin - 1, span.getSize(paint, "x", 0, 1, new Paint.FontMetricsInt()));
		Bitmap bitmap = Bitmap.createBitmap(span.spanWidth, span.getContentHeight() * 2, Bitmap.Config.ARGB_8888);
		span.draw(new Canvas(bitmap), "x", 0, 1, 0, 0, span.getContentHeight(), span.getContentHeight() * 2, paint);
	}

	@Test
	public void closeIconTapClosesTheSpan()
	{
		EditorImageSpan span = new EditorImageSpan("/no/such/image.jpg", "1");
		Closes listener = new Closes();
		span.setListener(listener);
		draw(span);

		assertFalse(span.onCloseClick(span.bounds.left + 1, span.bounds.bottom - 1));
		assertTrue(span.onCloseClick(span.bounds.right - 2, span.bounds.top + 2));
		assertEquals(1, listener.closed);
	}
}
