/*
 * Receives touch actions tagged ACTION_START (1) or ACTION_END (2) with their event.
 */
package fendevia.touch;

import android.view.MotionEvent;

/**
 * 触摸动作监听
 */
public interface TouchActionListener{

    int ACTION_START = 1;
    int ACTION_END = ACTION_START + 1;

    void onTouchAction(int action, MotionEvent motionEvent);

}
