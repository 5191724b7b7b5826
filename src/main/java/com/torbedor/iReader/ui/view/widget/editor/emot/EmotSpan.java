package com.torbedor.iReader.ui.view.widget.editor.emot;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotInfo;
import com.torbedor.iReader.ui.view.widget.editor.db.ZyEditorEmotDAO;

import fendevia.span.VerticalImageSpan;

/**
 * An emoji of an image pack in text, found by its name among the stored emojis: its picture
 * once loaded, a plain square before.
 */
public class EmotSpan extends VerticalImageSpan {
    private final String name;

    public EmotSpan(String name) {
        super(new EmotDrawable());
        this.name = name;
        setSize(Util.dipToPixel2(20));
        for (EmotInfo emot : ZyEditorEmotDAO.getInstance().queryAll()) {
            if (name.equals(emot.name) && emot.sticker_url != null) {
                ((EmotDrawable) getDrawable()).load(emot.sticker_url);
                break;
            }
        }
    }

    public String getName() {
        return name;
    }

    public void setSize(int size) {
        getDrawable().setBounds(0, 0, size, size);
    }

    private static class EmotDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private Bitmap bitmap;

        void load(String url) {
            final String key = PluginRely.getDownloadFullIconPathHashCode(url);
            bitmap = VolleyLoader.getInstance().getCachedBitmap(key);
            if (bitmap != null) {
                return;
            }
            VolleyLoader.getInstance().get(url, key, new ImageListener() {
                @Override
                public void onErrorResponse(ErrorVolley error) {
                }

                @Override
                public void onResponse(ImageContainer container, boolean isImmediate) {
                    bitmap = container.mBitmap;
                    invalidateSelf();
                }
            });
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            if (bitmap != null && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, null, bounds, paint);
            } else {
                paint.setColor(0xFFE0E0E0);
                canvas.drawRect(bounds, paint);
            }
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
