package com.ss.union.game.sdk.common.ui.roundedimageview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The rounded image view under the SDK's name: the com.makeramen:roundedimageview view.
 */
public class RoundedImageView extends com.makeramen.roundedimageview.RoundedImageView {
    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
