package com.torbedor.iReader.ui.view.widget.editor.bean;

import java.util.List;

/**
 * The books and pictures a rich text's {$书籍N$} and {$图片N$} tags number (from 1).
 */
public class ParserResultInfo {
    public List<BookInsertInfo> bookList;
    public List<ImgInsertInfo> picList;
}
