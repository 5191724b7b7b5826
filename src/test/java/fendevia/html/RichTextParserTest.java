package fendevia.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.text.Html;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.ui.view.ChapCommentLayout;
import com.torbedor.iReader.ui.view.widget.editor.ZyTextView;
import com.torbedor.iReader.ui.view.widget.editor.bean.BookInsertInfo;
import com.torbedor.iReader.ui.view.widget.editor.bean.ImgInsertInfo;
import com.torbedor.iReader.ui.view.widget.editor.bean.ParserResultInfo;
import com.torbedor.iReader.ui.view.widget.editor.emot.EmotSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import fendevia.comment.CommentItem;
import fendevia.span.BookSpan;
import fendevia.span.EditorImageSpan;

@RunWith(RobolectricTestRunner.class)
public class RichTextParserTest
{
	private static <T> T span(Spanned text, Class<T> type, String covered)
	{
		T[] spans = text.getSpans(0, text.length(), type);
		assertEquals(1, spans.length);
		assertEquals(covered, text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
		return spans[0];
	}

	@Test
	public void commentRowShowsRichTextAsSpans()
	{
		ActivityBookShelf activity = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
		ChapCommentLayout row = new ChapCommentLayout(activity);
		CommentItem item = new CommentItem();
		item.content = "<zyemot>微笑</zyemot>好书&lt;3<span style=\"font-weight:bold;color:#ff0000\">必读</span>";
		row.bind(item, 0);
		TextView content = null;
		for (int i = 0; i < row.getChildCount(); i++)
		{
			if (row.getChildAt(i) instanceof ZyTextView) content = (TextView) row.getChildAt(i);
		}
		Spanned text = (Spanned) content.getText();
		assertEquals("微笑好书<3必读", text.toString());
		assertEquals(Typeface.BOLD, span(text, StyleSpan.class, "必读").getStyle());
		assertEquals(0xFFFF0000, span(text, ForegroundColorSpan.class, "必读").getForegroundColor());
		assertEquals("微笑", span(text, EmotSpan.class, "微笑").getName());
	}

	@Test
	public void bookAndPictureTagsPickTheirListEntryFromOne()
	{
		ParserResultInfo info = new ParserResultInfo();
		BookInsertInfo first = new BookInsertInfo();
		BookInsertInfo second = new BookInsertInfo();
		second.bookName = "三体";
		info.bookList = Arrays.asList(first, second);
		ImgInsertInfo pic = new ImgInsertInfo();
		pic.showImgurl = "http://127.0.0.1:1/a.jpg";
		info.picList = Arrays.asList(pic);
		Spanned text = (Spanned) Html.fromHtml("书<zybook>{$书籍2$}</zybook>a<zyimg>{$图片1$}</zyimg><zyimg>{$图片2$}</zyimg>"
				+ "<zybook>{$书籍x$}</zybook>", null, new RichTextParser(1, -1, info));
		assertEquals(second, span(text, BookSpan.class, "{$书籍2$}").getInfo());
		// picture 2 is not in the list, book x is no number: both stay plain text
		assertEquals(pic, span(text, EditorImageSpan.class, "{$图片1$}").getInfo());
	}

	@Test
	public void modeThreeWritesEmojiAsTextAndIgnoresOtherTags()
	{
		Spanned text = (Spanned) Html.fromHtml("<p>看<span style=\"font-size:16px\">哭</span><zyemot>大笑</zyemot></p>", null,
				new RichTextParser(3));
		assertEquals("看哭[大笑]", text.toString());
		assertEquals(0, text.getSpans(0, text.length(), Object.class).length);
	}

	@Test
	public void paragraphsBreakOnceSizesTakePixelsAndEmojiTakeTheGivenSize()
	{
		Spanned text = (Spanned) Html.fromHtml("<p>一</p><p>二<br/>三</p><span style=\"font-size:16px\">四</span>"
				+ "<span style=\"font-size:16.5px\">五</span><zyemot>笑</zyemot>", null, new RichTextParser(1, 40));
		assertEquals("一\n\n二\n三\n\n四五笑", text.toString());
		assertEquals(16, span(text, AbsoluteSizeSpan.class, "四").getSize());
		assertEquals(40, span(text, EmotSpan.class, "笑").getDrawable().getBounds().width());
		assertTrue(text.getSpans(0, text.length(), AbsoluteSizeSpan.class).length == 1);
	}
}
