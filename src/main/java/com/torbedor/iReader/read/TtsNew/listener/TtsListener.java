package com.torbedor.iReader.read.TtsNew.listener;

import com.torbedor.iReader.Plug.Tts.TTSStatus;

/**
 * What the player page hears from the read-aloud engine.
 */
public interface TtsListener {
    void onTitleChanged(String name);

    void onChapterIndexChanged(int index);

    void onProgressChanged(int progress);

    void onPlayStateChanged(int ttsStatus);

    void onVoiceListLoaded(String[] names, String[] ids);

    void onVoiceNameChanged();

    void onBindPosition();

    String[] getVoiceIds();

    String[] getVoiceNames();

    void onStatusChanged(TTSStatus state);

    void onVoiceStatus(int status);
}
