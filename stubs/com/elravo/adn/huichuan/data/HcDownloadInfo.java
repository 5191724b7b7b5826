// Stand-in for the Huichuan ad SDK (not available here).
package com.elravo.adn.huichuan.data;

import java.io.Serializable;

public class HcDownloadInfo implements Serializable {
    public final String appName;
    public final String packageName;
    public final long sizeBytes;

    public HcDownloadInfo(String appName, String packageName, long sizeBytes) {
        this.appName = appName;
        this.packageName = packageName;
        this.sizeBytes = sizeBytes;
    }
}
