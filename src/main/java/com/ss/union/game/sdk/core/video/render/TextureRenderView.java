package com.ss.union.game.sdk.core.video.render;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Draws the video on a TextureView.
 */
public class TextureRenderView implements IRenderView, TextureView.SurfaceTextureListener {
    private TextureView view;
    private Surface surface;
    private RenderListener listener;

    @Override
    public View createView(Context context) {
        view = new TextureView(context);
        view.setSurfaceTextureListener(this);
        return view;
    }

    @Override
    public void setRenderListener(RenderListener listener) {
        this.listener = listener;
    }

    @Override
    public SurfaceHolder getSurfaceHolder() {
        return null;
    }

    @Override
    public Surface getSurface() {
        return surface;
    }

    @Override
    public boolean isAvailable() {
        return surface != null;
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
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (listener != null) {
            listener.onSurfaceCreated();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        if (listener != null) {
            listener.onSizeChanged(width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (listener != null) {
            listener.onSurfaceDestroyed();
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
