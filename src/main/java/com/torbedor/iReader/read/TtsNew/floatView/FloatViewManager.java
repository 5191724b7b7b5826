package com.torbedor.iReader.read.TtsNew.floatView;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.TtsNew.TTSInstance;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;

/**
 * Keeps the listening float ball on the current screen: the reader gets the menu ball, other
 * screens the plain one. It shows while there is a book to listen to and the player page is not
 * open; an update with float type -1 (nothing to listen to) hides it.
 */
public class FloatViewManager {
    private static final FloatViewManager sInstance = new FloatViewManager();

    private TTSFloatingView mView;
    private Activity mHost;
    private final FloatingInfo mInfo = new FloatingInfo();
    private int mFloatType = -1;

    public static FloatViewManager getInstance() {
        return sInstance;
    }

    public void update(int bookId, int playType, int playState, int floatType, String title) {
        mInfo.bookId = bookId;
        mInfo.bookType = playType;
        mInfo.status = playState;
        mFloatType = floatType;
        show();
    }

    /** Puts the ball on the current screen (each screen calls this as it comes up) and shows or hides it for the state last told. */
    public void show() {
        Activity activity = APP.getCurrActivity();
        if (mFloatType == -1 && mView != null) {
            mView.setVisibility(View.INVISIBLE);
        }
        if (mFloatType == -1 || activity == null || activity.isFinishing()) {
            return;
        }
        if (mView == null || mHost != activity) {
            if (mView != null) {
                mView.onRelease();
                if (mView.getParent() != null) {
                    ((ViewGroup) mView.getParent()).removeView(mView);
                }
            }
            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            if (content == null) {
                return;
            }
            mHost = activity;
            mView = activity instanceof Activity_BookBrowser_TXT ? new TTSMenuFloatingView(activity) : new TTSFloatingView(activity);
            content.addView(mView, mView.getDefaultLayoutParams());
        }
        mView.updateInfo(mInfo);
        boolean visible = mFloatType != -1 && mView.hasValidBook() && !TTSInstance.isPlayerVisible();
        mView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        if (visible) {
            mView.bringToFront();
            mView.onShow();
        }
    }
}
