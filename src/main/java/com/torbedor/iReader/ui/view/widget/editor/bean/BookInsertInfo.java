package com.torbedor.iReader.ui.view.widget.editor.bean;

/**
 * A book put into a comment's text.
 */
public class BookInsertInfo {
    public String bookId;
    public String bookName;
    public String author;
}
