/*
 * Holds one VIP privilege record: status, expiry time and date, full-screen and half-screen URLs,
 * and a type tag. fromJson maps server keys onto these fields, taking each URL from a primary key
 * with a fallback key. The URL getters append a page_source marker on first read and store the
 * result. Later reads therefore return that same string unchanged.
 */
package fendevia.vip;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 用户特权信息
 */
public class VipPrivilege {
    private int status;
    private String halfScreenUrl;
    private String fullScreenUrl;
    private long expireTime;
    private String expireDate;
    private String vipType;

    public static VipPrivilege fromJson(JSONObject jsonObject) {
        if (jsonObject == null) return null;

        VipPrivilege privilege = new VipPrivilege();
        // status is read from the "vipType" key, while the vipType field is set separately by the
        // caller. Missing keys give 0 or the empty string.
        privilege.setStatus(jsonObject.optInt("vipType"));
        privilege.setExpireTime(jsonObject.optLong("vipExpire"));
        privilege.setExpireDate(jsonObject.optString("expireDate"));
        // "url" takes precedence over "fullScreen"; with neither key present the URL is the empty
        // string.
        String fullScreenUrl = jsonObject.has("url") ? jsonObject.optString("url") : (jsonObject.has("fullScreen") ? jsonObject.optString("fullScreen") : "");
        privilege.setFullScreenUrl(fullScreenUrl);
        String halfScreenUrl = jsonObject.has("halfScreenUrl") ? jsonObject.optString("halfScreenUrl") : (jsonObject.has("halfScreen") ? jsonObject.optString("halfScreen") : "");
        privilege.setHalfScreenUrl(halfScreenUrl);

        return privilege;
    }

    /**
     * This constructor leaves vipType null.
     */
    public VipPrivilege(int mStatus, String mHalfScreenOrderUrl, String mFullScreenOrderUrl, long mExpireTime, String mPrivilegeExpireDate) {
        this.status = mStatus;
        this.halfScreenUrl = mHalfScreenOrderUrl;
        this.fullScreenUrl = mFullScreenOrderUrl;
        this.expireTime = mExpireTime;
        this.expireDate = mPrivilegeExpireDate;
    }

    public VipPrivilege() {
    }

    public void setHalfScreenUrl(String halfScreenUrl) {
        this.halfScreenUrl = halfScreenUrl;
    }

    public String getFullScreenUrl() {
        // Null or empty URLs, and URLs that already contain page_source, are returned as they are;
        // this check keeps repeated calls from appending the marker twice.
        if (TextUtils.isEmpty(fullScreenUrl) || fullScreenUrl.contains("page_source")) return fullScreenUrl;
        // Picks the separator: "a?x=1" becomes "a?x=1&page_source=full_page", while "a" becomes
        // "a?page_source=full_page".
        if (fullScreenUrl.contains("?")) {
            fullScreenUrl += "&page_source=full_page";
        } else {
            fullScreenUrl += "?page_source=full_page";
        }
        return fullScreenUrl;
    }

    public String getHalfScreenUrl() {
        if (TextUtils.isEmpty(halfScreenUrl) || halfScreenUrl.contains("page_source")) return halfScreenUrl;
        // Same rule as the full-screen getter, with half_page as the value: "a" becomes
        // "a?page_source=half_page".
        if (halfScreenUrl.contains("?")) {
            halfScreenUrl += "&page_source=half_page";
        } else {
            halfScreenUrl += "?page_source=half_page";
        }
        return halfScreenUrl;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public int getStatus() {
        return status;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public String getVipType() {
        return vipType;
    }

    public void setFullScreenUrl(String fullScreenUrl) {
        this.fullScreenUrl = fullScreenUrl;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setVipType(String vipType) {
        this.vipType = vipType;
    }

    @Override
    public String toString() {
        return "PrivilegeData{" +
                "mStatus=" + status +
                ", mHalfScreenOrderUrl='" + halfScreenUrl + '\'' +
                ", mFullScreenOrderUrl='" + fullScreenUrl + '\'' +
                ", mPrivilegeExpireTime=" + expireTime +
                ", mPrivilegeExpireDate='" + expireDate + '\'' +
                ", vipType='" + vipType + '\'' +
                '}';
    }
}
