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

    public ServerPrivilegeRequest(final IHttpRequestListener<ArrayList<PrivilegeRecord>> listener) {
        loader = new VipInfoLoader(new ResultCallback<ArrayList<VipPrivilege>>() {
            @Override
            public void onSuccess(ArrayList<VipPrivilege> list) {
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
                listener.onFailed(code, msg);
            }
        });
    }

    public void request() {
        loader.load();
    }
}
