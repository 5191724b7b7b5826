/*
 * Shows a lazily built view inside a caller-supplied container and removes it again on hide() or
 * when a timer fires. show() needs a live context plus a container and layout params from
 * setContainer; it builds the view once through createView, detaches it from any old parent,
 * attaches it and arms HideHandler with durationMs. ViewReadyListeners run before each attach, and
 * VisibilityListeners run after each state change, both on the calling thread.
 */
package fendevia.popup;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 弹层基类：子类实现createView，show时加入container，hide或超时后移出
 */
public abstract class BasePopup {
    /**
     * Passing this as the duration skips arming the timer, so the popup stays until hide() is
     * called.
     */
    public static final long NO_DURATION = -1L;
    /**
     * Ten seconds, used by the one-argument constructor.
     */
    public static final long DEFAULT_DURATION_MS = 10 * 1000;
    private static final int MSG_HIDE = 0;
    /**
     * Held weakly, so once the context is collected show() returns without doing anything.
     */
    private final WeakReference<Context> contextRef;
    private final HideHandler handler;
    private long durationMs;
    private ViewGroup container;
    private View view;
    private ViewGroup.LayoutParams layoutParams;
    private boolean showing;
    private final List<VisibilityListener> visibilityListeners = new ArrayList<VisibilityListener>();
    private final List<ViewReadyListener> showListeners = new ArrayList<ViewReadyListener>();

    public BasePopup(Context context) {
        this(context, DEFAULT_DURATION_MS);
    }

    public BasePopup(Context context, long durationMs) {
        contextRef = new WeakReference<>(context);
        // The no-argument Handler constructor binds to the current thread's Looper, so the popup
        // has to be built on a Looper thread, and the timed hide runs on that thread.
        handler = new HideHandler(this);
        this.durationMs = durationMs;
    }

    private void removeFromParent() {
        if (view == null) {
            return;
        }
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    public void setDuration(long ms) {
        durationMs = ms;
    }

    public void addShowListener(ViewReadyListener listener) {
        // Duplicates are ignored, so a listener added twice is notified once per event.
        if (!showListeners.contains(listener)) {
            showListeners.add(listener);
        }
    }

    public void removeShowListener(ViewReadyListener listener) {
        showListeners.remove(listener);
    }

    public boolean isShowing() {
        return showing;
    }

    public void addVisibilityListener(VisibilityListener listener) {
        if (!visibilityListeners.contains(listener)) {
            visibilityListeners.add(listener);
        }
    }

    public void removeVisibilityListener(VisibilityListener listener) {
        visibilityListeners.remove(listener);
    }

    public void setContainer(ViewGroup container, ViewGroup.LayoutParams layoutParams) {
        this.container = container;
        this.layoutParams = layoutParams;
    }

    public void hide() {
        // Nothing happens unless the popup is showing, so a timer that fires after a manual hide
        // does not notify listeners a second time.
        if (showing && view != null) {
            view.setVisibility(View.GONE);
            removeFromParent();
            showing = false;
            for (VisibilityListener listener : visibilityListeners) {
                if (listener != null) {
                    listener.onHide();
                }
            }
        }
    }

    public void show() {
        Context cx = contextRef.get();
        if (cx == null || container == null || layoutParams == null) {
            return;
        }
        // createView runs only until it returns a non-null view, and that instance is reused for
        // every later show.
        if (view == null) {
            view = createView();
        }
        if (view == null) {
            return;
        }

        // These run on every show before the view is attached, so listeners can refresh the reused
        // view each time.
        for (ViewReadyListener listener : showListeners) {
            if (listener != null) {
                listener.onViewReady(view);
            }
        }
        // Detaching first keeps addView from failing when the view still has a parent, for example
        // when show() is called twice without hide().
        removeFromParent();
        view.setVisibility(View.VISIBLE);
        view.setLayoutParams(layoutParams);
        container.addView(view);
        showing = true;
        // Dropping a pending hide restarts the countdown, so each show gets a full durationMs;
        // with the default, a show at 0 s and another at 8 s hides at 18 s.
        handler.removeMessages(MSG_HIDE);
        if (durationMs != NO_DURATION) {
            handler.sendEmptyMessageDelayed(MSG_HIDE, durationMs);
        }
        for (VisibilityListener listener : visibilityListeners) {
            if (listener != null) {
                listener.onShow();
            }
        }
    }

    /**
     * 子类创建弹层View，返回null时不显示
     */
    protected abstract View createView();

    private static class HideHandler extends Handler {
        //弱引用持有BasePopup
        private final WeakReference<BasePopup> popupRef;

        public HideHandler(BasePopup basePopup) {
            this.popupRef = new WeakReference<>(basePopup);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            // A collected popup has nothing to hide, so the message is dropped.
            final BasePopup popup = popupRef.get();
            if (popup == null) {
                return;
            }
            if (msg.what == MSG_HIDE) {
                popup.hide();
            }
        }
    }

    public interface ViewReadyListener {
        void onViewReady(View v);
    }

    public interface VisibilityListener {
        void onHide();

        void onShow();
    }
}
