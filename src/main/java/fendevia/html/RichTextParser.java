/*
 * Converts HTML text made by the rich-text editor into styled Android text by acting as a tag
 * handler for Html.fromHtml. On its first call, handleTag takes over the reader's SAX content
 * handler, so all later start, end and character events come to this object and are written into
 * the shared builder. Opening tags for span, emotion, book and image place zero-length marker
 * spans at the current end of the builder. The matching closing tag finds the last marker of that
 * type, removes it, and covers the text appended since then with a real span. The mode chosen at
 * construction decides which tags are handled at all.
 */
package fendevia.html;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;
import com.torbedor.iReader.ui.view.widget.editor.bean.BookInsertInfo;
import com.torbedor.iReader.ui.view.widget.editor.bean.ImgInsertInfo;
import com.torbedor.iReader.ui.view.widget.editor.bean.ParserResultInfo;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import fendevia.span.EditorImageSpan;
import fendevia.span.BookSpan;

/**
 *	只处理能够使用代码生成的html，富文本编辑器中能得到的样式
 */
public class RichTextParser implements Html.TagHandler, ContentHandler {
	public static final String BOOK_PREFIX = "{$书籍";
	public static final String PIC_PREFIX = "{$图片";
	public static final String CLOSE_TAG = "$}";
	public static final String CLOSE_TAG_ALT = "$}";
	private static final String IMG_TAG = "zyimg";
	private static final String EMOT_TAG = "zyemot";
	private static final String BOOK_TAG = "zybook";

	public static final String FONT_WEIGHT_ATTR = "font-weight";
	public static final String FONT_STYLE_ATTR = "font-style";
	public static final String FONT_SIZE_ATTR = "font-size";
	public static final String COLOR_ATTR = "color";

	public static final String BOLD_VALUE = "bold";
	public static final String ITALIC_VALUE = "italic";

	/**
	 * 1 makes emotion tags into image spans, 3 only reformats emotion text and ignores every other
	 * tag, and any other value makes emotion tags into text spans.
	 */
	private int mode;
	/**
	 * Set and cleared only in mode 3, so characters() knows whether the text belongs to an emotion
	 * tag.
	 */
	private boolean inEmotTag;
	/**
	 * A value of 0 or less (the default is -1) leaves the emotion span at its own size.
	 */
	private int emotSize;
	/**
	 * Gives the 1-based lists that book and image placeholders index into; when it is null, those
	 * placeholders stay as plain text.
	 */
	private ParserResultInfo resultInfo;
	/**
	 * Taken from the output passed to handleTag and shared by all later callbacks; every callback
	 * writes to its end.
	 */
	private SpannableStringBuilder builder;

	/** 
	 *	mode为3时只处理表情标签，其他模式下书籍和图片标签会用到resultInfo
	 * @param mode
	 * @param emotSize 此参数大于0的时候优先使用此大小
	 * @param resultInfo
	 */
	public RichTextParser(int mode, int emotSize, ParserResultInfo resultInfo) {
		this.mode = mode;
		this.emotSize = emotSize;
		this.resultInfo = resultInfo;
	}

	/** 
	 *	mode=1时表情生成表情span，mode=3时只把表情标签内的文字转换为简单显示格式
	 * @param mode
	 * @param emotSize
	 */
	public RichTextParser(int mode, int emotSize) {
		this(mode, emotSize, null);
	}

	public RichTextParser(int mode) {
		this(mode, -1);
	}

	public RichTextParser() {
		this(1);
	}

	/**
	 * Empty marker types whose only job is to record, as a zero-length span, where an emotion,
	 * book or image tag opened.
	 */
	private static class BookTag {
	}

	private static class ImageTag {
	}

	private static class EmotTag {
	}

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		// The cast fails if Html passes an Editable that is not a SpannableStringBuilder.
		builder = (SpannableStringBuilder) output;
		// After this switch, Html's own converter gets no further events, so every tag, including
		// p and br, must be handled below.
		xmlReader.setContentHandler(this);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// Copies only the slice [start, start + length) of the shared SAX buffer.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(ch[i + start]);
		}
		// Mode 3 ignores every other tag, so only emotion text is reformatted. All other text is
		// appended with only &lt; and &gt; restored.
		if (3 == mode && inEmotTag) {
			//如果是mode3，并且当前在表情标签内时，把表情文字转换为简单显示格式
			builder.append(ZyEditorHelper.getEmotSimpleFormat(sb.toString()));
		} else {
			//还原转义的尖括号
			String str = sb.toString().replaceAll("&lt;", "<").replaceAll("&gt;", ">");
			builder.append(str);
		}
	}

	@Override
	public void startDocument() throws SAXException {

	}

	@Override
	public void endDocument() throws SAXException {

	}

	@Override
	public void startPrefixMapping(String prefix, String uri) throws SAXException {

	}

	@Override
	public void endPrefixMapping(String prefix) throws SAXException {

	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		handleEndTag(localName);
	}

	/**
	 * Mode 3 only clears the emotion flag. In the other modes, each closing tag turns the text
	 * written since its matching marker into a span or a line break.
	 */
	private void handleEndTag(String tag) {
		if (3 == mode) {
			if (tag.equalsIgnoreCase(EMOT_TAG)) {
				inEmotTag = false;
			}
			// 在此模式下不处理其他的标签了
		} else {
			if (tag.equalsIgnoreCase("br")) {
				// 是换行则换行
				appendNewline(builder);
			} else if (tag.equalsIgnoreCase("p")) {
				appendParagraphBreak(builder);
			} else if (tag.equalsIgnoreCase("div")) {
				appendParagraphBreak(builder);
			} else if (tag.equalsIgnoreCase("span")) {
				applySpanStyle(builder);
			} else if (tag.equalsIgnoreCase(EMOT_TAG)) {
				applyEmotSpan(builder, mode, emotSize);
			} else if (tag.equalsIgnoreCase(BOOK_TAG)) {
				applyBookSpan(builder, resultInfo);
			} else if (tag.equalsIgnoreCase(IMG_TAG)) {
				applyImageSpan(builder, resultInfo);
			}
		}
	}

	/** 
	 *	此方法会删除span标签
	 * @param builder
	 */
	private static void applyBookSpan(SpannableStringBuilder builder, ParserResultInfo resultInfo) {
		// The text between the marker and the end stays in the builder; only a BookSpan is laid
		// over it.
		Object obj = findLastSpan(builder, BookTag.class);
		if (obj == null)
			return;
		int where = builder.getSpanStart(obj);
		int len = builder.length();
		// Returns when the tag closed with no text inside it, so no span is created.
		if (where < 0 || len <= where)
			return;
		builder.removeSpan(obj);
		String bookInfo = builder.subSequence(where, len).toString();
		BookSpan bookSpan = createBookSpan(bookInfo, resultInfo);
		if (bookSpan != null) {

			builder.setSpan(bookSpan, where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/** 
	 * 前方必须有书籍标识才生成span
	 * @param bookInfo 形式为"{$书籍X$}"
	 * @return
	 */
	private static BookSpan createBookSpan(String bookInfo, ParserResultInfo resultInfo) {
		BookSpan span = null;
		// Without a non-empty book list there is nothing to look up, so the placeholder text stays
		// unstyled.
		if (resultInfo == null || resultInfo.bookList == null || resultInfo.bookList.size() <= 0) {
			return span;
		}
		if (StringUtil.isEmpty(bookInfo))
			return null;
		try {
			int idx = bookInfo.indexOf(CLOSE_TAG);
			if (idx < 0)
				return null;
			// The first BOOK_PREFIX.length() characters are skipped without being compared. For
			// "{$书籍2$}" the number read is "2", and bookList.get(1) is used.
			String idStr = bookInfo.substring(BOOK_PREFIX.length(), idx);
			int index = Integer.parseInt(idStr);
			BookInsertInfo info = resultInfo.bookList.get(index - 1);
			if (info != null)
				return new BookSpan(info);
		} catch (Exception e) {
		}
		return span;
	}

	/**
	 * 获取builder中指定类型的最后一个span
	 * @param builder
	 * @return
	 */
	private static Object findLastSpan(Spanned builder, Class spanClass) {
		// Callers take the last element as the marker of the tag that is closing now, which lets
		// tags of one type nest.
		Object[] spans = builder.getSpans(0, builder.length(), spanClass);
		if (spans.length == 0)
			return null;
		return spans[spans.length - 1];
	}

	/** 
	 * 把图标转为表情或文本表情 
	 * @param builder
	 * @param mode
	 * @param emotSize
	 */
	private static void applyEmotSpan(SpannableStringBuilder builder, int mode, int emotSize) {
		Object obj = findLastSpan(builder, EmotTag.class);
		if (obj == null)
			return;
		int where = builder.getSpanStart(obj);
		int len = builder.length();
		if (where < 0 || len <= where)
			return;
		builder.removeSpan(obj);
		String emotFileName = builder.subSequence(where, len).toString();
		// Mode 3 never reaches here, so every mode other than 1 gets the text form of the emotion.
		if (1 == mode) {
			com.torbedor.iReader.ui.view.widget.editor.emot.EmotSpan span = new com.torbedor.iReader.ui.view.widget.editor.emot.EmotSpan(emotFileName);
			if (emotSize > 0)
				span.setSize(emotSize);
			builder.setSpan(span, where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			builder.setSpan(new com.torbedor.iReader.ui.view.widget.editor.emot.EmotTextSpan(emotFileName), where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/** 
	 *	此方法会删除span标签
	 * @param builder
	 */
	private static void applyImageSpan(SpannableStringBuilder builder, ParserResultInfo resultInfo) {
		Object obj = findLastSpan(builder, ImageTag.class);
		if (obj == null)
			return;
		int where = builder.getSpanStart(obj);
		int len = builder.length();
		if (where < 0 || len <= where)
			return;
		builder.removeSpan(obj);
		String imgInfo = builder.subSequence(where, len).toString();
		EditorImageSpan imageSpan = createImageSpan(imgInfo, resultInfo);
		if (imageSpan != null) {
			builder.setSpan(imageSpan, where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/** 
	 * 前方必须有图片标识才生成span
	 * @param imgInfo 形式为"{$图片X$}"
	 * @return
	 */
	private static EditorImageSpan createImageSpan(String imgInfo, ParserResultInfo resultInfo) {
		EditorImageSpan span = null;
		if (resultInfo == null || resultInfo.picList == null || resultInfo.picList.size() <= 0) {
			return span;
		}
		if (StringUtil.isEmpty(imgInfo))
			return null;
		try {
			int idx = imgInfo.indexOf(CLOSE_TAG);
			if (idx < 0)
				return null;
			// Same parsing as for books: "{$图片3$}" gives index 3 and picList.get(2).
			String idStr = imgInfo.substring(PIC_PREFIX.length(), idx);
			int index = Integer.parseInt(idStr);
			ImgInsertInfo info = resultInfo.picList.get(index - 1);
			if (info != null)
				return new EditorImageSpan(info);
		} catch (Exception e) {
		}
		return span;
	}

	/**
	 * 按开始标签时记录的样式给span标签之间的文字设置样式
	 * @param builder
	 */
	private static void applySpanStyle(SpannableStringBuilder builder) {
		// SpanStyle is both the marker and the record of the styles, so the values parsed at the
		// opening tag arrive here unchanged.
		Object obj = findLastSpan(builder, SpanStyle.class);
		if (obj == null)
			return;
		int where = builder.getSpanStart(obj);
		int len = builder.length();
		if (where < 0 || len <= where)
			return;
		builder.removeSpan(obj);
		SpanStyle ss = (SpanStyle) obj;
		// Each flag adds its own span over [where, len), so bold and italic can both apply to the
		// same text.
		if (ss.bold) {
			builder.setSpan(new StyleSpan(Typeface.BOLD), where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (ss.italic) {
			builder.setSpan(new StyleSpan(Typeface.ITALIC), where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (ss.hasColor) {
			builder.setSpan(new ForegroundColorSpan(ss.color), where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (ss.hasSize) {
			builder.setSpan(new AbsoluteSizeSpan(ss.size), where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	private static void appendNewline(SpannableStringBuilder builder) {
		builder.append("\n");
	}

	/**
	 * Makes the text end in exactly two newlines and adds nothing to an empty builder. For
	 * example, "ab" becomes "ab\n\n", "ab\n" becomes "ab\n\n", and "ab\n\n" stays as it is.
	 */
	private static void appendParagraphBreak(SpannableStringBuilder builder) {
		int strLen = builder.length();
		if (strLen >= 1 && builder.charAt(strLen - 1) == '\n') {
			if (strLen >= 2 && builder.charAt(strLen - 2) == '\n')
				return;
			builder.append("\n");
			return;
		}
		if (strLen != 0)
			builder.append("\n\n");
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		handleStartTag(localName, attributes);
	}

	/**
	 * Mode 3 only sets the emotion flag. A br opening adds nothing, because its line break is
	 * added once, at the closing event.
	 */
	private void handleStartTag(String tag, Attributes attributes) {
		if (3 == mode) {
			if (tag.equalsIgnoreCase(EMOT_TAG)) {
				inEmotTag = true;
			}
			// 在此模式下不处理其他的标签了
		} else {
			if (tag.equalsIgnoreCase("br")) {
				// 换行在结束标签时处理
			} else if (tag.equalsIgnoreCase("p")) {
				appendParagraphBreak(builder);
			} else if (tag.equalsIgnoreCase("div")) {
				appendParagraphBreak(builder);
			} else if (tag.equalsIgnoreCase("span")) {
				applyStyleAttribute(builder, attributes);
			} else if (tag.equalsIgnoreCase(EMOT_TAG)) {
				insertSpanMarker(builder, new EmotTag());
			} else if (tag.equalsIgnoreCase(BOOK_TAG)) {
				insertSpanMarker(builder, new BookTag());
			} else if (tag.equalsIgnoreCase(IMG_TAG)) {
				insertSpanMarker(builder, new ImageTag());
			}
		}
	}

	private static void insertSpanMarker(SpannableStringBuilder builder, Object obj) {
		// 直接在当前位置插入一个标记，在结束标签时再取出起始位置，以此处理嵌套
		int where = builder.length();
		// A zero-length SPAN_MARK_MARK span stays at this offset as text is appended after it, so
		// getSpanStart later returns where the tag opened.
		builder.setSpan(obj, where, where, Spanned.SPAN_MARK_MARK);
	}

	/**
	 * 如果是span标签，则line格式应该为：
	<span style="font-size: 16px; color: rgb(0, 0, 255);">
	<span style="font-weight:bold;color:#f6c300">
	 * @param builder
	 * @param attributes
	 */
	private static void applyStyleAttribute(SpannableStringBuilder builder, Attributes attributes) {
		String styleAttr = attributes.getValue("style");
		if (StringUtil.isEmpty(styleAttr)) {
			// A span with no style still gets an empty marker, so its closing tag pops this marker
			// and not an outer one.
			builder.setSpan(new SpanStyle(), builder.length(), builder.length(), Spanned.SPAN_MARK_MARK);
			return;
		}
		String[] attrs = styleAttr.split(";");
		SpanStyle ss = new SpanStyle();
		for (String attr : attrs) {
			// Entries that do not split into exactly one name and one value, such as the empty
			// piece after a trailing ';', are skipped.
			String[] aa = attr.split(":");
			if (aa.length != 2)
				continue;
			String aName = aa[0].trim();
			String aValue = aa[1].trim();
			if (FONT_WEIGHT_ATTR.equalsIgnoreCase(aName)) {
				if (BOLD_VALUE.equalsIgnoreCase(aValue)) {
					ss.bold = true;
				}
			} else if (FONT_STYLE_ATTR.equalsIgnoreCase(aName)) {
				if (ITALIC_VALUE.equalsIgnoreCase(aValue)) {
					ss.italic = true;
				}
			} else if (FONT_SIZE_ATTR.equalsIgnoreCase(aName)) {
				// 目前只考虑px结尾的
				if (aValue.endsWith("px")) {
					try {
						ss.size = Integer.parseInt(aValue.substring(0, aValue.length() - 2));
						ss.hasSize = true;
					} catch (Exception e) {
					}
				}
			} else if (COLOR_ATTR.equalsIgnoreCase(aName)) {
				// 目前只考虑#开头的
				if (aValue.startsWith("#")) {
					try {
						ss.color = Color.parseColor(aValue);
						ss.hasColor = true;
					} catch (Exception e) {
					}
				}
			}
		}
		// 直接在当前位置插入一个style，在结束标签时再取出起始位置，以此处理嵌套style
		int where = builder.length();
		builder.setSpan(ss, where, where, Spanned.SPAN_MARK_MARK);
	}

	@Override
	public void setDocumentLocator(Locator locator) {

	}

	@Override
	public void processingInstruction(String target, String data) throws SAXException {

	}

	@Override
	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {

	}

	@Override
	public void skippedEntity(String name) throws SAXException {

	}

	/**
	 * Zero-length marker that holds the styles parsed from one span tag. hasColor and hasSize are
	 * needed because 0 is a valid color and a valid size, so the value alone cannot show whether
	 * it was set.
	 */
	public static class SpanStyle {

		public boolean bold;

		public boolean italic;

		public boolean hasColor;

		public int color;

		public boolean hasSize;

		public int size;
	}

}
