package fendevia.privacy;

import java.util.List;

/**
 * What the host allows the SDK to collect for ads and analytics; the host overrides the members
 * it decides. AppLog reads it through the is... names, the ad part through the canUse... names.
 */
public abstract class AdPrivacyConfig {
    private String devOaid;

    public boolean canUseAndroidId() {
        return true;
    }

    public boolean canReadAppList() {
        return true;
    }

    public String getAndroidId() {
        return null;
    }

    public List<String> getAppList() {
        return null;
    }

    public String getDevImei() {
        return null;
    }

    public String getDevOaid() {
        return devOaid;
    }

    public void setDevOaid(String oaid) {
        devOaid = oaid;
    }

    public List<String> getInstalledPackages() {
        return null;
    }

    public PrivacyLocation getLocation() {
        return null;
    }

    public String getMacAddress() {
        return null;
    }

    public boolean canUseLocation() {
        return true;
    }

    public boolean canUseMacAddress() {
        return true;
    }

    public boolean canUseOaid() {
        return true;
    }

    public boolean canUsePhoneState() {
        return true;
    }

    public boolean canUseRecordAudio() {
        return true;
    }

    public boolean canUseWifiState() {
        return true;
    }

    public boolean canUseWriteExternal() {
        return true;
    }

    public boolean isLimitPersonalAds() {
        return false;
    }

    public boolean isMacEnable() {
        return canUseMacAddress();
    }

    public String getImei() {
        return getDevImei();
    }

    public boolean isOaidEnable() {
        return canUseOaid();
    }

    public boolean isAndroidIdEnable() {
        return canUseAndroidId();
    }

    public boolean isIccIdEnable() {
        return canUsePhoneState();
    }
}
