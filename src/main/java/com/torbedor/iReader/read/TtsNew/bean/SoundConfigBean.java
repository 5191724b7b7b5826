package com.torbedor.iReader.read.TtsNew.bean;

/**
 * The listening config of a book from the server: today's listening time and the coins earned
 * today by listening. An empty bean holds zeros.
 */
public class SoundConfigBean {
    public long ttsTime;
    public int todayCoin;

    public long getTtsTime() {
        return ttsTime;
    }

    public int getTodayCoin() {
        return todayCoin;
    }
}
