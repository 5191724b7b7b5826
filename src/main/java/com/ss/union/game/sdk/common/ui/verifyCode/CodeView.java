/*
 * Renders one box of a verification code: a fixed-size inner container that holds a text view and
 * a thin cursor view beside it, all built by setStyle from a CodeViewStyle. After styling, callers
 * move the box between states with setNormalState, setFocusedState, setText, setErrorState and
 * showCursor. Each of these swaps the container's background drawable and shows or hides the
 * cursor. Cursor blinking comes from one repeating animator that these state methods share with
 * the window attach and detach callbacks, which start and cancel it.
 */
package com.ss.union.game.sdk.common.ui.verifyCode;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.union.game.sdk.common.util.ResourceUtil;

/**
 * 用于显示一个验证码值 并提供几种默认的状态：默认状态、焦点状态、输入状态、异常状态
 */
public class CodeView extends RelativeLayout {
    /**
     * This field and the next two stay null until setStyle builds them, so state methods called
     * earlier skip them.
     */
    private TextView textView; // 显示数字的TextView
    private View cursorView; // 光标View
    private RelativeLayout boxLayout; // 包住文字和光标的容器
    /**
     * Null until setStyle runs. setFocusedState and showCursor read its flags without a null
     * check, so setStyle must be called before them.
     */
    private CodeViewStyle style; // 样式
    /**
     * Created once in the constructor and reused; start and cancel switch it on and off as the
     * cursor is shown or hidden.
     */
    private ValueAnimator cursorAnimator; // 为光标提供动画效果的属性动画

    /**
     * 用于将CodeView的样式集中配置的样式配置对象
     */
    public static class CodeViewStyle {
        private boolean cursorVisible = true; // 是否显示光标
        /**
         * Passed straight to TextView.setTextSize, which reads a bare number as sp.
         */
        private int textSize = 17;
        private int textColor = Color.argb(0, 0, 0, 0);
        private int cursorColor = Color.rgb(51, 119, 255); // 光标的颜色
        private int backgroundColor = Color.rgb(237, 237, 240); // 背景颜色
        private int activeColor = Color.rgb(51, 119, 255); // 输入状态的颜色
        private int errorColor = Color.rgb(255, 91, 76); // 异常状态的颜色
        /**
         * Defaults to false, so the cursor stays solid unless blinking is enabled.
         */
        private boolean flicker; // 光标是否闪烁
        private int inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;

        public CodeViewStyle setFlicker(boolean flicker) {
            this.flicker = flicker;
            return this;
        }

        public CodeViewStyle setCursorColor(int cursorColor) {
            this.cursorColor = cursorColor;
            return this;
        }

        public CodeViewStyle setErrorColor(int errorColor) {
            this.errorColor = errorColor;
            return this;
        }

        public CodeViewStyle setInputType(int inputType) {
            this.inputType = inputType;
            return this;
        }

        public CodeViewStyle setActiveColor(int activeColor) {
            this.activeColor = activeColor;
            return this;
        }

        public CodeViewStyle setCursorVisible(boolean cursorVisible) {
            this.cursorVisible = cursorVisible;
            return this;
        }

        public CodeViewStyle setTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public CodeViewStyle setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public CodeViewStyle setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }
    }

    public CodeView(Context context) {
        this(context, null);
    }

    public CodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The animator must exist before any state method or attach callback calls start or cancel
        // on it.
        initCursorAnimation();
    }

    public CodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 从dp转换为px的工具方法
     */
    private int dpToPx(float dpValue) {
        // Adding 0.5 before truncating rounds half up: 1.5 dp at density 3 gives 4.5 + 0.5 = 5 px,
        // and 60 dp at density 2.75 gives 165.5, truncated to 165 px.
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        return (int) (dpValue * displayMetrics.density + 0.5f);
    }

    /**
     * 初始化光标闪烁动画效果
     */
    private void initCursorAnimation() {
        // Each leg runs 600 ms, reversing forever on a linear curve; the listener below turns the
        // value into an on/off blink rather than a fade.
        cursorAnimator = ValueAnimator.ofFloat(1f, 0f);
        cursorAnimator.setRepeatCount(ValueAnimator.INFINITE);
        cursorAnimator.setRepeatMode(ValueAnimator.REVERSE);
        cursorAnimator.setDuration(600);
        cursorAnimator.setInterpolator(new LinearInterpolator());
        cursorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // A fraction at or above 0.5 paints the cursor in its color, and a lower one
                // paints it transparent, so the cursor is hidden for part of each cycle. It reads
                // cursorView and style, which setStyle provides before any state method can start
                // the animator.
                float progress = animation.getAnimatedFraction();
                if (progress >= 0.5) {
                    cursorView.setBackgroundColor(style.cursorColor);
                } else {
                    cursorView.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        });
    }

    /**
     * 设置光标是否闪烁
     */
    private void setCursorFlicker(boolean flicker) {
        // The state methods that pass false also set the cursor to GONE, so cancelling never
        // leaves a visible cursor frozen mid-blink.
        if (flicker) {
            cursorAnimator.start();
        } else {
            cursorAnimator.cancel();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // On re-attach the blink resumes only if the style enables flicker and the cursor is
        // currently shown; a box that was never styled skips this because style is null.
        if (style != null && style.flicker && cursorView != null && cursorView.getVisibility() == VISIBLE) {
            cursorAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling before detaching stops the endlessly repeating animator from updating a view
        // that is off screen.
        cursorAnimator.cancel();
        super.onDetachedFromWindow();
    }

    /**
     * 设置CodeView的焦点状态
     */
    public void setFocusedState() {
        // The cursor appears only when the style allows it, and flicker then decides whether it
        // blinks or stays solid. The text is cleared because the focused box is the next one to be
        // filled.
        if (style.cursorVisible && cursorView != null) {
            cursorView.setVisibility(VISIBLE);
            setCursorFlicker(style.flicker);
        }
        if (textView != null) {
            textView.setText("");
        }
        if (boxLayout != null) {
            // This is the same drawable that setText uses, so focused and filled boxes share a
            // background and only the cursor tells them apart.
            boxLayout.setBackgroundResource(ResourceUtil.getDrawableId("lg_code_view_yellow"));
        }
    }

    /**
     * 根据style配置初始化View
     */
    public void setStyle(CodeViewStyle style) {

        if (style == null) {
            return;
        }

        // Removing the old children first lets setStyle be called again to rebuild the box instead
        // of stacking a second set of views.
        this.removeAllViews();
        this.style = style;

        // 初始化外框
        boxLayout = new RelativeLayout(getContext());
        // The inner box is a fixed 60 dp square, whatever the CodeView's own size.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dpToPx(60), dpToPx(60));
        boxLayout.setLayoutParams(params);
        boxLayout.setBackgroundResource(ResourceUtil.getDrawableId("lg_code_view_gray"));
        this.addView(boxLayout);

        // 初始化文字显示框
        textView = new TextView(getContext());
        RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        tvParams.addRule(RelativeLayout.CENTER_HORIZONTAL, ViewGroup.LayoutParams.MATCH_PARENT);
        textView.setTextColor(style.textColor);
        textView.setTextSize(style.textSize);
        textView.setGravity(Gravity.CENTER);
        textView.setImeOptions(1 << 25);
        // The cursor's RIGHT_OF rule below looks up this same id, so the two must match for the
        // cursor to sit beside the text.
        textView.setId(ResourceUtil.getViewId("lg_cv_text_id"));
        textView.setInputType(style.inputType);
        boxLayout.addView(textView, tvParams);

        // 初始化光标
        cursorView = new View(getContext());
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(dpToPx(1.5f), ViewGroup.LayoutParams.MATCH_PARENT);
        lParams.addRule(RelativeLayout.RIGHT_OF, ResourceUtil.getViewId("lg_cv_text_id"));

        // Equal 12 dp margins make the cursor shorter than the box and keep it vertically centred.
        lParams.bottomMargin = dpToPx(12);
        lParams.topMargin = dpToPx(12);
        cursorView.setBackgroundColor(style.cursorColor);
        boxLayout.addView(cursorView, lParams);

        // A new box starts in the normal state: empty text, the plain background and a hidden
        // cursor.
        this.setNormalState();
    }

    /**
     * 清空输入数据并设置默认状态
     */
    public void clearInput() {
        setNormalState();
    }

    /**
     * 设置默认状态
     */
    public void setNormalState() {
        if (textView != null) {
            textView.setText("");
        }
        if (boxLayout != null) {
            boxLayout.setBackgroundResource(ResourceUtil.getDrawableId("lg_code_view_gray"));
        }
        // Hiding the cursor also stops the blink, so no animator keeps running for an invisible
        // view.
        if (cursorView != null) {
            cursorView.setVisibility(GONE);
            setCursorFlicker(false);
        }
    }

    /**
     * 设置异常状态
     */
    public void setErrorState() {
        // The current text is kept; only the background and the cursor change.
        if (boxLayout != null) {
            boxLayout.setBackgroundResource(ResourceUtil.getDrawableId("lg_code_view_error"));
        }
        if (cursorView != null) {
            cursorView.setVisibility(GONE);
            setCursorFlicker(false);
        }
    }

    /**
     * 使光标可见
     */
    public void showCursor() {
        // Unlike setFocusedState, this leaves the text and background untouched.
        if (style.cursorVisible && cursorView != null) {
            cursorView.setVisibility(VISIBLE);
            setCursorFlicker(style.flicker);
        }
    }

    /**
     * 获取TextView的当前文本
     *
     * @return 文本
     */
    public String getText() {
        // Returns an empty string until setStyle has built the text view.
        return textView != null ? textView.getText().toString() : "";
    }

    /**
     * 设置TextView的文本
     */
    public void setText(String text) {
        if (textView != null) {
            // Showing a character also hides the cursor, because a filled box is no longer where
            // the next character goes.
            textView.setText(text);
        }
        if (boxLayout != null) {
            boxLayout.setBackgroundResource(ResourceUtil.getDrawableId("lg_code_view_yellow"));
        }
        if (cursorView != null) {
            cursorView.setVisibility(GONE);
            setCursorFlicker(false);
        }
    }
}
