package com.torbedor.iReader.read.TtsNew.utils;

import android.arch.lifecycle.LiveData;

/**
 * A LiveData of messages: a code (what), a value and an error text, posted to the main thread.
 */
public class MsgLiveData<T> extends LiveData<MsgLiveData.MsgData<T>> {

    public static class MsgData<T> {
        public int what;
        public T value;
        public String errMsg;
    }

    public void postValue(int what) {
        postValue(what, null, null);
    }

    public void postValue(int what, T value) {
        postValue(what, value, null);
    }

    public void postValue(int what, String errMsg) {
        postValue(what, null, errMsg);
    }

    public void postValue(int what, T value, String errMsg) {
        MsgData<T> data = new MsgData<>();
        data.what = what;
        data.value = value;
        data.errMsg = errMsg;
        postValue(data);
    }
}
