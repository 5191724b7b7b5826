package com.torbedor.iReader.privilege;

import com.torbedor.iReader.tools.Util;

/**
 * The listening (unlock) VIP the server records: in force until its end.
 */
public class TtsPrivilege {
    private PrivilegeRecord record;

    public void updateRecord(PrivilegeRecord record) {
        this.record = record;
    }

    public boolean isInPrivilegeTime() {
        return record != null && record.getVipCodeType() > 0
                && record.getExpireSeconds() * 1000 > Util.getServerTimeOrPhoneTime();
    }
}
