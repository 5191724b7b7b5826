package com.torbedor.iReader.read.TtsNew.listener;

/**
 * Told when a listened chapter needs paying and its fee page opened.
 */
public interface TtsFeeListener {
    void onFeePageOpened();
}
