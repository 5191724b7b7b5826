/*
 * Menu variant of the TTS floating ball that cannot be dragged, is visible from construction and
 * uses its own night overlay and night background.
 */
package com.torbedor.iReader.read.TtsNew.floatView;

import android.content.Context;
import android.support.annotation.NonNull;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.plugin.PluginRely;

/**
 * TTS 菜单 悬浮球
 */
public class TTSMenuFloatingView  extends TTSFloatingView {


    public TTSMenuFloatingView(@NonNull Context context) {
        super(context);
        updateSupportDragStatus(false);
        setVisibility(VISIBLE);
        // The superclass constructor has already called this class's onNightChange override, so
        // only the overlay drawable is set here.
        mNightLayer.setBackgroundResource(R.drawable.float_round_player_read_layer_night);

    }



    @Override
    public void onNightChange() {
        boolean isNight = PluginRely.getEnableNight();
        mNightLayer.setVisibility( isNight? VISIBLE : INVISIBLE);
        // The day background is the same as the base view's.
        mPlayerLayout.setBackgroundResource(
                isNight ? R.drawable.float_round_player_read_bg_night : R.drawable.float_round_player_bg);
    }

}
