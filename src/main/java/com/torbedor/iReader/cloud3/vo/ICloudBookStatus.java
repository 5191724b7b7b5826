package com.torbedor.iReader.cloud3.vo;

import android.view.View;

public interface ICloudBookStatus {
    void onEventChangeStatus(View view);
}
