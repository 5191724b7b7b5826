/*
 * Reports guide panel changes as TYPE_SHOW (1) or TYPE_HIDE (2).
 */
package fendevia.guide;

/**
 * 引导面板状态变化监听器
 */
public interface GuideListener {
    int TYPE_SHOW = 1;
    int TYPE_HIDE = 2;

    void onStateChanged(int type);
}
