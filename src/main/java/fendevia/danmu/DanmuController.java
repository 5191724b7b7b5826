/*
 * Lays out a queue of scrolling items that move right to left across the bounds width, driven by
 * AnimatorTimer ticks in milliseconds. Each item gets an end time chained from the previous item's
 * end time, and it enters at the right edge once the tick time passes that previous end time.
 * items keeps every item in order. activeItems holds those being drawn. finishedItems holds those
 * that have scrolled off, and its size is used as the index of the next item to place. Timer
 * control goes through runnables posted to the application's handler. When the last item scrolls
 * off, the queue loops by restarting the timer from zero.
 */
package fendevia.danmu;

import android.graphics.Canvas;
import android.os.Handler;
import android.view.View;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.cartoon.danmu.model.Danmu;
import com.torbedor.iReader.cartoon.danmu.model.DanmuItem;
import com.torbedor.iReader.cartoon.view.ZoomImageView;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import fendevia.danmuview.DanmuConfig;

class DanmuController implements AnimatorTimer.TickListener {
    private Runnable clearRunnable;
    private int bottom;
    private int left;
    private int right;
    private int top;
    /**
     * Pixels per millisecond: an item covers 360 dp in duration ms. For example, duration 6000
     * with 3 px per dp gives 0.06 × 3 = 0.18 px/ms. It stays 0 when duration is not positive, and
     * onTick then only pauses.
     */
    private float speed;
    private List<DanmuItem> items = Collections.synchronizedList(new ArrayList<DanmuItem>());
    private List<DanmuItem> finishedItems = Collections.synchronizedList(new ArrayList<DanmuItem>());
    private List<DanmuItem> activeItems = Collections.synchronizedList(new ArrayList<DanmuItem>());
    private List<Danmu> danmus = Collections.synchronizedList(new ArrayList<Danmu>());
    private int unitPixel;
    private View view;
    private Runnable pauseRunnable;
    private Runnable restartRunnable;
    private Runnable updateRunnable;

    private AnimatorTimer timer;

    DanmuController(View view, long duration, long delay) {
        this.view = view;

        unitPixel = Util.dipToPixel2(APP.getAppContext(), 1);
        if (duration > 0) {
            speed = (360f / duration) * unitPixel;
        }

        timer = new AnimatorTimer(delay);
        timer.setListener(this);
        initRunnables();
    }

    private void insertDanmu(int i, Danmu danmu) {
        if (danmu == null || danmus.contains(danmu)) {
            return;
        }
        danmus.add(danmu);
        DanmuItem item = new DanmuItem(danmu);
        item.prepare();
        if (i <= items.size()) {
            items.add(i, item);
        } else {
            items.add(item);
        }
        updatePositions(false);
    }

    /**
     * Each runnable is created once so the same instances can later be passed to removeCallbacks
     * in clear.
     */
    private void initRunnables() {
        if (updateRunnable == null) {
            updateRunnable = new Runnable() {
                // 更新 定时器开启 暂停
                @Override
                public void run() {
                    //  引索列表为空 返回
                    if (items == null || items.size() == 0 || view == null
                            || !(((ZoomImageView) view).isDanmuEnabled())) {
                        // Pausing also drops the timer's listener, so the next resume re-attaches
                        // this controller.
                        timer.pause();
                        return;
                    }
                    timer.resume(DanmuController.this);
                }
            };
        }

        if (pauseRunnable == null) {
            pauseRunnable = new Runnable() {

                @Override
                public void run() {
                    timer.pause();
                }
            };
        }

        if (restartRunnable == null) {
            restartRunnable = new Runnable() {

                @Override
                public void run() {
                    // reset clears the listener so that start attaches this controller again and
                    // replays from time zero.
                    timer.reset();
                    timer.start(DanmuController.this);
                }
            };
        }
        if (clearRunnable == null) {
            clearRunnable = new Runnable() {

                @Override
                public void run() {
                    timer.reset();
                    refreshView();
                }
            };
        }
    }

    private void refreshView() {
        if (view instanceof ZoomImageView) {
            ((ZoomImageView) view).refreshDanmu();
        }
    }

    /**
     * 更新显示列表的时间
     *
     * @param lastOffset : 前一个Item的时间
     * @param item       : 当前item
     * @param refresh    : 是否强制更新
     */
    private void updateItemPosition(long lastOffset, DanmuItem item,
                                    boolean refresh) {
        if (item == null) {
            return;
        }
        // An end time is recomputed when it is unset (0), when it equals the previous item's end
        // (so this item gets no time of its own), or when forced by a width change.
        if (item.getEndTime() == 0 || item.getEndTime() == lastOffset || refresh) {
            if (item.getWidth() >= getWidth()) {
                // An item wider than the bounds holds the next item back until it has travelled
                // its own width plus SPACING. With speed 0.18, width 1080, item width 1200 and
                // SPACING s, that is 6000 + (120 + s) / 0.18 ms after lastOffset.
                item.setEndTime(lastOffset
                        + (long) (1f * (getWidth()) / speed // 显示在屏幕中的
                        + 1f
                        * (item.getWidth() + DanmuConfig.SPACING - (getWidth()))
                        / speed));
            } else {
                // A narrower item lets the next one enter once it has travelled the full bounds
                // width. For example, 1080 / 0.18 = 6000 ms after lastOffset.
                item.setEndTime(lastOffset
                        + (long) (1f * (getWidth()) / speed));
            }
        }
    }

    /**
     * 更新显示列表的时间
     *
     * @param refresh : 是否强制刷新
     */
    private void updatePositions(boolean refresh) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) != null) {
                // The end times are chained, so item i's window starts where item i-1's ends. They
                // are updated in index order so that each item reads an already updated
                // predecessor.
                long lastOffset = i == 0 ? 0 : items.get(i - 1).getEndTime();
                updateItemPosition(lastOffset, items.get(i), refresh);
            }
        }
    }

    @Override
    public void onEnd(float value) {

    }

    @Override
    public void onStart(float value) {
    }

    @Override
    public void onTick(long currentTime) {
        // There is nothing to move with no speed, no width or no items, so the timer is paused
        // through the handler rather than left ticking.
        if (speed <= 0 || getWidth() <= 0 || items.size() == 0) {
            LOG.I("onUpdate", " return (getWidth() <= 0)"
                    + (getWidth() <= 0) + " size: " + items.size());
            postPause();
            return;
        }

        // At most two items past the finished ones are placed per tick: the one scrolling and the
        // one that may enter next.
        int start = finishedItems == null ? 0 : finishedItems.size();
        int preCount = start + 2;
        int end = Math.min(preCount, items.size());
        for (int i = start; i < end; i++) {
            DanmuItem item = items.get(i);
            // 添加进存在队列
            if (!activeItems.contains(item)) {
                activeItems.add(item);
            }
            if (item == null) {
                continue;
            }
            // 计算出前一个
            long lastOffset = i == 0 ? 0 : items.get(i - 1).getEndTime();
            updateItemPosition(lastOffset, item, false);
            // Time since this item's window opened is clamped at 0, which keeps a not-yet-due item
            // at x = width, just off the right edge. For example, 1000 ms after the previous end
            // at 0.18 px/ms, x = 1080 − 180 = 900.
            float offset = (i != 0 ? Math.max(currentTime - items.get(i - 1).getEndTime(), 0) : currentTime) * speed;
            item.setPosition((int) (getWidth() - offset), 0);
            // An item is finished once its right edge reaches 0. Moving it to finishedItems
            // advances start on the next tick.
            if (item.getRight() <= 0 && !finishedItems.contains(item)) {
                finishedItems.add(item);
                activeItems.remove(item);
                // After the last item leaves, the finished list is emptied and the play time
                // restarts at zero. The kept end times then replay the whole queue from the first
                // item.
                if (i == items.size() - 1) { // 重置动画
                    finishedItems.clear();
                    timer.start(DanmuController.this);
                }
            }
        }
        refreshView();
    }

    public void setView(View view) {
        this.view = view;
    }

    public void draw(Canvas canvas) {
        int count = activeItems == null ? 0 : activeItems.size();
        if (count > 0) {
            canvas.save();
            // Item positions are relative to the bounds, so the canvas is shifted to the bounds'
            // top-left corner and restored afterwards.
            canvas.translate(getLeft(), getTop());
            for (int i = 0; i < count; i++) {
                activeItems.get(i).draw(canvas);
            }
            canvas.restore();
        }
    }

    public int getBottom() {
        return bottom;
    }

    public int getHeight() {
        return bottom - top;
    }

    List<DanmuItem> getItems() {
        return items;
    }

    public int getLeft() {
        return left;
    }

    public int getRight() {
        return right;
    }

    public int getWidth() {
        return right - left;
    }

    public int getTop() {
        return top;
    }

    public void postPause() {
        IreaderApplication.getInstance().post(
                pauseRunnable);
    }

    void appendDanmu(Danmu entity) {
        if (entity == null) {
            return;
        }
        // Duplicates are detected through danmus.contains, so a repeated entity adds no item but
        // still posts an update.
        if (!danmus.contains(entity)) {
            danmus.add(entity);
            DanmuItem item = new DanmuItem(entity);
            item.prepare();
            // The new item is inserted right after the finished and on-screen items, so it is the
            // next to enter. Its end time is 0, so onTick computes it when the item is first
            // placed.
            int start = finishedItems.size() + activeItems.size();
            items.add(start, item);
        }
        postUpdate();
    }

    public boolean isAnimating() {
        return timer != null && timer.isRunning();
    }

    public void setBounds(int left, int top, int right, int bottom) {
        // The width change is compared against the old bounds before the fields are overwritten.
        boolean isWidth = (getWidth() != (right - left));
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;

        if (isWidth) {
            updatePositions(isWidth);
            // 如果正在播放开启重新定时器
            if (timer != null && (timer.isRunning() || timer.isPaused())) {
                finishedItems.clear();
                activeItems.clear();
                postRestart();
                return;
            }
        }
        postUpdate();
    }

    /**
     * 清理数据并移除待执行的任务
     */
    void clear() {
        // The lists and the timer are reset only when there are items. Pending runnables are
        // removed from the handler in either case.
        if (items.size() != 0) {
            items.clear();
            activeItems.clear();
            finishedItems.clear();
            danmus.clear();
            IreaderApplication.getInstance().post(clearRunnable);
        }
        Handler handler = IreaderApplication.getInstance().getHandler();
        if (handler != null) {
            handler.removeCallbacks(this.updateRunnable);
            handler.removeCallbacks(this.pauseRunnable);
            handler.removeCallbacks(this.restartRunnable);
            handler.removeCallbacks(this.clearRunnable);
        }
    }

    public void postRestart() {
        IreaderApplication.getInstance().post(restartRunnable);
    }

    /**
     * Applies to every list; activeItems and finishedItems hold items that are also in items.
     */
    public void setAlpha(int alpha) {
        for (int i = 0; i < (items == null ? 0 : items.size()); i++) {
            items.get(i).setAlpha(alpha);
        }
        for (int i = 0; i < (finishedItems == null ? 0 : finishedItems.size()); i++) {
            finishedItems.get(i).setAlpha(alpha);
        }
        for (int i = 0; i < (activeItems == null ? 0 : activeItems.size()); i++) {
            activeItems.get(i).setAlpha(alpha);
        }
    }

    public void postUpdate() {
        IreaderApplication.getInstance().post(updateRunnable);
    }

}
