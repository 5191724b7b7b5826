/*
 * Stand-in for the AppLog analytics SDK's init settings (the real SDK is not available): keeps
 * what it is given.
 */
package com.bytedance.applog;

public class InitConfig {
    public final String appId;
    public final String channel;
    public boolean enablePlay;
    public boolean abEnable;
    public boolean autoStart;
    public boolean monitorEnabled;
    public boolean macEnable;
    public boolean imeiEnable;
    public boolean oaidEnabled;
    public boolean androidIdEnabled;
    public boolean iccIdEnabled;
    public boolean serialNumberEnable;
    public String appImei;
    public ILogger logger;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void setEnablePlay(boolean v) { enablePlay = v; }
    public void setAbEnable(boolean v) { abEnable = v; }
    public void setAutoStart(boolean v) { autoStart = v; }
    public void setMonitorEnabled(boolean v) { monitorEnabled = v; }
    public void setMacEnable(boolean v) { macEnable = v; }
    public void setImeiEnable(boolean v) { imeiEnable = v; }
    public void setOaidEnabled(boolean v) { oaidEnabled = v; }
    public void setAndroidIdEnabled(boolean v) { androidIdEnabled = v; }
    public void setIccIdEnabled(boolean v) { iccIdEnabled = v; }
    public void setSerialNumberEnable(boolean v) { serialNumberEnable = v; }
    public void setAppImei(String v) { appImei = v; }
    public void setLogger(ILogger v) { logger = v; }
}
