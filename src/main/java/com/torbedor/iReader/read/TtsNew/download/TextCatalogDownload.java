package com.torbedor.iReader.read.TtsNew.download;

import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.read.Book.BookContext;

import java.util.List;

/**
 * The catalog of an online text book (type 10): its chapter count goes to the shelf row.
 */
public class TextCatalogDownload extends CatalogDownload {

    public TextCatalogDownload(BookContext bookContext) {
        super(bookContext);
    }

    @Override
    protected boolean handleChapters(List<ChapterItem> bookChaps) {
        book.getBookItem().mChapterCount = bookChaps.size();
        return !bookChaps.isEmpty();
    }
}
