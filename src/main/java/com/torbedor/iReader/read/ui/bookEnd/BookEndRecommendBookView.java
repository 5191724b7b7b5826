/*
 * A frame view for the end of a book that asks a BookEndLoader for the book's end data and then
 * shows either a list of recommended books or an empty or error panel. Construction builds both
 * panels, applies the night-mode colours and starts the first load. The loader reports back
 * through a listener that holds this view weakly, and results are posted to the UI thread, where
 * showData, showError or showNoData swap the two panels and tell the EmptyListener when nothing
 * can be shown. An exposure event for each added book is queued and is only sent when
 * onRequestStarted is called, while clicks are tracked at once and open the book's url.
 */
package com.torbedor.iReader.read.ui.bookEnd;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.dj.api.component.ui.EmptyUI;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.api.ApiMgr;
import com.torbedor.iReader.Entrance.BookReaderEntrance;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.task.ReadGoldTask;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.ReadPageScrollView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

/**
 * 这里展示的是书籍的完结状态和推荐书籍的列表数据
 */
public class BookEndRecommendBookView extends FrameLayout {

    // region 成员变量
    private static final String TAG = "BookEndRecommendBookView";
    public static final int COLOR_MASK = 0xBF333333;

    /**
     * Passed to the loader on every load, and written as item_id in the events built by
     * trackBookItem.
     */
    private String bookId;
    /**
     * The loader gets a WeakDataListener rather than this view, so a pending load does not keep
     * the view reachable.
     */
    private BookEndLoader bookEndLoader;
    private LinearLayout contentLayout;
    private FrameLayout emptyContainer;
    private EmptyUI emptyUI;
    private ReadPageScrollView scrollView;
    private LinearLayout bookListLayout;
    private TextView statusText;
    private TextView titleText;
    private TextView subtitleText;
    /**
     * Set only by onRequestStarted and onRequestFinished, which callers outside this class invoke;
     * loadData does not change it.
     */
    private boolean requesting;
    /**
     * 推荐的书籍页面列表
     */
    private List<VerticalBookLayout> bookLayouts = new ArrayList<>();
    /**
     * True after showError or showNoData, and false after showData.
     */
    private boolean noData = false;
    /**
     * Exposure events built in addBookView wait here until flushPendingTracks sends and removes
     * them.
     */
    private final List<JSONObject> pendingTrackObjects = new ArrayList<>();
    /**
     * May be null. When set, it is notified each time the error panel or the no-data panel
     * appears.
     */
    private EmptyListener emptyListener;
    public static final int COLOR_SHADOW = 0x80333333;
    public static final int COLOR_TEXT_DARK = 0xFF333333;
    public static final int COLOR_TEXT_DARK_ALT = 0xFF333333;
    public static final int COLOR_ACCENT = 0xFF222222;
    public static final int COLOR_LINE = 0xBF222222;
    // endregion


    public BookEndRecommendBookView(Context context, String bookId, EmptyListener emptyListener) {
        super(context);
        this.bookId = bookId;
        this.bookEndLoader = new BookEndLoader(new WeakDataListener(this));
        this.emptyListener = emptyListener;
        // init must run after bookId and bookEndLoader are assigned, because it ends with
        // loadData, which passes bookId to the loader.
        init();
    }

    /**
     * Builds the content column: a status line with a drawable on each side, a title row, and a
     * scroll view holding bookListLayout, which is where addBookView puts the books. setColorModel
     * uses the text views stored here, so this must run before it.
     */
    private void initContentViews() {
        int margin = Util.dipToPixel2(16.0F);

        LinearLayout contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setLayoutParams(
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(contentLayout);
        this.contentLayout = contentLayout;

        // region 标题文字、图片部分
        TextView statusText = new TextView(getContext());
        statusText.setTextColor(COLOR_TEXT_DARK);
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        statusText.getPaint().setFakeBoldText(true);
        statusText.setIncludeFontPadding(false);
        statusText.setCompoundDrawablePadding(margin);

        statusText.setCompoundDrawablesWithIntrinsicBounds(
                PluginRely.getDrawable(R.drawable.ic_bookstatus_left), null,
                PluginRely.getDrawable(R.drawable.ic_bookstatus_right), null);

        LinearLayout.LayoutParams statusLp =
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        statusLp.gravity = Gravity.CENTER_HORIZONTAL;
        statusText.setLayoutParams(statusLp);
        // INVISIBLE keeps the line's space in the layout, and showData makes it visible only when
        // the data carries bookInfo.
        statusText.setVisibility(INVISIBLE);
        contentLayout.addView(statusText);
        this.statusText = statusText;
        // endregion

        LinearLayout titleLayout = new LinearLayout(getContext());
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Bottom gravity lines up the 17dip title and the smaller 13dip subtitle along their lower
        // edges.
        titleLayout.setGravity(Gravity.BOTTOM);
        titleLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        contentLayout.addView(titleLayout);

        // region 标题文字逻辑
        TextView titleText = new TextView(getContext());
        titleText.setTextColor(COLOR_TEXT_DARK);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        titleText.setMaxLines(1);
        titleText.setIncludeFontPadding(false);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.getPaint().setFakeBoldText(true);

        LinearLayout.LayoutParams titleParams =
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleText.setLayoutParams(titleParams);
        titleLayout.addView(titleText);
        this.titleText = titleText;

        TextView subtitleText = new TextView(getContext());
        subtitleText.setTextColor(0xFF999999);
        subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        subtitleText.setMaxLines(1);
        subtitleText.setIncludeFontPadding(false);
        subtitleText.setEllipsize(TextUtils.TruncateAt.END);
        // The subtitle shares the same wrap-content params object as the title.
        titleLayout.addView(subtitleText, titleParams);
        this.subtitleText = subtitleText;
        // endregion

        ReadPageScrollView scrollView = new ReadPageScrollView(getContext());
        scrollView.setVerticalScrollBarEnabled(false);
        LinearLayout.LayoutParams scrollLp =
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        scrollLp.topMargin = Util.dipToPixel2(10);
        scrollView.setLayoutParams(scrollLp);
        contentLayout.addView(scrollView);
        this.scrollView = scrollView;

        // region scrollView中加入书籍列表布局
        LinearLayout bookListLayout = new LinearLayout(getContext());
        bookListLayout.setOrientation(LinearLayout.VERTICAL);
        bookListLayout.setLayoutParams(
                new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // bookListLayout is the only child of the scroll view, and every book view is added to it.
        this.scrollView.addView(bookListLayout);
        this.bookListLayout = bookListLayout;
        // endregion
    }

    /**
     * A null book or parent is skipped with no view and no event. position is the book's index in
     * the section list, and it goes both to the view and to the exposure event.
     */
    private void addBookView(ReadEndListData.SectionBook book, ViewGroup parent, int position) {
        if (book == null || parent == null) {
            return;
        }

        VerticalBookLayout bookLayout = new VerticalBookLayout(getContext());
        bookLayout.setPosition(position);
        bookLayout.bindBook(book);
        bookLayout.setOnBookClickListener(bookClickListener);

        ViewGroup.LayoutParams wrapLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        bookLayout.setLayoutParams(wrapLp);
        parent.addView(bookLayout);
        // Kept in bookLayouts so that setColorModel can recolour every book view later.
        bookLayouts.add(bookLayout);
        // The exposure event is only queued here. It is sent on the next onRequestStarted.
        trackBookItem(true, book, position);
    }

    /**
     * Any exception from building or sending the event is swallowed. reward_type1 is added only
     * when the caller reports a coin reward for the book.
     */
    public static void trackBookClick(String id, boolean oneBookCoin) {
        try {
            JSONObject object = new JSONObject();
            object.put("page", "电子书阅读页");
            object.put("block", "item");
            object.put("position", "书尾内容推荐");
            object.put("item_id", id);
            if (oneBookCoin) {
                object.put("reward_type1", "新书阅读时长任务奖励");
            }
            MineRely.sensorsTrack("click_Item", object);
        } catch (Exception e) {

        }
    }

    /**
     * Whether reward_type1 is added depends on a "pos_bookend" task existing when this runs, not
     * on any single book.
     */
    public static void trackBookGet() {
        try {
            JSONObject object = new JSONObject();
            object.put("page", "电子书阅读页");
            object.put("block", "item");
            object.put("position", "书尾内容推荐");
            ReadGoldTask goldTask = ReadTaskManager.getInstance()
                    .findTaskByPosition("pos_bookend");
            if (null != goldTask) {
                object.put("reward_type1", "新书阅读时长任务奖励");
            }
            MineRely.sensorsTrack("get_Item", object);
        } catch (Exception e) {

        }
    }

    /**
     * When isGet is true the event is queued in pendingTrackObjects; when it is false a click_Item
     * event is sent at once. item_id holds this view's bookId, and position_number identifies
     * which recommended item the event refers to.
     */
    private void trackBookItem(boolean isGet, ReadEndListData.SectionBook book, int position) {
        if (null == book) {
            return;
        }
        try {
            String eventName = isGet ? "get_Item" : "click_Item";
            String recommend = book.recommend;
            // A null or empty recommend label falls back to a fixed default position name.
            String postion = TextUtils.isEmpty(recommend) ? "原样式" : recommend;
            try {
                JSONObject object = new JSONObject();
                object.put("page", "书尾推荐");
                object.put("block", "item");
                object.put("position", postion);
                object.put("position_number", position);
                object.put("content", "书尾推荐");
                object.put("item_id", bookId);
                // coinNum is positive only when showData found a gold task. Otherwise the field is
                // sent as an empty string rather than left out.
                object.put("reward_type1", book.coinNum > 0 ? "新书阅读时长任务奖励" : "");
                if (isGet) {
                    pendingTrackObjects.add(object);
                } else {
                    MineRely.sensorsTrack(eventName, object);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideEmptyView() {
        if (emptyUI != null) {
            emptyUI.hide();
        }
    }

    /**
     * The empty panel is added first and the content column second, so the content draws on top
     * whenever both are visible. The 20dp padding applies to left and right only.
     */
    private void init() {
        int padding = Util.dipToPixel2(20.0F);
        setPadding(padding, 0, padding, 0);
        initEmptyView();
        initContentViews();
        setColorModel(PluginRely.getEnableNight());
        loadData();
    }

    /**
     * If no EmptyUI.Factory is registered, emptyUI stays null, and every later use checks for null
     * first. Tapping the error state calls loadData again.
     */
    private void initEmptyView() {
        FrameLayout emptyFL = new FrameLayout(getContext());
        emptyFL.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        addView(emptyFL);
        emptyContainer = emptyFL;
        EmptyUI.Factory factory = ApiMgr.Companion.get(EmptyUI.Factory.class);
        if (null != factory) {
            emptyUI = factory.create(emptyContainer);
            emptyUI.setNoneTipText("点击加载更多内容～");
            emptyUI.onLoading();
            emptyUI.onErrorClick(new Function1<EmptyUI, Unit>() {
                @Override
                public Unit invoke(EmptyUI emptyUI) {
                    loadData();
                    return null;
                }
            });
        }
    }

    private void log(String text) {
        LOG.I(TAG, text);
    }

    /**
     * Shows the loading state, then asks the loader. The result comes back through
     * WeakDataListener into onLoadSuccess or onLoadError.
     */
    private void loadData() {
        if (null != emptyUI) {
            emptyUI.onLoading();
        }
        bookEndLoader.load(bookId);
    }

    /**
     * 发送书尾的埋点内容
     */
    private void flushPendingTracks() {
        // Each event is sent and then removed through the iterator, so a flush sends an event only
        // once. For example, three added books give three get_Item events on the first
        // onRequestStarted and none on later calls until more books are added.
        if (!Util.isEmpty(pendingTrackObjects)) {
            Iterator<JSONObject> iterator = pendingTrackObjects.iterator();
            while (iterator.hasNext()) {
                MineRely.sensorsTrack("get_Item", iterator.next());
                iterator.remove();
            }
            pendingTrackObjects.clear();
        }
    }

    public boolean isNoData() {
        return noData;
    }

    public boolean isRequesting() {
        return requesting;
    }

    public void showError() {
        if (PluginRely.isDebuggable()) {
            log("onLoadFail");
        }
        noData = true;
        // The content column is hidden and the empty panel shown before emptyUI switches to its
        // error state.
        Util.hideView(contentLayout);
        Util.showViews(emptyContainer);

        if (null != emptyUI) {
            emptyUI.onError();
        }

        if (null != emptyListener) {
            emptyListener.onEmpty();
        }
    }

    public void onLoadError() {
        // The update is posted so that views change on the UI thread, whichever thread the loader
        // calls back on.
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showError();
            }
        });
    }

    public void onLoadSuccess(final ReadEndListData data) {
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showData(data);
            }
        });
    }

    /**
     * Only the first section module is used. If its books cannot be shown, showNoData gets a code:
     * 1 when the first item exists but its section is null or has no books, 2 when the first item
     * is null, 3 when sections are null or empty, and 4 when data is null.
     */
    public void showData(ReadEndListData data) {
        if (PluginRely.isDebuggable()) {
            log("onLoadSuccess");
        }
        noData = false;
        Util.showViews(contentLayout);
        Util.hideView(emptyContainer);
        hideEmptyView();
        if (data != null) {
            if (data.bookInfo != null) {
                String bookStatusStr =
                        data.bookInfo.getCompleteStateStr();
                statusText.setText(bookStatusStr);
                statusText.setVisibility(VISIBLE);
            }
            ArrayList<ReadEndListData.SectionModule> sections = data.sections;
            if (sections != null && sections.size() > 0) {
                ReadEndListData.SectionModule item = data.sections.get(0);
                if (item != null) {
                    ReadEndListData.Section section = item.section;
                    if (section != null) {
                        ArrayList<ReadEndListData.SectionBook> books = section.books;
                        if (books != null && books.size() > 0) {
                            // The gold task is looked up once. If it exists, the subtitle shows
                            // its per-book coin count and every non-null book gets that count in
                            // coinNum.
                            ReadGoldTask goldTask = ReadTaskManager.getInstance()
                                    .findTaskByPosition("pos_bookend");
                            titleText.setText("看过这本书的人还喜欢");
                            if (null != goldTask) {
                                subtitleText.setVisibility(VISIBLE);
                                subtitleText.setText(
                                        String.format("（试读拿%s金币）", (goldTask.getOneBookCoin())));
                            } else {
                                // INVISIBLE rather than GONE keeps the title row's height the same
                                // with or without a reward.
                                subtitleText.setVisibility(INVISIBLE);
                            }
                            ArrayList<ReadEndListData.SectionBook> bookList = section.books;
                            StringBuilder bookIds = new StringBuilder();
                            for (int i = 0; i < bookList.size(); i++) {
                                ReadEndListData.SectionBook book = bookList.get(i);
                                if (null != goldTask && null != book) {
                                    // The ids are joined with commas, so ids 11, 12 and 13 give
                                    // "11,12,13". Null books add no id but still pass through
                                    // addBookView with their index, so the positions keep the
                                    // source indices.
                                    if (!TextUtils.isEmpty(bookIds)) {
                                        bookIds.append(",");
                                    }
                                    bookIds.append(book.id);
                                    book.coinNum = goldTask.getOneBookCoin();
                                }
                                addBookView(book, bookListLayout, i);
                            }
                            // bookIds can be non-empty only when goldTask was non-null, which
                            // makes the getInCrId and getType calls here reachable only with a
                            // task.
                            if (!TextUtils.isEmpty(bookIds)) {
                                ReadTaskManager.getInstance()
                                        .addBookList("pos_bookend",
                                                String.valueOf(goldTask.getInCrId()),
                                                goldTask.getType(),
                                                bookIds.toString());
                            }
                            // Returning here keeps a successful list from falling through to
                            // showNoData.
                            return;
                        }
                    }
                    showNoData(1);
                } else {
                    showNoData(2);
                }
            } else {
                showNoData(3);
            }
        } else {
            showNoData(4);
        }
    }

    /**
     * resionCode only goes into the debug log. Every code leads to the same empty panel and the
     * same listener call.
     */
    public void showNoData(int resionCode) {
        if (PluginRely.isDebuggable()) {
            log("onNoData:" + resionCode);
        }
        noData = true;
        Util.hideView(contentLayout);
        Util.showViews(emptyContainer);

        if (null != emptyUI) {
            emptyUI.onNone();
        }

        if (null != emptyListener) {
            emptyListener.onEmpty();
        }
    }

    public void onNightModeChanged() {
        setColorModel(PluginRely.getEnableNight());
    }

    public void onRequestFinished() {
        requesting = false;
    }

    /**
     * Sends one block-level get_Item event, then the queued per-book exposure events.
     */
    public void onRequestStarted() {
        requesting = true;
        trackBookGet();
        flushPendingTracks();
    }

    /**
     * A click sends two events, the static one with the book's id and the positional one from
     * trackBookItem. The url is opened only while a current activity exists.
     */
    private VerticalBookLayout.OnBookClickListener bookClickListener =
            new VerticalBookLayout.OnBookClickListener() {
                @Override
                public void onBookClick(View view, ReadEndListData.SectionBook book, int position) {
                    if (book != null) {
                        trackBookClick(book.id, book.coinNum > 0);
                        trackBookItem(false, book, position);
                        String url = book.url;
                        if (APP.getCurrActivity() != null) {
                            BookReaderEntrance.openUrl(url, null);
                        }
                    }
                }
            };

    /**
     * In both modes the status and title texts use COLOR_TEXT_DARK; only the subtitle colour
     * changes, to grey in day mode. The mode is then passed on to every book view added so far.
     */
    public void setColorModel(boolean isNight) {
        if (isNight) {
            statusText.setTextColor(COLOR_TEXT_DARK);
            titleText.setTextColor(COLOR_TEXT_DARK);
            subtitleText.setTextColor(COLOR_TEXT_DARK);
        } else {
            statusText.setTextColor(COLOR_TEXT_DARK);
            titleText.setTextColor(COLOR_TEXT_DARK);
            subtitleText.setTextColor(0xFF999999);
        }

        if (!Util.isEmpty(bookLayouts)) {
            for (int i = 0; i < bookLayouts.size(); i++) {
                bookLayouts.get(i).setColorModel(isNight);
            }
        }
    }

    /**
     * As a static nested class it holds no hidden reference to the view. Once the view has been
     * collected, the weak reference returns null and the callbacks are dropped.
     */
    private static class WeakDataListener implements BookEndLoader.DataListener {
        private WeakReference<BookEndRecommendBookView> viewRef;

        private WeakDataListener(BookEndRecommendBookView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void onSuccess(ReadEndListData data) {
            BookEndRecommendBookView view = viewRef.get();
            if (view != null) {
                view.onLoadSuccess(data);
            }
        }

        @Override
        public void onError() {
            BookEndRecommendBookView view = viewRef.get();
            if (view != null) {
                view.onLoadError();
            }
        }
    }

    /**
     * Implemented by the owner of this view, and called after every error or no-data result.
     */
    public interface EmptyListener {
        void onEmpty();
    }
}
