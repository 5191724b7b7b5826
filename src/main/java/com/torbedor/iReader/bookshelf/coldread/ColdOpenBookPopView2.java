/*
 * Shows a rounded card of recently read or listened books, each slot with a cover, a title and an
 * optional play icon, and lets the user reopen one. setBooksData numbers each ReadHistoryModel by
 * its list index, fires an exposure event for it and binds it to a slot. Cover and title clicks in
 * that slot call the presenter's readContinue and send a click event carrying that index. The top
 * label turns the first model's updateTime into a today, yesterday, day-before or earlier wording.
 * The close button hides the card and records the dismissal in ColdReadFlags.
 */
package com.torbedor.iReader.bookshelf.coldread;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.iReader.adThird.AdThirdStats;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.BookLibraryPresenter;
import com.torbedor.iReader.ui.view.widget.RoundImageView;

import java.util.List;

import org.json.JSONObject;

public class ColdOpenBookPopView2 extends ConstraintLayout {

    /**
     * These arrays are filled in initViews so the four named views can be reached by index;
     * setBooksData relies on this order to place the i-th book in the i-th slot.
     */
    private RoundImageView[] bookCovers = new RoundImageView[4];
    private ImageView[]      playIcons  = new ImageView[4];
    private TextView[]       bookNames  = new TextView[4];

    private RoundImageView firstBookImg;
    private TextView       firstBookName;
    private ImageView      firstPlay;

    private RoundImageView secondBookImg;
    private TextView       secondBookName;
    private ImageView      secondPlay;

    private RoundImageView thirdBookImg;
    private TextView       thirdBookName;
    private ImageView      thirdPlay;

    private RoundImageView fourthBookImg;
    private TextView       fourthBookName;
    private ImageView      fourthPlay;

    private TextView  readTime;
    private ImageView closeButton;

    /**
     * Must be set through setPresenter before any book is tapped, because the click handlers call
     * it without a null check.
     */
    private BookLibraryPresenter presenter;

    public ColdOpenBookPopView2(@NonNull Context context) {
        super(context);
        // Each constructor inflates and wires the layout, so the view works whether built in code
        // or from XML.
        initViews();
    }

    public ColdOpenBookPopView2(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ColdOpenBookPopView2(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void setPresenter(BookLibraryPresenter presenter) {
        this.presenter = presenter;
    }

    private void initViews() {
        inflate(getContext(), R.layout.cold_open_continue_read,this);
        setBackground(getResources().getDrawable(R.drawable.shape_bg_faa6a6a6_corner_16));
        setPadding(Util.dipToPixel2(20),0,Util.dipToPixel2(20),Util.dipToPixel2(14));

        firstBookImg = findViewById(R.id.iv_first_book_img);
        secondBookImg = findViewById(R.id.iv_second_book_img);
        thirdBookImg = findViewById(R.id.iv_third_book_img);
        fourthBookImg = findViewById(R.id.iv_forth_book_img);

        firstBookName = findViewById(R.id.tv_first_book_name);
        secondBookName = findViewById(R.id.tv_second_book_name);
        thirdBookName = findViewById(R.id.tv_third_book_name);
        fourthBookName = findViewById(R.id.tv_forth_book_name);

        firstPlay = findViewById(R.id.iv_first_play);
        secondPlay = findViewById(R.id.iv_second_play);
        thirdPlay = findViewById(R.id.iv_third_play);
        fourthPlay = findViewById(R.id.iv_forth_play);

        readTime = findViewById(R.id.tv_read_time);
        closeButton = findViewById(com.alimm.tanx.ui.R.id.iv_close);
        closeButton.setOnClickListener(v -> {
            setVisibility(GONE);
            // Hiding the card is local to this view; the static closedByUser flag is what lets
            // other code know the user dismissed it.
            ColdReadFlags.closedByUser = true;
            trackCloseClick();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // A listener on the card itself makes it clickable, so taps on empty areas are taken by
        // the card and counted instead of reaching views underneath.
        setOnClickListener(v -> SensorsDataAutoTrackHelper.trackViewOnClick(v));

        bookCovers[0] = firstBookImg;
        bookCovers[1] = secondBookImg;
        bookCovers[2] = thirdBookImg;
        bookCovers[3] = fourthBookImg;

        playIcons[0] = firstPlay;
        playIcons[1] = secondPlay;
        playIcons[2] = thirdPlay;
        playIcons[3] = fourthPlay;

        bookNames[0] = firstBookName;
        bookNames[1] = secondBookName;
        bookNames[2] = thirdBookName;
        bookNames[3] = fourthBookName;
    }

    /**
     * 计算最后阅读时间的展示文案
     */
    private String getLastReadText(ReadHistoryModel readHistoryModel) {
        boolean isTing = readHistoryModel.isTingOrAlbum();
        long time = readHistoryModel.updateTime;
        long todayStartTime = DATE.getTodayStartTime();
        // 86,400,000 ms per day; doubled it is 172,800,000, still within int range, and it is
        // widened to long when subtracted from todayStartTime.
        int dayInMs = 60 * 60 * 24 * 1000;
        // Comparisons are strict: with today starting at T, a time of T minus one hour is
        // yesterday, T minus 30 hours is the day before, and a time exactly equal to T falls into
        // the yesterday bucket.
        if(time > todayStartTime) {
            return isTing ? "今天听过" : "今天读过";
        } else if(time > todayStartTime - dayInMs) {
            return isTing ? "昨天听过" : "昨天读过";
        } else if(time > todayStartTime - dayInMs * 2) {
            return isTing ? "前天听过" : "前天读过";
        } else {
            // Anything older than two days, including a zero time, gets the generic last-time
            // wording.
            return isTing ? "上次听过" : "上次读过";
        }
    }

    private void trackReadContinueClick(ReadHistoryModel readHistoryModel,String button) {
        try {
            JSONObject trackObject = new JSONObject();
            trackObject.put("page", "书城");
            trackObject.put("position","继续阅读");
            trackObject.put("item_type","button");
            trackObject.put("content","阅读进度信息展示");
            trackObject.put("button", button);
            trackObject.put("window_type","多本书");
            trackObject.put("item_id",readHistoryModel.bookId);
            // mDbPosition is set from the list index in setBooksData, so the first book reports 1,
            // matching its get_Item event.
            trackObject.put("content_number",readHistoryModel.mDbPosition + 1);
            AdThirdStats.trackEvent("click_Item", trackObject);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    private void trackCloseClick(){
        try {
            JSONObject trackObject = new JSONObject();
            trackObject.put("page", "书城");
            trackObject.put("position","继续阅读");
            trackObject.put("item_type","button");
            trackObject.put("content","阅读进度信息展示");
            trackObject.put("button","关闭");
            trackObject.put("window_type","多本书");
            AdThirdStats.trackEvent("click_Item", trackObject);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Sends one exposure event per displayed book, with contentNumber counted from 1.
     */
    private void trackGetItem(int bookId, int contentNumber) {
        try {
            JSONObject trackObject = new JSONObject();
            trackObject.put("page", "书城");
            trackObject.put("position", "继续阅读");
            trackObject.put("content", "阅读进度信息展示");
            trackObject.put("item_id", bookId);
            trackObject.put("item_type", "button");
            trackObject.put("window_type", "多本书");
            trackObject.put("content_number", contentNumber);//第几个内容，从1开始
            AdThirdStats.trackEvent("get_Item", trackObject);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    private void bindBookItem(int index, ReadHistoryModel readHistoryModel) {
        bookNames[index].setText(readHistoryModel.bookName);
        bookCovers[index].setCorners(Util.dipToPixel2(6));
        // Cover and title share the same action, so a tap on either opens the book through the
        // presenter and logs the same click.
        bookCovers[index].setOnClickListener(v -> {
            presenter.readContinue(readHistoryModel);
            trackReadContinueClick(readHistoryModel,"继续阅读");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        bookNames[index].setOnClickListener(v -> {
            presenter.readContinue((readHistoryModel));
            trackReadContinueClick(readHistoryModel,"继续阅读");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        PluginRely.loadImage(
                bookCovers[index],
                readHistoryModel.getBookCover(),
                0, 0,
                R.drawable.book_cover_default,
                PluginRely.getDrawable(R.drawable.book_cover_default),
                null);
        // 如果是听书，需要展示一个 play icon
        if (readHistoryModel.isTingOrAlbum()) {
            // The icon is switched on for audio books and hidden for all others.
            playIcons[index].setVisibility(VISIBLE);
        } else {
            // Hiding is needed because slots are reused; without it, a slot that once showed an
            // audio book would keep its play icon.
            playIcons[index].setVisibility(GONE);
        }
    }

    public void setBooksData(List<ReadHistoryModel> models) {
        // A null or empty list leaves the card and its parent untouched, so they keep whatever
        // visibility they had.
        if(models != null && models.size() > 0) {
            setVisibility(View.VISIBLE);
            ((ViewGroup) getParent()).setVisibility(View.VISIBLE);
            // Slots are indexed by list position, so the list may hold at most four models; with
            // fewer, the remaining slots keep whatever they showed before.
            for (int i = 0; i < models.size(); i++) {
                ReadHistoryModel readHistoryModel = models.get(i);
                readHistoryModel.mDbPosition = i;
                trackGetItem(readHistoryModel.getBookIdInt(),i + 1);
                bindBookItem(i, readHistoryModel);
            }
            readTime.setVisibility(VISIBLE);
            // The label reflects only the first model; for example, a non-audio first book updated
            // at 10:00 today gives 今天读过 whatever the other books' times are.
            readTime.setText(getLastReadText(models.get(0)));
        }
    }
}
