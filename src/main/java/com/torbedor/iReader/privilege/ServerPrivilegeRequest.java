package com.torbedor.iReader.privilege;

import java.util.ArrayList;

import fendevia.vip.ResultCallback;
import fendevia.vip.VipInfoLoader;
import fendevia.vip.VipPrivilege;

/**
 * Loads the user's privileges from the server (through VipInfoLoader) as records.
 */
public class ServerPrivilegeRequest {
    private final VipInfoLoader loader;
    private volatile boolean canceled;

    public ServerPrivilegeRequest(final IHttpRequestListener<ArrayList<PrivilegeRecord>> listener) {
        loader = new VipInfoLoader(new ResultCallback<ArrayList<VipPrivilege>>() {
            @Override
            public void onSuccess(ArrayList<VipPrivilege> list) {
                if (canceled) {
                    return;
                }
                ArrayList<PrivilegeRecord> records = new ArrayList<>();
                if (list != null) {
                    for (VipPrivilege info : list) {
                        PrivilegeRecord record = new PrivilegeRecord(info.getStatus(), null, null, info.getExpireTime(), null);
                        record.setVipTypeServer(info.getVipType());
                        record.setUrl(info.getFullScreenUrl());
                        records.add(record);
                    }
                }
                listener.onSuccess(records);
            }

            @Override
            public void onFailed(int code, String msg) {
                if (canceled) {
                    return;
                }
                listener.onFailed(code, msg);
            }
        });
    }

    public void request() {
        loader.load();
    }

    /** An answer still on its way is dropped (the account changed). */
    public void cancel() {
        canceled = true;
    }
}
