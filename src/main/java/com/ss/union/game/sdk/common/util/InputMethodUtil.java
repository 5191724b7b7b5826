package com.ss.union.game.sdk.common.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

public class InputMethodUtil {

    public interface KeyboardListener {
        void onKeyboardShown(int keyboardHeight);

        void onKeyboardHidden(int keyboardHeight);
    }

    /**
     * Watches a window's visible height; a drop of more than a quarter of the screen is the
     * keyboard.
     */
    public static class KeyboardWatcher implements ViewTreeObserver.OnGlobalLayoutListener {
        private final View decor;
        private final KeyboardListener listener;
        private boolean shown;
        private int height;

        KeyboardWatcher(View decor, KeyboardListener listener) {
            this.decor = decor;
            this.listener = listener;
        }

        @Override
        public void onGlobalLayout() {
            Rect rect = new Rect();
            decor.getWindowVisibleDisplayFrame(rect);
            int screen = decor.getRootView().getHeight();
            int keyboard = screen - rect.bottom;
            boolean nowShown = keyboard > screen / 4;
            if (nowShown != shown) {
                shown = nowShown;
                if (shown) {
                    height = keyboard;
                    listener.onKeyboardShown(keyboard);
                } else {
                    listener.onKeyboardHidden(height);
                }
            }
        }

        public boolean isKeyboardShown() {
            return shown;
        }

        public void release() {
            decor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    public static KeyboardWatcher registerKeyboardListener(Context context, Window window, KeyboardListener listener) {
        if (window == null || listener == null) {
            return null;
        }
        KeyboardWatcher watcher = new KeyboardWatcher(window.getDecorView(), listener);
        window.getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(watcher);
        return watcher;
    }

    public static boolean isSoftInputShown(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Rect rect = new Rect();
        decor.getWindowVisibleDisplayFrame(rect);
        return decor.getRootView().getHeight() - rect.bottom > decor.getRootView().getHeight() / 4;
    }

    public static void showSoftInput(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    public static void hideSoftInput(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
