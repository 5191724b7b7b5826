package com.torbedor.iReader.read.TtsNew.listener;

/**
 * The answer of a player request to the server.
 */
public interface TTSNetListener<A, B> {
    void onSuccess(A a, B b);

    void onFail(int code, String msg);
}
