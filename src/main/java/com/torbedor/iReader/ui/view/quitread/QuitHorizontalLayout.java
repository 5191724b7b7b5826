/*
 * Fills a four-column row with Horizontal4ItemLayout cells and gives every book name the same
 * height. setBooks binds up to four books and hides unused cells. For each bound cell it posts a
 * task that reads that name's line count. The tasks raise a shared maximum, and applyBookNameLines
 * pushes that maximum, capped at two, to every cell.
 */
package com.torbedor.iReader.ui.view.quitread;

import android.content.Context;
import android.view.View;

import com.torbedor.iReader.read.ui.bean.RecommendBookInfo;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向展示的书籍推荐
 * 4个书籍封面
 * 1-2行书名
 * 1行评分
 */
public class QuitHorizontalLayout extends HorizontalLayout {

    /**
     * 书名行数
     * 用于标记书名高度
     */
    private int appliedBookNameLines = 0;
    /**
     * Largest name line count seen in the current batch, starting at 1; appliedBookNameLines holds
     * the last count pushed, and its 0 forces the first push.
     */
    private int measuredBookNameLines = 1;

    // 书籍信息
    private List<RecommendBookInfo> bookInfoList = new ArrayList<>();

    public QuitHorizontalLayout(Context context) {
        super(context);
        initLayout();
    }

    private void applyBookNameLines() {
        // Example: counts 1, 2, 1 give a target of 2, so every cell is set to two lines; if all
        // counts are 1, the target 1 still differs from 0 and is applied.
        int targetBookNameLines = Math.min(2, measuredBookNameLines);
        // Later tasks that find no new maximum stop here, so cells are not reset again.
        if (appliedBookNameLines == targetBookNameLines) {
            return;
        }
        appliedBookNameLines = targetBookNameLines;
        int itemCount = getColumnNumber();
        // Every column is updated, hidden ones included; each child must be a
        // Horizontal4ItemLayout from createItemView for the cast to hold.
        for (int i = 0; i < itemCount; i++) {
            Horizontal4ItemLayout item = (Horizontal4ItemLayout) getChildAt(i);
            item.setBookNameLineCount(appliedBookNameLines);
        }
    }

    private void initLayout() {
        int dpBottom = Util.dipToPixel2(6);
        int dpTop = Util.dipToPixel2(8);
        int dpSpace = Util.dipToPixel2(12);
        int dpPadding = Util.dipToPixel2(20);
        setFixOffsetToPadding(true);
        setPadding(dpPadding, dpTop, dpPadding, dpBottom);
        setColumnNumber(4);
        setSpacing(dpSpace);
    }

    @Override
    View createItemView(Context context, int position) {
        return new Horizontal4ItemLayout(context);
    }

    public void setBooks(ArrayList<RecommendBookInfo> bookInfos) {
        // Resetting per batch keeps an earlier two-line batch from forcing two lines onto new
        // titles.
        measuredBookNameLines = 1;
        appliedBookNameLines = 0;
        bookInfoList = new ArrayList<>();
        int itemCount = getColumnNumber();
        for (int i = 0; i < itemCount; i++) {
            final Horizontal4ItemLayout item = (Horizontal4ItemLayout) getChildAt(i);
            if (i < bookInfos.size()) {
                RecommendBookInfo book = bookInfos.get(i);
                item.setBookInfo(book);
                // Books are appended here; each batch starts with a new list.
                bookInfoList.add(book);

                // Posting defers the read until after this binding pass, so the count comes from
                // the new title's text.
                item.bookNameView.post(new Runnable() {
                    @Override
                    public void run() {
                        measuredBookNameLines = Math.max(measuredBookNameLines, item.getBookNameLineCount());
                        applyBookNameLines();
                    }
                });

                item.setVisibility(VISIBLE);
            } else {
                // INVISIBLE keeps the empty cell's column slot, so the remaining cells stay in
                // place.
                item.setVisibility(INVISIBLE);
            }
        }
    }

    public List<RecommendBookInfo> getRecommendBookInfoList() {
        return bookInfoList;
    }
}
