/*
 * A vertical list of exactly three fixed-height book rows. init builds the rows in top, middle,
 * bottom order. Each row reports clicks and exposures to this layout, which passes them on to its
 * own listeners if set. bindBooks binds three consecutive books from data.startIndex, so bookList
 * must hold at least startIndex + 3 entries, or List.get throws IndexOutOfBoundsException.
 */
package com.torbedor.iReader.ui.view.quitread;

import android.content.Context;
import android.widget.LinearLayout;

import com.torbedor.iReader.read.task.BookGroup;
import com.torbedor.iReader.tools.Util;

import java.util.List;

public class QuitVerticalBookListLayout extends LinearLayout implements
        OnBookClickListener, OnBookExposeListener {

    private QuitVerticalBookItemLayout topItem;
    private QuitVerticalBookItemLayout middleItem;
    private QuitVerticalBookItemLayout bottomItem;

    private OnBookClickListener bookClickListener;
    private OnBookExposeListener bookExposeListener;

    public QuitVerticalBookListLayout(Context context) {
        super(context);
        init(context);
    }

   private QuitVerticalBookItemLayout createItem(Context context) {
        // Each row is 104dp tall with 20dp side margins and is added in call order, so the order
        // of createItem calls sets the on-screen order.
        int dpMargin20 = Util.dipToPixel(getResources(), 20);
        int dpHeight104 = Util.dipToPixel(getResources(), 104);

        QuitVerticalBookItemLayout item = new QuitVerticalBookItemLayout(context);
       // Events go through this layout, which reads its listener fields at event time, so outer
       // listeners can be set or replaced any time after construction.
       item.setOnBookClickListener(this);
       item.setOnBookExposeListener(this);
        LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, dpHeight104);
        p.rightMargin = dpMargin20;
        p.leftMargin = dpMargin20;
        addView(item, p);
        return item;
    }

    @Override
    public void onBookClick(BookGroup.BookItem2 book) {
        if (bookClickListener != null) {
            bookClickListener.onBookClick(book);
        }
    }

    @Override
    public void onBookExpose(BookGroup.BookItem2 book) {
        if (bookExposeListener != null) {
            bookExposeListener.onBookExpose(book);
        }
    }

    public void bindBooks(BookGroup data) {
        // Example: startIndex 3 binds entries 3, 4 and 5 to the top, middle and bottom rows.
        int index = data.startIndex;
        List<BookGroup.BookItem2> books = data.bookList;
        topItem.bindBook(books.get(index));
        middleItem.bindBook(books.get(index+1));
        bottomItem.bindBook(books.get(index+2));
    }

    public void init(Context context) {
        // Called once by the constructor; the three rows are created here.
        setOrientation(LinearLayout.VERTICAL);
        topItem = createItem(context);
        middleItem = createItem(context);
        bottomItem = createItem(context);
    }

  public void setOnBookClickListener(OnBookClickListener onBookClickListener){
    bookClickListener=onBookClickListener;
  }

  public void setOnBookExposeListener(OnBookExposeListener onBookExposeListener){
    bookExposeListener=onBookExposeListener;
  }
}
