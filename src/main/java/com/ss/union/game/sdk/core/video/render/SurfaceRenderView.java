package com.ss.union.game.sdk.core.video.render;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Draws the video on a SurfaceView.
 */
public class SurfaceRenderView implements IRenderView, SurfaceHolder.Callback {
    private SurfaceView view;
    private SurfaceHolder holder;
    private RenderListener listener;

    @Override
    public View createView(Context context) {
        view = new SurfaceView(context);
        view.getHolder().addCallback(this);
        return view;
    }

    @Override
    public void setRenderListener(RenderListener listener) {
        this.listener = listener;
    }

    @Override
    public SurfaceHolder getSurfaceHolder() {
        return holder;
    }

    @Override
    public Surface getSurface() {
        return holder == null ? null : holder.getSurface();
    }

    @Override
    public boolean isAvailable() {
        return holder != null;
    }

    @Override
    public void setSize(int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            params.width = width;
            params.height = height;
            view.setLayoutParams(params);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        if (listener != null) {
            listener.onSurfaceCreated();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        if (listener != null) {
            listener.onSizeChanged(width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if (listener != null) {
            listener.onSurfaceDestroyed();
        }
        holder = null;
    }
}
