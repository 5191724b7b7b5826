package com.torbedor.iReader.read.Book;

import com.torbedor.iReader.JNI.runtime.Book_Property;

/**
 * A book the reader opens, as the chapter loaders see it (BookContext is the one the reader holds).
 */
public abstract class AbsBook {
    public abstract int getChapterCount();

    public abstract Book_Property getBookProperty();
}
