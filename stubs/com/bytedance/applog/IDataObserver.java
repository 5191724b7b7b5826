/* Stand-in for the AppLog analytics SDK's id and config observer. */
package com.bytedance.applog;

import org.json.JSONObject;

public interface IDataObserver {
    void onIdLoaded(String did, String iid, String ssid);

    void onRemoteAbConfigGet(boolean isNewUser, JSONObject abConfig);

    void onRemoteConfigGet(boolean isNewUser, JSONObject config);

    void onAbVidsChange(String vids, String extraVids);

    void onRemoteIdGet(boolean changed, String oldDid, String did, String oldIid, String iid, String oldSsid, String ssid);
}
