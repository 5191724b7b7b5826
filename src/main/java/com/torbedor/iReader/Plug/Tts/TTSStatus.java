package com.torbedor.iReader.Plug.Tts;

/**
 * States of the read-aloud engine.
 */
public enum TTSStatus {
    Uninit,
    Inited,
    Play,
    Pause,
    Stop
}
