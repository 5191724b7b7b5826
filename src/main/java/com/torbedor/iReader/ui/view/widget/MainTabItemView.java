/*
 * Draws one bottom navigation tab by hand. It shows an icon centred above a text label, an
 * optional dot at the icon's top-right corner, and an optional tip badge near the top while the
 * tab is not selected. Setters store state and call invalidate, and onDraw recomputes the whole
 * layout from the current width and height on every pass. Colours and icons come from ThemeManager
 * and are reloaded in onThemeChanged. Selecting the tab starts a two-stage scale animation whose
 * updates write the shared scale field and trigger a redraw.
 */
package com.torbedor.iReader.ui.view.widget;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.Util;

/**
 * 首页底部导航 Tab
 */
public class MainTabItemView extends View implements OnThemeChangedListener {
    private Paint bottomTextPaint = new Paint();
    private String bottomText;
    private Paint redPointPaint = new Paint();
    private boolean selected;
    private int tabIndex; // tab索引
    /**
     * Index 0 holds the unselected icon and index 1 the selected one; onDraw picks between them by
     * the selected flag.
     */
    private Drawable[] drawables = new Drawable[2];
    private Rect bottomTextBounds = new Rect();
    private Rect iconBounds = new Rect();
    /**
     * Text colours: 0 unselected, 1 selected by default, 2 selected with type 1, 3 selected with
     * type 2.
     */
    private int[] colors = new int[4];
    private int iconSize;
    private int buttonTextType;
    private boolean redPointShow;
    /**
     * A 3dp step reused as the gap between icon and label, the dot radius, and the tip badge's
     * offset from the top and from the centre.
     */
    private int small = Util.dipToPixel2(getContext(), 3);
    /**
     * Resource ids are kept so that onThemeChanged can reload both icons for the new theme.
     */
    private int selectedDrawableId;
    private int normalDrawableId;

    //tip
    private int tipPaddingTop = Util.dipToPixel2(getContext(), 4);
    private int tipPaddingLeft = Util.dipToPixel2(getContext(), 10);
    private int tipPaddingRight = Util.dipToPixel2(getContext(), 6);
    private int tipMinWidth = Util.dipToPixel2(getContext(), 40);
    private Rect tipTextBounds;
    private String tipsText;
    private Paint bgPaint;
    private Paint tipTextPaint;
    private Drawable tipBgDrawable = APP.getResources().getDrawable(R.drawable.bg_shape_main_tab_tips);
    /**
     * Holds the last selection animation so that a new selection can cancel it before starting
     * another.
     */
    private AnimatorSet animatorSet;

    public MainTabItemView(Context context, int index) {
        super(context);
        tabIndex = index;
        init();
    }

    private void init() {
        setClickable(true);
        colors[0] = ThemeManager.getInstance().getColor(R.color.bottom_tab_color);
        colors[1] = ThemeManager.getInstance().getColor(R.color.theme_color_tab_select);
        colors[2] = ThemeManager.getInstance().getColor(R.color.color_FB7D2C);
        colors[3] = ThemeManager.getInstance().getColor(com.ralnevan.applog.R.color.white);
        bottomTextPaint.setTextSize(Util.dipToPixel2(getContext(), 11));
        bottomTextPaint.setAntiAlias(true);
        redPointPaint.setColor(getResources().getColor(R.color.color_FB7D2C));
        redPointPaint.setAntiAlias(true);
        iconSize = Util.dipToPixel2(getContext(), 26);
        bgPaint = new Paint();
        bgPaint.setColor(colors[0]);

        tipTextPaint = new TextPaint();
        tipTextPaint.setStyle(Paint.Style.FILL);
        tipTextPaint.setAntiAlias(true);
        // The tip text size follows the A/B flag, 10sp for the new style and 8sp otherwise; onDraw
        // checks the same flag to choose the badge geometry.
        if (ABTestUtil.isNewTabTipStyle()) {
            tipTextPaint.setTextSize(Util.sp2px(APP.getAppContext(), 10.0F));
        } else {
            tipTextPaint.setTextSize(Util.sp2px(APP.getAppContext(), 8.0F));
        }
        tipTextPaint.setColor(Color.WHITE);
        // Centre alignment lets onDraw pass the badge's centre x straight to drawText.
        tipTextPaint.setTextAlign(Paint.Align.CENTER);
        tipTextBounds = new Rect();
        initAnimators();
    }

    /**
     * Current icon scale, written by both animators and applied around the view centre in onDraw;
     * 1.0 means full size.
     */
    private float scale = 1.0f;
    private ValueAnimator bounceAnimator = new ValueAnimator();
    private ValueAnimator settleAnimator = new ValueAnimator();

    private void initAnimators() {
        // Dips to 60% size, overshoots back to full size, then ends at 80% over 200ms;
        // settleAnimator starts from 0.8, so the sequence reaches 1.0 without a jump.
        bounceAnimator.setFloatValues(0.6f, 1.0f, 0.8f);
        bounceAnimator.setDuration(200);
        bounceAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scale = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        settleAnimator.setFloatValues(0.8f, 1.0f);
        settleAnimator.setDuration(150);
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scale = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    /**
     * Unselected tabs use colors[0]; a selected tab with type 1 uses colors[2], with type 2
     * colors[3], and with any other type colors[1].
     */
    private int getButtonTextColor() {
        if (selected) {
            switch (buttonTextType) {
                case 1:
                    return colors[2];
                case 2:
                    return colors[3];
                default:
                    return colors[1];
            }
        }

        return colors[0];
    }

    public boolean isRedPointShow() {
        return redPointShow;
    }

    public void setBottomTextWithType(String text, int type) {
        bottomText = text;
        buttonTextType = type;
        bottomTextPaint.setColor(getButtonTextColor());
        invalidate();
    }

    public boolean isRedPointVisible() {
        return redPointShow;
    }

    public void setDrawables(Drawable normalDrawable, Drawable selectedDrawable) {
        drawables[0] = normalDrawable;
        drawables[1] = selectedDrawable;
        invalidate();
    }

    public void setDrawableResIds(int normalDrawableId, int selectedDrawableId) {
        this.normalDrawableId = normalDrawableId;
        this.selectedDrawableId = selectedDrawableId;
        drawables[0] = ThemeManager.getInstance().getDrawable(normalDrawableId);
        drawables[1] = ThemeManager.getInstance().getDrawable(selectedDrawableId);
        invalidate();
    }

    public String getBottomText() {
        return bottomText;
    }

    public String getCruTipText() {
        return tipsText;
    }

    public String getTipText() {
        return tipsText;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without a label the tab draws nothing, not even its icon.
        if (drawables.length == 0 || bottomText == null) return;
        Drawable drawable = drawables[selected ? 1 : 0];
        bottomTextPaint.getTextBounds(bottomText, 0, bottomText.length(), bottomTextBounds);
        // Icon, gap and label are centred as one block by splitting the leftover height evenly,
        // e.g. height 168, icon 78, label 30, gap 9 give an icon top of (168-78-30-9)/2 = 25.
        iconBounds.left = (getWidth() - iconSize) / 2;
        iconBounds.top = (getHeight() - iconSize - bottomTextBounds.height() - small) / 2;
        iconBounds.right = iconBounds.left + iconSize;
        iconBounds.bottom = iconBounds.top + iconSize;
        bottomTextBounds.left = (getWidth() - bottomTextBounds.width()) / 2;
        // The baseline sits one gap below the icon; subtracting the ascent, which is negative,
        // moves it down by the text's height above the baseline.
        bottomTextBounds.top = (int) (iconBounds.bottom + small - bottomTextPaint.ascent());
        // The paint is recoloured on each pass, so changes to selection, type or colors show up
        // without the setters touching the paint.
        bottomTextPaint.setColor(getButtonTextColor());
        canvas.drawText(bottomText, bottomTextBounds.left, bottomTextBounds.top, bottomTextPaint);

        // The dot and label are drawn before the canvas is scaled, so only the icon and the tip
        // badge follow the animation.
        if (redPointShow) {
            float radius = small;
            canvas.drawCircle(iconBounds.right, iconBounds.top, radius, redPointPaint);
        }
        canvas.scale(scale, scale, getWidth() / 2, getHeight() / 2);
        drawable.setBounds(iconBounds);
        drawable.draw(canvas);
        // The tip badge appears only on unselected tabs with non-empty text.
        if (!isSelected() && !TextUtils.isEmpty(tipsText)) {
            tipTextPaint.getTextBounds(tipsText, 0, tipsText.length(), tipTextBounds);
            Rect backR;
            // Both styles start the badge one gap from the top; the new style starts one gap left
            // of centre and is slightly taller, and the old style starts one gap right of centre.
            if (ABTestUtil.isNewTabTipStyle()) {
                backR = new Rect(
                        getWidth() / 2 - small, small,
                        tipMinWidth + tipTextBounds.width() + tipPaddingRight,
                        tipPaddingTop + tipTextBounds.height() + tipPaddingRight
                );
            } else {
                backR = new Rect(
                        getWidth() / 2 + small, small,
                        tipMinWidth + tipTextBounds.width() + tipPaddingLeft,
                        small + tipTextBounds.height() + tipPaddingRight
                );
            }
            tipBgDrawable.setBounds(backR);
            tipBgDrawable.draw(canvas);
            Paint.FontMetrics fontMetrics = tipTextPaint.getFontMetrics();
            // Because the font's top metric is negative, half of (box height - bottom - top),
            // offset by the box top at small, puts the middle of the text at the middle of the
            // box.
            float baseline = small + (backR.bottom - backR.top - fontMetrics.bottom - fontMetrics.top) / 2.0F;
            canvas.drawText(tipsText, backR.centerX(), baseline, tipTextPaint);
        }
    }

    @Override
    public void onThemeChanged(boolean isDay) {
        drawables[0] = ThemeManager.getInstance().getDrawable(normalDrawableId);
        drawables[1] = ThemeManager.getInstance().getDrawable(selectedDrawableId);
        colors[0] = ThemeManager.getInstance().getColor(R.color.bottom_tab_color);
        colors[1] = ThemeManager.getInstance().getColor(R.color.theme_color_tab_select);
        invalidate();
    }

    public void setBottomText(String text) {
        bottomText = text;
        invalidate();
    }

    public void setBottomTextNormalColor(int color) {
        // No redraw is requested; the colour is applied on the next draw, because onDraw recolours
        // the paint.
        colors[0] = color;
    }

    public void setButtonTextType(int type) {
        buttonTextType = type;
        invalidate();
    }

    @Override
    public void setPressed(boolean pressed) {
        // Skips the redraw when the pressed state is unchanged.
        if (isPressed() == pressed) return;
        super.setPressed(pressed);
        invalidate();
    }

    public void setRedPointShow(boolean redPointShow) {
        this.redPointShow = redPointShow;
        invalidate();
    }

    @Override
    public void setSelected(boolean selected) {
        // Deselecting only redraws; selecting also replays the scale animation.
        this.selected = selected;
        invalidate();
        if (selected) {
            // A running set is cancelled first because a new set would drive the same two
            // animators and the same scale field.
            if (animatorSet != null && animatorSet.isRunning()) {
                animatorSet.cancel();
            }
            animatorSet = new AnimatorSet();
            // The settle stage runs after the bounce stage ends, 350ms in total.
            animatorSet.play(settleAnimator).after(bounceAnimator);
            animatorSet.start();
        }
    }

    public void setTipBgDrawable(Drawable tipBgDrawable) {
        // Used for the tip badge from the next draw on; this setter requests no redraw.
        this.tipBgDrawable = tipBgDrawable;
    }

    public void setTipsText(String tipText) {
        this.tipsText = tipText;
        invalidate();
    }
}
