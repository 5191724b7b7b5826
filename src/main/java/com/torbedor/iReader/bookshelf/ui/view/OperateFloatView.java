/*
 * Shows a floating image with a close button in its top-right corner; the button stays hidden
 * until the image has loaded. setData stores the item and loads its image URL with Glide. It takes
 * a GIF path when the URL's path ends in .gif and a bitmap path otherwise. Taps on the image or on
 * the close button go to the FloatClickListener together with the item setData last stored, or
 * null before the first call.
 */
package com.torbedor.iReader.bookshelf.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.chaozh.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.glide.Glide;
import com.torbedor.iReader.cache.glide.Priority;
import com.torbedor.iReader.cache.glide.load.engine.DiskCacheStrategy;
import com.torbedor.iReader.cache.glide.load.resource.gif.GifDrawable;
import com.torbedor.iReader.cache.glide.request.GenericRequest;
import com.torbedor.iReader.cache.glide.request.RequestListener;
import com.torbedor.iReader.cache.glide.request.animation.GlideAnimation;
import com.torbedor.iReader.cache.glide.request.target.SimpleTarget;
import com.torbedor.iReader.cache.glide.request.target.Target;
import com.torbedor.iReader.cache.glide.signature.StringSignature;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fetcher.OperateData;

public class OperateFloatView extends RelativeLayout
{

    private ImageView imageView, closeButton;
    private OperateData data;
    private FloatClickListener floatClickListener;

    public OperateFloatView(@NonNull Context context)
    {
        super(context);
        initViews(context);
    }

    private void initViews(Context context)
    {
        setId(R.id.id_time);
        imageView = new ImageView(context);
        imageView.setId(R.id.iv);
        // The image fills the whole view. The close button is added after it, so RelativeLayout
        // draws the button on top.
        LayoutParams params = new LayoutParams(-1, -1);
        addView(imageView, params);

        closeButton = new ImageView(context);
        closeButton.setId(com.alimm.tanx.ui.R.id.iv_close);
        closeButton.setImageResource(R.drawable.ic_close_float);
        // INVISIBLE rather than GONE keeps the button's space in the layout while the image loads.
        closeButton.setVisibility(INVISIBLE);
        LayoutParams params1 = new LayoutParams(-2, -2);
        params1.addRule(ALIGN_PARENT_RIGHT);
        int padding = Util.dipToPixel2(2);
        closeButton.setPadding(padding, padding, padding, padding);
        addView(closeButton, params1);

        closeButton.setOnClickListener(new OnClickListener()
        {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v)
            {
                if (floatClickListener != null)
                {
                    floatClickListener.onCloseClick(OperateFloatView.this, data);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        imageView.setOnClickListener(new OnClickListener()
        {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v)
            {
                if (floatClickListener != null)
                {
                    floatClickListener.onFloatClick(OperateFloatView.this, data);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    public void setData(OperateData item)
    {
        this.data = item;
        // The item and its image URL must be non-null. Uri.getPath leaves out the query, so a URL
        // like .../a.gif?v=2 still takes the GIF branch.
        Uri uri = Uri.parse(data.getImageUrl());
        String path = uri.getPath();
        if (path != null && path.endsWith(".gif"))
        {
            // The URL string is added to the cache key as a signature, and the source data is kept
            // in the disk cache.
            Glide.with(APP.getAppContext()).load(uri).asGif().signature(new StringSignature(data
                    .getImageUrl())).diskCacheStrategy(DiskCacheStrategy.SOURCE).priority(Priority.HIGH).crossFade().listener(new RequestListener<Uri, GifDrawable>()
            {
                @Override
                public boolean onException(Exception e, Uri model, Target<GifDrawable> target, boolean isFirstResource)
                {
                    // Returning false on failure leaves Glide's normal failure handling in place,
                    // and the close button stays hidden.
                    return false;
                }

                @Override
                public boolean onResourceReady(GifDrawable resource, Uri model, Target<GifDrawable> target,
                                               boolean isFromMemoryCache, boolean isFirstResource)
                {
                    // Returning false lets Glide still put the GIF into imageView. The close
                    // button appears once the resource is ready.
                    closeButton.setVisibility(VISIBLE);
                    return false;
                }
            }).into(imageView);
        } else
        {
            // Padding is set only in the bitmap branch, so a GIF shown after a padded bitmap keeps
            // that padding.
            if (item.needPadding())
            {
                imageView.setPadding(Util.dipToPixel2(16), Util.dipToPixel2(8), Util.dipToPixel2(16), Util
                        .dipToPixel2(7));
            } else
            {
                imageView.setPadding(0, 0, 0, 0);
            }
            // The bitmap is loaded into a custom target and set on imageView by hand, so the image
            // and the close button appear together.
            Glide.with(getContext()).load(item.getImageUrl()).asBitmap().into(new SimpleTarget<Bitmap>()
            {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation,
                                            GenericRequest request, boolean isFromMemoryCache)
                {
                    closeButton.setVisibility(VISIBLE);
                    imageView.setImageBitmap(resource);
                }
            });
        }
    }

    public OperateData getData()
    {
        return data;
    }

    /**
     * The listener is read on each tap, so it can be set before or after setData.
     */
    public void setFloatClickListener(FloatClickListener floatClickListener)
    {
        this.floatClickListener = floatClickListener;
    }

    public interface FloatClickListener
    {
        void onFloatClick(OperateFloatView view, OperateData item);

        void onCloseClick(OperateFloatView view, OperateData item);
    }
}
