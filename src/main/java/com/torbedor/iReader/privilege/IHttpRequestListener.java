package com.torbedor.iReader.privilege;

public interface IHttpRequestListener<T> {
    void onSuccess(T t);

    void onFailed(int errorCode, String errorMsg);
}
