package com.torbedor.iReader.read.ui;

/**
 * Told when the user starts listening from the listening guide.
 */
public interface TTSGuideListener {
    void onGuideStart();
}
