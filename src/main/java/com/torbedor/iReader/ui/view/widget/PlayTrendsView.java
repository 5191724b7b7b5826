package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The playing-bars mark next to something being listened to.
 */
public class PlayTrendsView extends View {
    public PlayTrendsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
