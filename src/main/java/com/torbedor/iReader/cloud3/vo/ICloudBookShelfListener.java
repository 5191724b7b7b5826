package com.torbedor.iReader.cloud3.vo;

import java.util.List;

public interface ICloudBookShelfListener<T> {
    void onFinish(int syncState, List<T> list, int from, int total);

    void onError(String errorDesc);
}
