/*
 * Receives touch events tagged EVENT_START (1) or EVENT_END (2) with their MotionEvent.
 */
package fendevia.touch;

import android.view.MotionEvent;

/**
 * 触摸事件监听器
 */
public interface TouchEventListener {

    int EVENT_START = 1;
    int EVENT_END = EVENT_START + 1;

    void onTouchEvent(int type, MotionEvent event);

}
