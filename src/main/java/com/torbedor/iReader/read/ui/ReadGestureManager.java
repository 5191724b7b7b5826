/*
 * Drives the pull-down-to-bookmark and pull-up-to-leave gestures on the reading page by moving the
 * book view vertically and updating the hint layouts around it. onBookViewScrollV is fed each drag
 * step and moves mBookView, the bookmark layout and the return layout, switching hint texts, arrow
 * rotation and icons as the offset crosses BOOKMARK_HEIGHT or SCROLL_TO_BOOKSHELF_HEIGHT. On
 * release, onBookViewAnimation reads the same translationY to finish the activity, add or delete
 * the current page's bookmarks, or just snap back, while onBookViewGoBack only snaps back an
 * upward pull. The HighLighter's bookmark-animating flag is raised during a downward drag and
 * cleared on release, and every redraw goes through LayoutCore.onRefreshPage. Views are bound
 * once, in the constructor.
 */
package com.torbedor.iReader.read.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cloud3.CloudSyncManager;
import com.torbedor.iReader.cloud3.CloudUtil;
import com.torbedor.iReader.read.Book.BookContext;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorCollector;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.BuildUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.ReadCloseAnimView;

import java.util.ArrayList;

@TargetApi(14)
public class ReadGestureManager {

    /**
     * Duration passed to every snap-back translation started on release.
     */
    public static final int SCROLL_ANIM_TIME = 150;
    public static final float SCROLL_TO_BOOKSHELF_ICON_HEIGHT = Util.dipToPixel3(APP.getAppContext(), 36); // 上下滚动释放返回图标最小的高度
    public static final float SCROLL_TO_BOOKSHELF_HEIGHT = Util.dipToPixel3(APP.getAppContext(), 60); // 上下滚动释放的最小高度（结束画面）
    public static final int BOOKMARK_HEIGHT = Util.dipToPixel(APP.getAppContext(), 30);// 下拉释放的最小高度
    /**
     * Pull-up distance over which the close animation rate climbs from 0 to 1, e.g. 120 - 72 = 48
     * pixels when the two constants above come to 120 and 72.
     */
    public static final float SCROLL_BACK_PIC_COUNT = SCROLL_TO_BOOKSHELF_HEIGHT - SCROLL_TO_BOOKSHELF_ICON_HEIGHT;

    /**
     * Receives a rate between 0 and 1 from onBookViewScrollV that follows how far the page is
     * pulled up.
     */
    private ReadCloseAnimView mReadCloseAnimView;
    /**
     * Turned by mRotateC when a downward pull passes BOOKMARK_HEIGHT and by mRotateE when it drops
     * back below.
     */
    private View mReadMarkArrow;
    /**
     * 书签动画的布局
     */
    private View mReadMarkLl;
    /**
     * 书签在书签动画布局中
     */
    private View mReadMark1;
    /**
     * 书签在页面中的显示
     */
    ImageView mReadMark2;
    /**
     * 书签配图title消失时，配图也消失
     */
    View mSloganIv;
    View mSloganText;
    private TextView mReadMarkText;// 书签文本
    /**
     * 上拉时显示的返回书架布局
     */
    private View mBackBookshelfLl;
    private TextView mBackBookshelfText;// 返回文本
    private Animation mRotateC;// 顺时针
    private Animation mRotateE;// 逆时针
    private Drawable mReadMark2Drawable;
    private Drawable mReadMark2DrawableNight;
    /**
     * Page container whose translationY is the state every gesture method reads: positive means
     * pulled down toward a bookmark, negative means pulled up toward leaving.
     */
    private FrameLayout mBookView;
    /**
     * Its mHandler defers redraws and hiding, and its finish() closes the reading page.
     */
    Activity_BookBrowser_TXT mActivityBookBrowser;

    /**
     * Holds the page's bookmark list and the bookmark-animating flag shared between the drag and
     * the release.
     */
    HighLighter mHighLighter;
    LayoutCore mCore;
    BookContext mBook;


    /**
     * Views are looked up right away, so the activity's layout must already be set when this runs.
     */
    public ReadGestureManager(Activity_BookBrowser_TXT activity, FrameLayout bookView, HighLighter highLighter,
                              LayoutCore core, BookContext book) {
        mActivityBookBrowser = activity;
        mBookView = bookView;
        mHighLighter = highLighter;
        mCore = core;
        mBook = book;
        init();
    }


    /**
     * Binds the reading page's views by id and builds the two arrow rotations; if the activity is
     * null or finishing it returns before any of these fields are set, so they all stay null.
     */
    private void init() {
        if (mActivityBookBrowser == null || mActivityBookBrowser.isFinishing())
            return;
        mReadMarkArrow = mActivityBookBrowser.findViewById(R.id.read_mark_arrow);
        mReadMarkLl = mActivityBookBrowser.findViewById(R.id.read_mark_ll);
        mReadMark1 = mActivityBookBrowser.findViewById(R.id.read_mark1);
        mReadMark2 = (ImageView) mActivityBookBrowser.findViewById(R.id.read_mark2);
        mSloganText = mActivityBookBrowser.findViewById(R.id.book_read_slogan_text);
        mSloganIv = mActivityBookBrowser.findViewById(R.id.book_read_slogan);
        this.mReadMarkText = (TextView) mActivityBookBrowser.findViewById(R.id.read_mark_text);
        this.mBackBookshelfLl = mActivityBookBrowser.findViewById(R.id.read_back_bookshelf_ll);
        this.mBackBookshelfText = (TextView) mActivityBookBrowser.findViewById(R.id.read_back_bookshelf_text);
        this.mReadCloseAnimView = (ReadCloseAnimView) mActivityBookBrowser.findViewById(R.id.read_back_anim_view);

        // Both rotations pivot at (3.75dp, 5.25dp) inside the arrow, and fillAfter keeps the arrow
        // at the end angle, so mRotateC leaves it turned 180 degrees until mRotateE turns it back.
        this.mRotateC = new RotateAnimation(0, 180, Util.dipToPixel(mActivityBookBrowser, 3.75f),
                Util.dipToPixel(mActivityBookBrowser, 5.25f));
        this.mRotateE = new RotateAnimation(180, 0, Util.dipToPixel(mActivityBookBrowser, 3.75f),
                Util.dipToPixel(mActivityBookBrowser, 5.25f));
        mRotateC.setDuration(200);
        mRotateC.setFillAfter(true);
        mRotateE.setDuration(200);
        mRotateE.setFillAfter(true);

        mReadMark2Drawable = mActivityBookBrowser.getResources().getDrawable(R.drawable.bookmark2);
        mReadMark2DrawableNight = mActivityBookBrowser.getResources().getDrawable(R.drawable.bookmark2_night);

        // On builds flagged by BuildUtil.needExtraMargin the bookmark icon inside the bookmark
        // layout gets a left margin of dipToPixel2(5).
        if (BuildUtil.needExtraMargin) {
            LinearLayout.LayoutParams layoutParmas = (LinearLayout.LayoutParams) mReadMark1.getLayoutParams();
            layoutParmas.leftMargin = Util.dipToPixel2(5);
        }
    }

    /**
     * Picks the night or day image from the general config at the time of the call, so the icon
     * matches the current reading theme.
     */
    private void setBookMark2Visible() {
        mReadMark2.setVisibility(View.VISIBLE);
        mReadMark2.setImageResource(ConfigMgr.getInstance().getGeneralConfig().mEnableNight ?
                R.drawable.bookmark2_night : R.drawable.bookmark2);
    }

    /**
     * Asks CloudSyncManager to drop the cloud copies of the given bookmarks, each keyed by the
     * book's cloud identifier joined with the mark's position. Books of type 3 or 4 and books with
     * an empty identifier are skipped; a null list gives an empty key list that is still sent.
     */
    final void tryDeleteCloudMarks(ArrayList<BookMark> list) {
        if (mActivityBookBrowser == null || mActivityBookBrowser.isFinishing())
            return;
        if (mBook.getBookItem().mType != 3 &&
                mBook.getBookItem().mType != 4) {
            String bkcloudid = CloudUtil.getBookIdentifier(mBook.getBookItem());
            if (StringUtil.isEmpty(bkcloudid))
                return;
            ArrayList<String> keys = new ArrayList<String>();
            int len = list == null ? 0 : list.size();
            for (int i = 0; i < len; i++) {
                keys.add(CloudUtil.joinKey(bkcloudid, list.get(i).mPositon));
            }
            CloudSyncManager.getInstance().deleteCloudData(1, bkcloudid, keys);
        }
    }

    /**
     * Handles the end of a vertical drag by the book view's translationY: below
     * -SCROLL_TO_BOOKSHELF_HEIGHT it finishes the activity, between that and zero it slides the
     * page and return layout back, and at zero or above it slides back and then toggles the
     * current page's bookmark if the pull passed BOOKMARK_HEIGHT. If the constants come to 120 and
     * 60 pixels, a release at -130 leaves, at -50 or +40 only snaps back, and at +70 toggles the
     * bookmark.
     */
    public void onBookViewAnimation(final int animType) {
        if (mActivityBookBrowser == null || mActivityBookBrowser.isFinishing())
            return;
        // Captured before any animation starts, so the callbacks below decide on the release
        // position rather than on an animated value.
        final float translationY = mBookView.getTranslationY();
        if (translationY < -SCROLL_TO_BOOKSHELF_HEIGHT) {// 回到书架
            // finish() is posted, so it runs on a later pass of the handler's queue after this
            // call returns.
            mActivityBookBrowser.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mActivityBookBrowser.finish();
                }
            });
        } else if (translationY < 0) { // 还原到正常状态
            // Clearing the flag set in onBookViewScrollV lets the next downward pull show the
            // bookmark icon again.
            if (mHighLighter.getBookMarkAniming()) {
                mHighLighter.setBookMarkAniming(false);
            }
            fendevia.animation.AnimationUtil.startTranslateY(mBookView, translationY,
                    0, SCROLL_ANIM_TIME, false, null);
            fendevia.animation.AnimationUtil.startTranslateY(mBackBookshelfLl, mBackBookshelfLl.getTranslationY(),
                    0, SCROLL_ANIM_TIME, false, new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation arg0) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation arg0) {
                        }

                        @Override
                        public void onAnimationEnd(Animation arg0) {
                            // Once the return layout settles the page is redrawn, and 100 ms later
                            // the bookmark icon and slogan views are hidden.
                            mActivityBookBrowser.mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mCore.onRefreshPage(false);
                                    mActivityBookBrowser.mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mReadMark2 != null) {
                                                mReadMark2.setVisibility(View.INVISIBLE);
                                                mSloganText.setVisibility(View.INVISIBLE);
                                                mSloganIv.setVisibility(View.INVISIBLE);
                                            }
                                        }
                                    }, 100);
                                }
                            });
                        }
                    });
        } else { // 还原到正常状态
            fendevia.animation.AnimationUtil.startTranslateY(mBookView, translationY,
                    0, SCROLL_ANIM_TIME, false, null);
            // The bookmark layout springs back with the page; only its end callback applies the
            // bookmark change.
            fendevia.animation.AnimationUtil.startTranslateY(mReadMarkLl, mReadMarkLl.getTranslationY(),
                    0, SCROLL_ANIM_TIME, false, new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation arg0) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation arg0) {
                        }

                        @Override
                        public void onAnimationEnd(Animation arg0) {
                            mActivityBookBrowser.mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The toggle runs only for a pull that ended past
                                    // BOOKMARK_HEIGHT; this loop keeps the last mark found on the
                                    // current page, and only whether one exists matters.
                                    if (mBook != null && mCore != null && mHighLighter != null) {
                                        if (translationY > 0 && translationY > BOOKMARK_HEIGHT) {
                                            BookMark bookMark = null;
                                            for (BookMark item : mHighLighter.getBookMarks()) {
                                                if (mCore.isPositionInCurPage(item.mPositon)) {
                                                    bookMark = item;
                                                }
                                            }
                                            // No mark on this page: addBookMark is called with
                                            // null and zeros, then the HighLighter's list is
                                            // replaced by the book's list so the new mark is
                                            // drawn.
                                            if (bookMark == null) {
                                                TaskMgr.getInstance().addFeatureTask(7);
                                                mBook.addBookMark(null, 0, 0);
                                                mHighLighter.setBookMarks(mBook.getBookMarkList());
                                            } else {
                                                // Every mark on the current page is collected for
                                                // deletion, not only the one found above, so a page
                                                // holding two marks loses both.
                                                ArrayList<BookMark> bookMarks = new ArrayList<BookMark>();
                                                for (BookMark item : mHighLighter.getBookMarks()) {
                                                    if (mCore.isPositionInCurPage(item.mPositon)) {
                                                        bookMarks.add(item);
                                                    }
                                                }
                                                int len = bookMarks.size();
                                                if (len > 0) { // 删除书签
                                                    // On success the local list is trimmed and the cloud
                                                    // copies deleted; on failure the local list is
                                                    // reloaded from the book so it matches what the book
                                                    // still holds.
                                                    if (mBook.deleteBookMarks(bookMarks)) {// 删除成功
                                                        mHighLighter.getBookMarks().removeAll(bookMarks);
                                                        tryDeleteCloudMarks(bookMarks);
                                                    } else {// 删除失败
                                                        mHighLighter.setBookMarks(mBook.getBookMarkList());
                                                    }
                                                }
                                            }

                                        }
                                    }
                                    if (mHighLighter.getBookMarkAniming()) {
                                        mHighLighter.setBookMarkAniming(false);
                                    }
                                    // The event report waits 100 ms after the redraw and fires
                                    // only while mReadMark2 is still visible then; the icon and
                                    // slogan views are hidden afterwards either way.
                                    mCore.onRefreshPage(false);
                                    mActivityBookBrowser.mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mReadMark2.getVisibility() == View.VISIBLE && mBook != null
                                                    && mBook.getBookItem() != null) {
                                                BehaviorCollector.reportEvent("reading", mBook.getBookItem().mName,
                                                        "" + mBook.getBookItem().mBookID, "mark", "书签",
                                                        "", "", null);
                                            }
                                            mReadMark2.setVisibility(View.INVISIBLE);
                                            mSloganText.setVisibility(View.INVISIBLE);
                                            mSloganIv.setVisibility(View.INVISIBLE);
                                        }
                                    }, 100);

                                }
                            });
                        }
                    });
        }
    }


    /**
     * Slides an upward-pulled page and the return layout back to rest without the leave check; a
     * page at rest or pulled down is left untouched. Unlike the matching branch of
     * onBookViewAnimation it hides only mReadMark2 after the redraw, not the slogan views.
     */
    public void onBookViewGoBack() {
        if (mActivityBookBrowser == null || mActivityBookBrowser.isFinishing())
            return;
        float translationY = mBookView.getTranslationY();
        if (translationY < 0) { // 还原到正常状态
            if (mHighLighter.getBookMarkAniming()) {
                mHighLighter.setBookMarkAniming(false);
            }
            fendevia.animation.AnimationUtil.startTranslateY(mBookView, translationY, 0,
                    SCROLL_ANIM_TIME, false, null);
            fendevia.animation.AnimationUtil.startTranslateY(mBackBookshelfLl,
                    mBackBookshelfLl.getTranslationY(), 0, SCROLL_ANIM_TIME, false, new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation arg0) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation arg0) {
                        }

                        @Override
                        public void onAnimationEnd(Animation arg0) {
                            mActivityBookBrowser.mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mCore.onRefreshPage(false);
                                    mActivityBookBrowser.mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mReadMark2 != null) {
                                                mReadMark2.setVisibility(View.INVISIBLE);
                                            }
                                        }
                                    }, 100);
                                }
                            });
                        }
                    });
        }
    }

    /**
     * Applies one drag step: amountY is added to the book view's translationY with damping and the
     * hint layouts follow. Steps are ignored until scrollY reaches BOOKMARK_HEIGHT.
     */
    public void onBookViewScrollV(int diffY, int amountY, float scrollY) {
        if (mActivityBookBrowser == null || mActivityBookBrowser.isFinishing())
            return;

        if (scrollY < BOOKMARK_HEIGHT) {
            return;
        }

        // 滚动图书
        int y = (int) mBookView.getTranslationY();
        // Past the bookmark threshold or the leave threshold the page moves a quarter of the step,
        // otherwise half, so it resists further pulling; integer division truncates, so a step of
        // 3 moves it 0 pixels beyond the thresholds and 1 inside them.
        if (y > BOOKMARK_HEIGHT || y < -SCROLL_TO_BOOKSHELF_HEIGHT) {  // 只能上下扯动一段距离
            mBookView.setTranslationY(y + amountY / 4);
        } else if (y <= BOOKMARK_HEIGHT) { // 只能上下扯动一段距离
            mBookView.setTranslationY(y + amountY / 2);
        }

        // Re-read after the move so the checks below use the new offset.
        y = (int) mBookView.getTranslationY();
        boolean isMark = mHighLighter.currPageIsHasBookMark();// 判断当前页的书签是否存在

        //书签和书签textview会在页面拉到一定距离后显示，和隐藏
        if (y > 0 && mHighLighter != null && !mHighLighter.getBookMarkAniming()) {
            mHighLighter.setBookMarkAniming(true);
            if (isMark) {
                setBookMark2Visible();
            } else {
                mReadMark2.setVisibility(View.INVISIBLE);
            }
            mCore.onRefreshPage(false);
        }

        // Each branch acts only when the hint text differs, so the arrow rotation starts once per
        // threshold crossing rather than on every move event.
        if (y > BOOKMARK_HEIGHT) {// 下拉
            if (!isMark && !APP.getString(R.string.book_release_add_bookmark).equals(// 添加书签
                    mReadMarkText.getText().toString())) {
                mReadMarkText.setText(APP.getString(R.string.book_release_add_bookmark));
                mReadMarkArrow.startAnimation(mRotateC);
                // Past the threshold the bookmark layout is pinned at BOOKMARK_HEIGHT instead of
                // following the drag.
                mReadMarkLl.setTranslationY(BOOKMARK_HEIGHT);
                setBookMark2Visible();
                mReadMark1.setVisibility(View.INVISIBLE);
            }
            if (isMark && !APP.getString(R.string.book_release_remove_bookmark).equals(// 删除书签
                    mReadMarkText.getText().toString())) {
                mReadMarkText.setText(APP.getString(R.string.book_release_remove_bookmark));
                mReadMarkArrow.startAnimation(mRotateC);
                mReadMarkLl.setTranslationY(BOOKMARK_HEIGHT);
                mReadMark1.setVisibility(View.VISIBLE);
                mReadMark2.setVisibility(View.INVISIBLE);
            }

        } else if (y > 0 && y <= BOOKMARK_HEIGHT) {// 下拉
            if (!isMark && !APP.getString(R.string.book_pull_down_add_bookmark).equals(// 添加书签
                    mReadMarkText.getText().toString())) {
                mReadMarkText.setText(APP.getString(R.string.book_pull_down_add_bookmark));
                mReadMarkArrow.startAnimation(mRotateE);
                mReadMark2.setVisibility(View.INVISIBLE);
                mReadMark1.setVisibility(View.VISIBLE);
                mSloganText.setVisibility(View.VISIBLE);
                mSloganIv.setVisibility(View.VISIBLE);
            }
            if (isMark && !APP.getString(R.string.book_pull_down_remove_bookmark).equals(// 删除书签
                    mReadMarkText.getText().toString())) {
                mReadMarkText.setText(APP.getString(R.string.book_pull_down_remove_bookmark));
                mReadMarkArrow.startAnimation(mRotateE);
                mReadMark1.setVisibility(View.INVISIBLE);
                setBookMark2Visible();
                mSloganText.setVisibility(View.VISIBLE);
                mSloganIv.setVisibility(View.VISIBLE);
            }
            // The bookmark layout follows by half the raw step, the same amount the page moves
            // inside the thresholds, so the two move together.
            int markY = (int) mReadMarkLl.getTranslationY();
            mReadMarkLl.setTranslationY(markY + (amountY / 2));
        }

        // Past the leave threshold the close animation is set to full and the return layout pinned
        // at -SCROLL_TO_BOOKSHELF_HEIGHT.
        if (y < -SCROLL_TO_BOOKSHELF_HEIGHT) {
            if (!APP.getString(R.string.book_release_back).equals(mBackBookshelfText
                    .getText().toString())) {
                mBackBookshelfText.setText(APP.getString(R.string.book_release_back));
                mReadCloseAnimView.setRate(1);
                mBackBookshelfLl.setTranslationY(-SCROLL_TO_BOOKSHELF_HEIGHT);

            }
        } else if (y < 0 && y >= -SCROLL_TO_BOOKSHELF_HEIGHT) {
            if (!APP.getString(R.string.book_pull_up_back).equals(mBackBookshelfText
                    .getText().toString())) {
                mBackBookshelfText.setText(APP.getString(R.string.book_pull_up_back));
            }
            float backY = mBackBookshelfLl.getTranslationY();

            // The rate grows linearly once the return layout is more than
            // SCROLL_TO_BOOKSHELF_ICON_HEIGHT up and reaches 1 at SCROLL_TO_BOOKSHELF_HEIGHT; with
            // constants of 72 and 120 pixels, backY = -96 gives (96 - 72) / 48 = 0.5. It uses
            // backY from before this step's move.
            if (Math.abs(backY) > SCROLL_TO_BOOKSHELF_ICON_HEIGHT) {
                mReadCloseAnimView.setRate((Math.abs(backY) - SCROLL_TO_BOOKSHELF_ICON_HEIGHT) / SCROLL_BACK_PIC_COUNT);
            } else {
                mReadCloseAnimView.setRate(0);
            }
            mBackBookshelfLl.setTranslationY(backY + (amountY / 2));
        }
    }
}
