package com.torbedor.iReader.cloud3.vo;

import java.util.ArrayList;

public interface CloudListener {
    void onError(int errCode);

    void onFinish(ArrayList result);
}
