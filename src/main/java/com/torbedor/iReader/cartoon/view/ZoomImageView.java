package com.torbedor.iReader.cartoon.view;

import android.content.Context;
import android.widget.ImageView;

/**
 * A comic page with scrolling comments (danmu) over it, which can be switched off.
 */
public class ZoomImageView extends ImageView {

    private boolean mDanmuEnabled = true;

    public ZoomImageView(Context context) {
        super(context);
    }

    public boolean isDanmuEnabled() {
        return mDanmuEnabled;
    }

    public void setDanmuEnabled(boolean enabled) {
        mDanmuEnabled = enabled;
    }

    /** The comments moved: draw again. */
    public void refreshDanmu() {
        postInvalidate();
    }
}
