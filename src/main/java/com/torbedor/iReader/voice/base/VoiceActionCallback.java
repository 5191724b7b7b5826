package com.torbedor.iReader.voice.base;

/**
 * The answer to an audio action (fee check, chapter list): on the main thread.
 */
public interface VoiceActionCallback<T> {
    void onActionSuccess(T result);

    void onActionFailed(int code, String msg);
}
