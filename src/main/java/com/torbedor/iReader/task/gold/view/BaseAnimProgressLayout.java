package com.torbedor.iReader.task.gold.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The gold-task badge of the reader: the progress of the reading task, the count of tasks left and
 * an animation when a task is done. Subclasses build their views in initViews.
 */
public abstract class BaseAnimProgressLayout extends FrameLayout {

    public BaseAnimProgressLayout(Context context) {
        super(context);
        initViews(context);
    }

    protected abstract void initViews(Context context);

    public abstract void updateTheme(String currentStyle);

    public abstract void startCompleteSingleTaskAnim();

    public abstract int getAnimDuration();

    public abstract void onDestroy();

    public abstract void updateLoginStatus(boolean isLogin);

    public abstract void setCurTipCount(int curTipCount);

    public abstract void updateRightCountTv();

    public abstract void updateProgress(int progress);

    public abstract void setAnimTipStr(String tip);
}
