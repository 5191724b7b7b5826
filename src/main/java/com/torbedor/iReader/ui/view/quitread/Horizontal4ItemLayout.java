/*
 * One cell of a four-column recommendation row, built in code: a cover with a coin tag laid over
 * it, a book name of up to two lines, and a one-line rating. setBookInfo binds a book but leaves
 * the name INVISIBLE. The owning row then reads the name's line count with getBookNameLineCount
 * and passes a shared count to setBookNameLineCount, which fixes the name height and shows it, so
 * all cells in a row line up. Those three calls must come in that order for each new book.
 */
package com.torbedor.iReader.ui.view.quitread;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.dj.api.component.ui.ConstraintColor;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.task.CoinTagLayout;
import com.torbedor.iReader.read.ui.bean.RecommendBookInfo;
import com.torbedor.iReader.tools.Util;

public class Horizontal4ItemLayout extends LinearLayout {

    private RatioCoverView coverView;
    private CoinTagLayout coinTagView;
    public FixLastLineSpaceTextView bookNameView;
    private TextView ratingView;

    public Horizontal4ItemLayout(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // Sizes are given in dp and converted to pixels once, here.
        int dpMargin2 = Util.dipToPixel(context, 2);
        int dpRadius6 = Util.dipToPixel(context, 6);
        int dpMargin8 = Util.dipToPixel(context, 8);
        int dp15 = Util.dipToPixel2(15);
        int dpHeight95 = Util.dipToPixel2(95);

        setOrientation(VERTICAL);
        // The FrameLayout stacks children, so the coin tag added after the cover draws on top of
        // it.
        FrameLayout coverLayout = new FrameLayout(context);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        coverLayout.setLayoutParams(p);
        addView(coverLayout);

        RatioCoverView coverView = new RatioCoverView(context);
        coverView.setId(R.id.iv_quit_book_cover);
        coverView.setRoundRadius(dpRadius6);
        coverView.setBgDrawable(APP.getResources().getDrawable(R.drawable.ic_read_end_default_cover));
        // The cover fills the frame's width at a fixed 95dp height.
        coverLayout.addView(coverView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dpHeight95));
        this.coverView = coverView;
        
        CoinTagLayout coinTagView = new CoinTagLayout(context);
        coinTagView.setTagSize(Util.dipToPixel2(54), Util.dipToPixel2(21), dpRadius6);
        coinTagView.setIconAndTextSize(dp15,13);
        coverLayout.addView(coinTagView);
        this.coinTagView = coinTagView;

        // book name text
        FixLastLineSpaceTextView bookNameView = new FixLastLineSpaceTextView(context);
        bookNameView.setId(R.id.id_quit_book_name);
        // Two lines with an end ellipsis is the most the name can take; the row later narrows this
        // to a shared count.
        bookNameView.setMaxLines(2);
        bookNameView.setEllipsize(TextUtils.TruncateAt.END);
        // Dropping font padding and using a 1.2 line-spacing multiplier makes the name's height
        // depend only on its line count.
        bookNameView.setIncludeFontPadding(false);
        // The name is sized in dip, so it ignores the user's font scale, while the rating uses sp
        // and follows it.
        bookNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        bookNameView.setLineSpacing(0f, 1.2f);
        bookNameView.setTextColor(ConstraintColor.Companion.getText().getStrong());
        LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        p1.topMargin = dpMargin8;
        addView(bookNameView, p1);
        this.bookNameView = bookNameView;

        // rating
        TextView ratingView = new TextView(context);
        ratingView.setMaxLines(1);
        ratingView.setEllipsize(TextUtils.TruncateAt.END);
        ratingView.setTextColor(ConstraintColor.Companion.getAccent().getColor());
        ratingView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        p2.topMargin = dpMargin2;
        addView(ratingView, p2);
        this.ratingView = ratingView;
    }

    public void setBookInfo(RecommendBookInfo book) {
        Util.setCover(coverView, book.getPicUrl());
         // setLines from an earlier binding pinned both min and max lines, so they are reset here
         // to let the new title measure at its natural one or two lines.
         bookNameView.setMinLines(1);
         bookNameView.setMaxLines(2);
        bookNameView.setText(book.getBookName());
        // INVISIBLE keeps the name laid out, so its line count can be read, but hides it until the
        // row settles on a shared height.
        bookNameView.setVisibility(View.INVISIBLE);

        // A rating of zero or less hides the rating line with GONE; otherwise the value is shown
        // with "分" appended, e.g. 8.5 becomes "8.5分".
        ratingView.setVisibility(book.getBookRating() > 0 ? View.VISIBLE : View.GONE);
        ratingView.setText(book.getBookRating() + "分");
        // The coin tag appears only for a positive coin count.
        if(book.getCoinNum()>0){
            coinTagView.setVisibility(VISIBLE);
            coinTagView.setCoinCount(book.getCoinNum());
        }else{
            coinTagView.setVisibility(INVISIBLE);
        }
    }

    public int getBookNameLineCount() {
        // onPreDraw is run before reading getLineCount, which is based on the name's text layout.
        bookNameView.onPreDraw();
        return  bookNameView.getLineCount();
    }

    public void setBookNameLineCount(int lineCount) {
        // setLines fixes both min and max, so a one-line name in a two-line row still takes two
        // lines' height.
        bookNameView.setLines(lineCount);
        bookNameView.setVisibility(View.VISIBLE);
    }
}
