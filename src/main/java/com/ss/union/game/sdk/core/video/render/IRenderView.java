package com.ss.union.game.sdk.core.video.render;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

/**
 * The view a video is drawn on: a SurfaceView (holder) or a TextureView (surface).
 */
public interface IRenderView {
    interface RenderListener {
        void onSizeChanged(int width, int height);

        void onSurfaceCreated();

        void onSurfaceDestroyed();
    }

    View createView(Context context);

    void setRenderListener(RenderListener listener);

    SurfaceHolder getSurfaceHolder();

    Surface getSurface();

    boolean isAvailable();

    void setSize(int width, int height);
}
