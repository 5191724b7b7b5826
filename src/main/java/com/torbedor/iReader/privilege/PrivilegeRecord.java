package com.torbedor.iReader.privilege;

/**
 * One privilege of the user: its kind on the server ("vip_type_server_default" or
 * "vip_type_server_unlock"), its end (seconds since the epoch) and its order page.
 */
public class PrivilegeRecord {
    private int vipCodeType;
    private String payText;
    private String packageId;
    private long expireSeconds;
    private String productId;
    private String skuIds;
    private String vipTypeServer;
    private String url;

    public PrivilegeRecord(int vipCodeType, String payText, String packageId, long expireSeconds, String productId) {
        this.vipCodeType = vipCodeType;
        this.payText = payText;
        this.packageId = packageId;
        this.expireSeconds = expireSeconds;
        this.productId = productId;
        this.vipTypeServer = "vip_type_server_default";
    }

    public void setSkuIds(String skuIds) {
        this.skuIds = skuIds;
    }

    public String getVipTypeServer() {
        return vipTypeServer;
    }

    public void setVipTypeServer(String vipTypeServer) {
        this.vipTypeServer = vipTypeServer;
    }

    public int getVipCodeType() {
        return vipCodeType;
    }

    public long getExpireSeconds() {
        return expireSeconds;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
