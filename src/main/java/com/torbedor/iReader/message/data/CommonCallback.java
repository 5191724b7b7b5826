package com.torbedor.iReader.message.data;

public interface CommonCallback<T> {

    void onFail(Exception e);

    void onComplete(T result);
}
