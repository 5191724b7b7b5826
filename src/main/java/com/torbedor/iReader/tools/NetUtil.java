package com.torbedor.iReader.tools;

import com.torbedor.iReader.app.Device;

public class NetUtil {
    public static boolean isNetworkAvailable() {
        return Device.getNetType() != -1;
    }
}
