package com.torbedor.iReader.read.TtsNew.listener;

/**
 * Told when the speech engine can't start because it is not installed.
 */
public interface TtsNotInstallListener {
    void onNotInstalled();
}
