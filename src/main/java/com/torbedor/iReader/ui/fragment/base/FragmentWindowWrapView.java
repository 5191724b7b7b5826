/*
 * Wraps a fragment's content view so that its drawing can be switched off and on again. While
 * drawing is off, every layout request, invalidation and animation invalidation is dropped,
 * touches are swallowed, and invalidation stops climbing to the parent. suspendDrawing unregisters
 * nested RecyclerViews from the gap worker, detaches all children and sets the parent's "mAdded"
 * field to false by reflection. resumeDrawing sets that field back to true and asks for a new
 * layout and redraw. Drawing applies an optional upward shift, lets a pre-draw listener skip the
 * frame, and covers the children with a dark overlay in night mode.
 */
package com.torbedor.iReader.ui.fragment.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.IreaderGapWorker;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.BuildUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.lang.reflect.Field;

/**
 * 该view用於包裝每個Fragment要添加的view 能够控制在当前fragment不展示的时候停止所有view的绘制
 */
public class FragmentWindowWrapView extends FrameLayout {
    // Looked up once by reflection and shared by all instances.
    private static Field mAddedField;
    /**
     * The reflective lookup runs only on the first suspend that finds a parent, using that
     * parent's class; every later instance reuses the result, even a null one.
     */
    private static boolean fieldResolved;
    /**
     * Read once when the class loads; it decides whether onLayout computes translateY at all.
     */
    private static boolean needsTopOffset = BuildUtil.isNeedTopOffset();

    /**
     * When set and its onPreDraw returns true, dispatchDraw skips the children and the night
     * overlay for that frame.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    private boolean drawingEnabled = true;
    /**
     * Vertical canvas shift applied before the children are drawn; it stays 0 unless onLayout sets
     * it.
     */
    private int translateY = 0;

    // Dim overlay drawn in night mode
    private Paint nightPaint = new Paint();

    public FragmentWindowWrapView(@NonNull Context context) {
        super(context);
        nightPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // Black with alpha 0x99 (153 of 255), drawn over the children to dim them.
        nightPaint.setColor(Color.argb(Math.round(0x99),0,0,0));
    }

    /**
     * Walks the tree depth-first. It ignores any view that is not a ViewGroup, and it stops at
     * each RecyclerView without looking inside it, so only outermost RecyclerViews are
     * unregistered.
     */
    private void removeRecyclerViews(View view)
    {
        if(view == null || !Util.instanceOfClass(view.getClass(), ViewGroup.class))return;
        if(Util.instanceOfClass(view.getClass(), RecyclerView.class))
        {
            RecyclerView rv = (RecyclerView) view;
            IreaderGapWorker.removeRecyclerView(rv);
        }
        else
        {
            ViewGroup viewGroup = (ViewGroup) view;
            for(int i = viewGroup.getChildCount() - 1; i >=0 ; i--)
            {
                View v = viewGroup.getChildAt(i);
                removeRecyclerViews(v);
            }
        }
    }

    /**
     * Stops layout and drawing, detaches the children and marks the parent as not added.
     */
    public void suspendDrawing(){
        // Cleared first, so the overrides below already ignore layout and invalidate requests
        // while the children are being detached.
        drawingEnabled = false;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            removeRecyclerViews(this);
        }
        super.detachAllViewsFromParent();
        // With no parent, the lookup is left unresolved and is tried again on the next suspend.
        if(!fieldResolved && getParent() != null){
            fieldResolved = true;
            mAddedField = Util.getFieldInClass(getParent().getClass(), "mAdded");
        }
        try {
            if(mAddedField != null){
                // A failed write is only logged; the children stay detached either way.
                mAddedField.set(getParent(), false);
            }
        } catch (Throwable e) {
            LOG.e(e);
        }
    }

    /**
     * Marks the parent as added again.
     */
    public void resumeDrawing(){
        // Must be set before requestLayout and invalidate below, because the overrides drop both
        // calls while drawing is off.
        drawingEnabled = true;
        try {
            // If the field was never resolved, resuming only relayouts and redraws.
            if(mAddedField != null){
                mAddedField.set(getParent(), true);
            }
        } catch (Throwable e) {
            LOG.e(e);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas){
        if(translateY != 0) canvas.translate(0,translateY);
        // The empty branch means "skip drawing": the listener returned true, so nothing else is
        // drawn, though the translate has already been applied.
        if(preDrawListener != null && preDrawListener.onPreDraw()){}
        else {
            super.dispatchDraw(canvas);
            if(ConfigMgr.getInstance().getGeneralConfig().mEnableNight) {
                // Drawn after the children so the overlay covers them.
                canvas.drawRect(0, 0, getWidth(), getHeight(), nightPaint);
            }
        }
    }

    @Override
    public void forceLayout() {
        if(!drawingEnabled)return;
        super.forceLayout();
    }

    @Override
    public void invalidate() {
        if(!drawingEnabled)return;
        super.invalidate();
    }

    @Override
    public ViewParent invalidateChildInParent(int[] location, Rect dirty) {
        // Returning null ends the walk up the tree, so children's invalidations never reach the
        // window.
        if(!drawingEnabled)return null;
        return super.invalidateChildInParent(location, dirty);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if(needsTopOffset) {
            int[] pos = new int[2];
            getLocationOnScreen(pos);
            // Shifts the content up only when the view's top on screen equals the menu header
            // height. For example, a top of MENU_HEAD_HEI gives translateY = -MENU_HEAD_HEI, which
            // moves drawing to the screen top.
            if(pos[1] == IMenu.MENU_HEAD_HEI) translateY = -pos[1];
        }
    }

    @Override
    public void postInvalidateOnAnimation() {
        if(!drawingEnabled)return;
        super.postInvalidateOnAnimation();
    }

    @Override
    public void requestLayout() {
        if(!drawingEnabled)return;
        super.requestLayout();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While drawing is suspended every touch event is reported as consumed, and nothing is
        // passed to the children.
        if(drawingEnabled)return super.dispatchTouchEvent(ev);
        return true;
    }

    public void setOnPreDrawListener(ViewTreeObserver.OnPreDrawListener listener){
        preDrawListener = listener;
    }

    @Override
    public void invalidate(Rect dirty) {
        if(!drawingEnabled)return;
        super.invalidate(dirty);
    }

    @Override
    public void postInvalidateOnAnimation(int left, int top, int right, int bottom) {
        if(!drawingEnabled)return;
        super.postInvalidateOnAnimation(left, top, right, bottom);
    }

    @Override
    public void invalidate(int l, int t, int r, int b) {
        if(!drawingEnabled)return;
        super.invalidate(l, t, r, b);
    }
}
