package com.torbedor.iReader.message.data;

public interface ActionCallback<T> {

    void onActionSuccess(T result);

    void onActionFailed(T error);
}
