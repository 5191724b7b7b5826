/*
 * Drags a floating window by touch and, after release, animates it to the nearer screen edge along
 * the one axis fixed at construction. onTouch records the finger's offset inside the view on press
 * and moves the window on every move event. A drag is marked once isTouchMove passes. On release
 * or cancel after a drag it calls updatePosition, which picks the edge and starts a ValueAnimator
 * through animateX or animateY. Animation start and end are forwarded to an optional
 * SwipeListener. downX and downY are shared by onTouch, updatePosition and settle, so settle
 * reuses the offsets from the last press.
 */
package fendevia.drag;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import fendevia.orientation.FloatWindow;

/**
 * 拖拽松手后自动贴边的拖拽实现，只能横向或竖向贴边
 */
public class SwipeBehavior extends DragBase {
    
    /**
     * 横向方向
     */
    public static final int DIRECTION_HORIZONTAL = 0;
    /**
     * 竖向方向
     */
    public static final int DIRECTION_VERTICAL   = 1;
    /**
     * behavior所处的方向
     */
    private final       int direction;
    /**
     * 是否已经开始拖拽
     */
    private             boolean dragging;
    /**
     * 按下时 x 的坐标
     */
    private float downX;
    /**
     * 按下时 y 的坐标
     */
    private float downY;
    /**
     * 动画监听器
     */
    private SwipeListener listener;
    
    /**
     * Any value other than 0 or 1 throws IllegalArgumentException, so updatePosition only ever
     * meets its two handled cases.
     */
    public SwipeBehavior(int direction) {
        if (direction != DIRECTION_HORIZONTAL && direction != DIRECTION_VERTICAL) {
            throw new IllegalArgumentException("You cannot pass in directions other than horizontal or vertical");
        }
        
        this.direction = direction;
    }
    
    /**
     * 拖拽方向默认横向
     */
    public SwipeBehavior() {
        this(DIRECTION_HORIZONTAL);
    }
    
    @Override
    public int getSwipeState() {
        return swipeState;
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        // Snaps the window to an edge from wherever it currently sits once the base stop logic has
        // run.
        settle();
    }
    
    /**
     * 是否正在拖拽中
     *
     * @return true 是 false 否
     */
    public boolean isDragging() {
        return dragging;
    }
    
    /**
     * 贴边动画的执行时长，为 start 到 end 距离的一半
     * 限制在 200ms ~ 800ms 之间
     *
     * @param start 动画起始点
     * @param end   动画结束点
     */
    public long computeDuration(float start, float end) {
        // The cast truncates before clamping. A move from 0 to 1000 gives 500 ms, 100 px gives 50
        // and is raised to 200, and 3000 px gives 1500 and is capped at 800.
        return Math.min(Math.max((long) (Math.abs(end - start) / 2), 200), 800);
    }
    
    /**
     * 分发动画结束
     */
    protected void dispatchAnimationEnd(Animator animator) {
        if (listener == null) {
            return;
        }
        
        listener.onAnimationEnd(getFloatWindow(), animator);
    }
    
    /**
     * 按当前位置重新贴边
     */
    public void settle() {
        // The view's on-screen position is passed as if it were a touch point; downX/downY are
        // added back because updatePosition subtracts them.
        updatePosition(getViewOnScreenX() + downX, getViewOnScreenY() + downY);
    }
    
    /**
     * 分发动画开始
     */
    protected void dispatchAnimationStart(Animator animator) {
        if (listener == null) {
            return;
        }
        
        listener.onAnimationStart(getFloatWindow(), animator);
    }
    
    public void updatePosition(float x, float y) {
        // 触摸点相对窗口的 x y 坐标
        float left = x - getWindowOffsetX();
        float top  = y - getWindowOffsetY();
        // Stays 0 when snapping to the left or top edge.
        float target = 0;
        switch (direction) {
            case DIRECTION_HORIZONTAL:
                // 动画起点不能小于0
                float startLeft = Math.max(left - downX, 0);
                float width = getScreenWidth();
                // The choice uses the finger position, not the view's left edge. With a width of
                // 1080, a touch at 539 snaps left and one at 540 snaps right.
                if (left < width / 2) {
                    // 没达到一半，贴左边
                    swipeState = 1;
                } else {
                    // 已经达到一半，贴右边
                    target = Math.max(width - getViewWidth(), 0);
                    // Clamped at 0, so a view wider than the screen ends at the left edge instead
                    // of a negative x.
                    swipeState = 2;
                }
                // The cross-axis coordinate is held fixed for the whole animation.
                float currentTop = top - downY;
                // When the view already sits on the target edge, no animator is created, so no
                // start or end callbacks reach the listener.
                if (!isNearlyEqual(startLeft, target)) {
                    animateX(startLeft, target, currentTop);
                }
                break;
            case DIRECTION_VERTICAL:
                float currentLeft = left - downX;
                // Mirrors the horizontal case: start is clamped at 0, and the half-height
                // comparison uses the finger's y.
                float startTop = Math.max(top - downY, 0);
                float height = getScreenHeight();
                if (top < height / 2) {
                    // 没达到一半，贴顶部
                    target = 0;
                } else {
                    // 已经达到一半，贴底部
                    target = Math.max(height - getViewHeight(), 0);
                }
                
                if (!isNearlyEqual(startTop, target)) {
                    animateY(currentLeft, startTop, target);
                }
                break;
            default:
                break;
        }
    }
    
    public boolean isNearlyEqual(float first, float second) {
        // Tolerance of 0.00001 px absorbs float rounding from the offset arithmetic.
        return Math.abs(first - second) < 0.00001f;
    }
    
    /**
     * 使用属性动画做贴边动画
     *
     * @param start    开始位置
     * @param end      结束位置
     * @param duration 播放时间
     */
    public void animateFloat(float start, float end, long duration, ValueAnimator.AnimatorUpdateListener listener) {
        // Each frame calls the given update listener. The adapter forwards start and end to the
        // dispatch methods, which do nothing while no SwipeListener is set. The parameter shadows
        // the field of the same name.
        ValueAnimator animator = ValueAnimator.ofFloat(start, end);
        animator.setDuration(duration);
        if (listener != null) {
            animator.addUpdateListener(listener);
        }
        
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                dispatchAnimationEnd(animation);
            }
            
            @Override
            public void onAnimationStart(Animator animation) {
                dispatchAnimationStart(animation);
            }
        });
        
        animator.start();
    }
    
    /**
     * 设置动画监听器
     *
     * @param listener 动画监听器
     */
    public void setListener(SwipeListener listener) {
        this.listener = listener;
    }
    
    /**
     * 开始修正x坐标
     *
     * @param start  浮点动画的起始点 x
     * @param target 浮点动画的终点
     * @param y      y坐标
     */
    public void animateX(float start, float target, float y) {
        animateXWithDuration(start, target, y, computeDuration(start, target));
    }
    
    /**
     * 开始修正y坐标
     *
     * @param x      x坐标
     * @param start  浮点动画的起始点 y
     * @param target 浮点动画的终点
     */
    public void animateY(float x, float start, float target) {
        animateYWithDuration(x, start, target, computeDuration(start, target));
    }
    
    /**
     * 开始修正y坐标
     *
     * @param x        x坐标
     * @param start    浮点动画的起始点 y
     * @param target   浮点动画的终点
     * @param duration 动画时长
     */
    public void animateYWithDuration(float x, float start, float target, long duration) {
        animateFloat(start, target, duration, animation -> {
            // ofFloat animators yield a Float, which is unboxed here.
            float value = (float) animation.getAnimatedValue();
            updateLocation(x, value);
        });
    }
    
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // getX and getY are relative to the touched view, so these hold the finger's
                // offset inside it. Later subtracting them turns a finger position into the view's
                // top-left corner.
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // Raw coordinates are screen-based; updatePosition subtracts the window offset
                    // itself.
                    updatePosition(event.getRawX(), event.getRawY());
                    dispatchDragEnd();
                }
                // The try returns the drag flag as it was, and the finally resets it afterwards
                // for the next gesture.
                try {
                    // 拖拽过则消费事件，避免被当作点击
                    return dragging;
                } finally {
                    dragging = false;
                }
            case MotionEvent.ACTION_MOVE:
                // Example: raw x 300, window offset 0 and downX 40 place the view's left at 260.
                // Clamping at 0 keeps it from passing the left or top edge.
                float left = event.getRawX() - getWindowOffsetX();
                float top = event.getRawY() - getWindowOffsetY();
                updateLocation(Math.max(left - downX, 0), Math.max(top - downY, 0));
                // While dragging, every move is reported but not consumed.
                if (dragging) {
                    dispatchDragging();
                    return false;
                }
                // Before the threshold passes, the window still follows the finger through the
                // update above, but no drag start is dispatched.
                if (isTouchMove(downX, event.getX(), downY, event.getY())) {
                    dragging = true;
                    dispatchDragStart();
                }
                break;
            default:
                break;
        }
        
        return false;
    }
    
    /**
     * 开始修正x坐标
     *
     * @param start    浮点动画的起始点 x
     * @param target   浮点动画的终点
     * @param y        y坐标
     * @param duration 动画时长
     */
    public void animateXWithDuration(float start, float target, float y, long duration) {
        animateFloat(start, target, duration, animation -> {
            float value = (float) animation.getAnimatedValue();
            updateLocation(value, y);
        });
    }
    
    /**
     * Both callbacks receive the window from getFloatWindow along with the animator driving the
     * snap.
     */
    public interface SwipeListener {
        
        void onAnimationStart(FloatWindow<?> window, Animator animation);
        
        void onAnimationEnd(FloatWindow<?> window, Animator animation);
    }
}
