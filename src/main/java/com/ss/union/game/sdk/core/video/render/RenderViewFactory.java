package com.ss.union.game.sdk.core.video.render;

import com.ss.union.game.sdk.core.video.VideoModule;

/**
 * The renderer the video module's settings choose.
 */
public class RenderViewFactory {
    public static IRenderView create() {
        if (VideoModule.getConfig() == null || VideoModule.getConfig().useTextureView) {
            return new TextureRenderView();
        }
        return new SurfaceRenderView();
    }
}
