package com.torbedor.iReader.privilege;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;

/**
 * The regular VIP: in force while the server's record has a VIP type and an end in the future.
 */
public class VipPrivilege {
    private PrivilegeRecord record;

    public void clearCache() {
        record = null;
    }

    public void updateRecord(PrivilegeRecord record) {
        this.record = record;
    }

    public long getRemainingSeconds() {
        if (record == null || record.getVipCodeType() <= 0) {
            return 0;
        }
        return Math.max(record.getExpireSeconds() - Util.getServerTimeOrPhoneTime() / 1000, 0);
    }

    public boolean isInVipTime() {
        return getRemainingSeconds() > 0;
    }

    /**
     * Also writes the end date (yyyy-MM-dd) into info while in force.
     */
    public boolean isInVipTimeWithInfo(StringBuilder info) {
        boolean inTime = isInVipTime();
        if (inTime && info != null) {
            info.append(DATE.getDateYMD(record.getExpireSeconds() * 1000));
        }
        return inTime;
    }

    public String getDefaultUrl() {
        return record != null && !StringUtil.isEmpty(record.getUrl()) ? record.getUrl() : URL.URL_VIP_ORDER + "?type=default";
    }

    public String getUnlockUrl() {
        return URL.URL_VIP_ORDER + "?type=unlock";
    }
}
