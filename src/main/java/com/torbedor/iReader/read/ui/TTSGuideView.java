/*
 * Covers its parent with a half-transparent black layer holding the speech-reading guide and leads
 * the user through two taps. The first tap on the layer, while the start button is gone, reveals
 * the button. refreshState then swaps the hint from the tap picture to the drag picture and paints
 * the button. A tap on the button calls the listener's onGuideStart. Taps that Util.inQuickClick
 * flags are dropped, and every click path reports to analytics.
 */
package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.ui.BackgroundDrawables;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;

/****************************************************************
 * 描 述： 听书引导
 ****************************************************************/
public class TTSGuideView extends RelativeLayout implements View.OnClickListener {
    /**
     * Inflating with this as root returns this view itself, so taps on the overlay that no
     * clickable child takes arrive here.
     */
    private View       guideView;
    private ImageView  clickImage;
    private TextView   startButton;
    private TTSGuideListener listener;

    public TTSGuideView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        setBackgroundColor(APP.getResources().getColor(R.color.zz_black_50_percent_transparent));
        guideView = RelativeLayout.inflate(context, R.layout.guide_tts_layout, this);
        clickImage = guideView.findViewById(R.id.Id_guide_tts_click_Iv);
        startButton = guideView.findViewById(R.id.Id_guide_tts_start_btn);

        guideView.setOnClickListener(this);
        startButton.setOnClickListener(this);
    }

    /**
     * Counts INVISIBLE as visible; only GONE means the button has not been revealed yet.
     */
    private boolean isStartButtonVisible() {
        return startButton.getVisibility() != View.GONE;
    }

    /**
     * The night and day backgrounds differ only in the final color argument.
     */
    private Drawable getBtnBg() {
        if (PluginRely.getEnableNight()) {
            return BackgroundDrawables.createRoundRectDrawable(Util.dipToPixel2(2), 0xFF333333,
                    Util.dipToPixel2(20), Util.dipToPixel2(20),
                    Util.dipToPixel2(20), Util.dipToPixel2(20), 0xFF331200);
        } else {
            return BackgroundDrawables.createRoundRectDrawable(Util.dipToPixel2(2), 0xFF333333,
                    Util.dipToPixel2(20), Util.dipToPixel2(20),
                    Util.dipToPixel2(20), Util.dipToPixel2(20), 0xFFFFDC00);
        }
    }

    /**
     * Chooses the day or night hint image by whether the start button is shown, and rebuilds the
     * button background only while it is shown; calling it again after night mode changes updates
     * both.
     */
    public void refreshState() {
        if (isStartButtonVisible()) {
            clickImage.setImageResource(PluginRely.getEnableNight() ? R.drawable.ic_guide_tts_drag_night : R.drawable.ic_guide_tts_drag);
            startButton.setBackground(getBtnBg());
        } else {
            clickImage.setImageResource(PluginRely.getEnableNight() ? R.drawable.ic_guide_tts_click_night : R.drawable.ic_guide_tts_click);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        // 点击蒙层， 展示 开始按钮
        if (v == guideView) {
            // Once the button is showing, further taps on the overlay are only tracked.
            if (isStartButtonVisible()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            startButton.setVisibility(VISIBLE);
            refreshState();
        } else if (v == startButton) {
            // 点击开始按钮， 通知监听者
            if (listener != null) {
                listener.onGuideStart();
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Until a listener is set, tapping the start button does nothing beyond tracking.
     */
    public void setListener(TTSGuideListener listener) {
        this.listener = listener;
    }
}
