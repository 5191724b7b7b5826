package com.torbedor.iReader.read.TtsNew.download;

import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.read.Book.BookContext;

import java.util.List;

/**
 * The catalog of an serialized EPUB (type 24): its chapter count goes to the shelf row.
 */
public class NetCatalogDownload extends CatalogDownload {

    public NetCatalogDownload(BookContext bookContext) {
        super(bookContext);
    }

    @Override
    protected boolean handleChapters(List<ChapterItem> bookChaps) {
        book.getBookItem().mChapterCount = bookChaps.size();
        return !bookChaps.isEmpty();
    }
}
