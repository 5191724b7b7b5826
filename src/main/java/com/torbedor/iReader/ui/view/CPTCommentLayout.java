/*
 * Builds the chapter-end bar of a reading page, 84dp tall, with a comment button and a like button
 * of equal width separated by a fixed spacer. The host sets the book and chapter ids, the page
 * fields used for analytics, the comment count and the like count and state. Clicks become one of
 * the ACTION_ codes and go to the registered listener. The like button flips its own state and
 * updates its count and color itself, so the host only needs to act on the change. Text colors and
 * backgrounds follow the night-mode flag each time refreshTheme runs.
 */
package com.torbedor.iReader.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.bookshelf.ui.BackgroundDrawables;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;

import org.json.JSONObject;

public class CPTCommentLayout extends LinearLayout implements View.OnClickListener {


    /**
     * Receives the chosen action together with the layout, so one listener can serve several bars
     * and read getChapId from the one that was clicked.
     */
    public interface OnChapterCommentClickListener {
        void onActionSelected(CPTCommentLayout ctlChapterComment, int action);
    }

    /**
     * These codes are passed to onActionSelected: a comment click gives view or write depending on
     * hasComments, and a like click gives like or unlike to match the new toggle state.
     */
    public static final int ACTION_VIEW_COMMENTS = 0;
    public static final int ACTION_WRITE_COMMENT = 2;
    public static final int ACTION_LIKE = 3;
    public static final int ACTION_UNLIKE = 4;
    public static final String TAG_CONTENT = "章尾标签";
    public static final String CHAPTER_END_LIKE_ADD_SHELF = "章尾点赞与加入书架";

    /**
     * Computed once when the class loads, so every instance shares the same pixel height.
     */
    public static final int LAYOUT_HEIGHT = Util.dipToPixel2(84);

    private OnChapterCommentClickListener listener;
    private TextView commentText;
    private TextView likeText;
    
    private int chapId;
    private int bookId;

    /**
     * Kept in step with the label by setLikeNum, and changed by one on each like toggle in
     * onClick.
     */
    private int likeNum = 0;
    private boolean liked = false;

    /**
     * Set by setCommentCount, and decides whether a comment click asks to view comments or to
     * write one.
     */
    private boolean hasComments = false;
    private String fromPage;
    private String eventPage;
    private int extra;

    public CPTCommentLayout(@NonNull Context context) {
        super(context);
        initViews();
    }

    /**
     * Field initializers run after super(context) returns and before the constructor body, so
     * these values are already set when initViews reads them, even though they are declared below
     * the constructor.
     */
    int drawablePadding = Util.dipToPixel(getContext(), 5);
    int cornerRadius = Util.dipToPixel(getContext(), 8);
    int spacerWidth = Util.dipToPixel(getContext(), 10);
    int horizontalPadding = Util.dipToPixel(getContext(), 20);

    /**
     * Both buttons have zero width and weight 1, so they split the space left after the 10dp
     * spacer evenly. The 20dp padding on every side leaves each button 44dp tall inside the 84dp
     * height.
     */
    private void initViews() {
        int padding = horizontalPadding;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LAYOUT_HEIGHT);
        setLayoutParams(params);
        setPadding(padding, padding, padding, padding);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        commentText = new TextView(getContext());
        commentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        commentText.setCompoundDrawablePadding(drawablePadding);
        commentText.setIncludeFontPadding(false);
        commentText.setGravity(Gravity.CENTER);
        commentText.setOnClickListener(this);
        commentText.setBackground(BackgroundDrawables.createRoundBackground(cornerRadius, 0x0D333333));
        LinearLayout.LayoutParams commentTextParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        commentTextParams.weight = 1;
        addView(commentText, commentTextParams);

        View space = new View(getContext());
        addView(space, new LinearLayout.LayoutParams(spacerWidth, LayoutParams.WRAP_CONTENT));


        likeText = new TextView(getContext());
        likeText.setMaxLines(1);
        likeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        likeText.setOnClickListener(this);
        likeText.setGravity(Gravity.CENTER);
        likeText.setBackground(BackgroundDrawables.createRoundBackground(cornerRadius, 0x0D333333));
        LinearLayout.LayoutParams likeTextParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        likeTextParams.weight = 1;
        addView(likeText, likeTextParams);
        // Applies the theme colors over the day-style backgrounds just set, and gives likeText its
        // first text color.
        refreshTheme();
    }

    /**
     * Sends a click event carrying the page fields last set by setFromPage and setEventPage. Any
     * exception thrown while building or sending the event is printed and swallowed, so tracking
     * cannot interrupt the click.
     */
    public void trackClickItem(String button, String item_id, String chapters_id) {
        try {
            JSONObject data = new JSONObject();
            data.put("from_page", fromPage);
            data.put("page", eventPage);
            data.put("block", "item");
            data.put("position", "阅读页");
            data.put("content", CHAPTER_END_LIKE_ADD_SHELF);
            data.put("button", button);
            data.put("item_id", item_id);
            data.put("chapters_id", chapters_id);

            MineRely.sensorsTrack("click_Item", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called at creation and whenever the host switches theme. The like color is reapplied last
     * because it depends on both the mode and the liked flag.
     */
    public void refreshTheme() {
        if (PluginRely.getEnableNight()){
            commentText.setTextColor(0xFF8D8D8D);
            commentText.setBackground(BackgroundDrawables.createRoundBackground(cornerRadius, 0xFF1B1B1B));
            likeText.setBackground(BackgroundDrawables.createRoundBackground(cornerRadius, 0xFF1B1B1B));

        }else{
            commentText.setTextColor(0xCC000000);
            commentText.setBackground(BackgroundDrawables.createRoundBackground(cornerRadius, 0x0D333333));
            likeText.setBackground(BackgroundDrawables.createRoundBackground(cornerRadius, 0x0D333333));

        }
        updateLikeTextColor();

    }

    /**
     * Reports an exposure event. Only the tag content adds the button name and the book and
     * chapter ids; any other content sends just the page fields.
     */
    public void trackGetItem(String content) {
        try {
            JSONObject data = new JSONObject();
            data.put("from_page", fromPage);
            data.put("page", eventPage);
            data.put("block", "item");
            data.put("position", "阅读页");
            data.put("content", content);
            if (TAG_CONTENT.equals(content)) {
                data.put("button", "标签");
                data.put("item_id", bookId);
                data.put("chapters_id", chapId);
            }
            MineRely.sensorsTrack("get_Item", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getChapId() {
        return chapId;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {

        // A click that comes too soon after the previous one is dropped, but it is still reported
        // to the click tracker.
        if (Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        if (commentText == v) {
            if (listener != null) {
                // A count of 0 sends ACTION_WRITE_COMMENT, and any positive count sends
                // ACTION_VIEW_COMMENTS.
                listener.onActionSelected(this, hasComments ? ACTION_VIEW_COMMENTS : ACTION_WRITE_COMMENT);
            }
        }
        if (likeText == v) {
            // The flag flips before the listener is called, so the listener sees the new state.
            // For example, starting unliked with likeNum 5, the listener receives ACTION_LIKE and
            // the label then shows 6.
            liked = !liked;
            if(listener!=null){
                listener.onActionSelected(this, liked ? ACTION_LIKE : ACTION_UNLIKE);
            }
            // Unliking at 0 gives -1. setLikeNum shows the bare label for any value of 0 or less.
            likeNum = liked ? likeNum + 1 : likeNum - 1;
            setLikeNum(likeNum);
            trackClickItem("点赞",bookId+"",chapId+"");
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    public void setBookId(int ReadBookId) {
        this.bookId = ReadBookId;
    }

    public void setChapId(int ReadChapId) {
        this.chapId = ReadChapId;
    }



    @SuppressLint("DefaultLocale")
    public void setCommentCount(int count) {
        // The label is capped above 99. A count of 150 shows as 99+, 7 shows as 7 in brackets, and
        // 0 or less shows the first-comment prompt.
        String resultText = count > 0 ? "章评（" + (count > 99 ? "99+" : String.valueOf(count)) + "）" : "抢首评";
        commentText.setText(resultText);
        // A count of 0 or less clears hasComments.
        hasComments = count > 0;
    }

    public void setEventPage(String eventPage) {
        this.eventPage = eventPage;
    }

    public void setFromPage(String fromPage) {
        this.fromPage = fromPage;
    }

    public void reset() {
    }


    /**
     * Stores the count and rebuilds the label with the same 99+ cap used for comments. It then
     * reapplies the color, so a state set just before is also shown.
     */
    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
        String text = "";
        if (likeNum > 99) {
            text = "点赞（99+）";
        } else if (likeNum <= 0) {
            text = "点赞";
        } else {
            text = "点赞（" + this.likeNum + "）";
        }
        likeText.setText(text);
        updateLikeTextColor();
    }

    /**
     * Picks one of four colors from the night-mode flag and the given state. The flag is read on
     * every call, so the colors follow the current mode.
     */
    private int resolveTextColor(boolean liked) {
        boolean isNightMode = PluginRely.getEnableNight();
        if (isNightMode) {
            return liked ? 0xFF946023 : 0xFF8D8D8D;
        } else {
            return liked ? 0xFFFF900D : 0xFF222222;
        }
    }

    /**
     * Changes only the color; the count label is left to setLikeNum.
     */
    public void setLikeStatus(boolean like) {
        this.liked = like;
        updateLikeTextColor();
    }

    private void updateLikeTextColor() {
        likeText.setTextColor(resolveTextColor(liked));
    }

    public void setOnChapterCommentClickListener(OnChapterCommentClickListener listener) {
        this.listener = listener;
    }
}
