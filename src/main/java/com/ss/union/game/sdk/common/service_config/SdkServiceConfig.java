/*
 * Holds the SDK service configuration in one shared instance, which the holder class creates on
 * the first getDefault call. parse takes a response JSON object and finds its "service_config"
 * object. It then passes the "core", "service", "account", "pay" and "ad" sub-objects to the
 * matching component config fields. These fields are never reassigned, so each parse updates the
 * same component objects rather than replacing them.
 */
package com.ss.union.game.sdk.common.service_config;

import android.support.annotation.Keep;

import com.ss.union.game.sdk.common.util.logger.Logger2;

import org.json.JSONObject;

@Keep
public class SdkServiceConfig {
    private SdkServiceConfig() {
    }

    public static SdkServiceConfig getDefault() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        static SdkServiceConfig instance = new SdkServiceConfig();
    }

    public void parse(JSONObject dataObject) {
        // A null payload or a missing "service_config" object only logs and returns. No component
        // is touched, so values parsed earlier stay.
        if(dataObject == null) {
            Logger2.log("dataObject is null");
            return;
        }
        JSONObject scObj = dataObject.optJSONObject("service_config");
        if(scObj == null) {
            Logger2.log("serviceConfig is null");
            return;
        }
        // optJSONObject gives null for an absent or non-object key, and that null is still passed
        // on to the component's parse.
        JSONObject coreObj = scObj.optJSONObject("core");
        coreComponentConfig.parse(coreObj);
        JSONObject serviceObj = scObj.optJSONObject("service");
        serviceComponentConfig.parse(serviceObj);
        JSONObject accountObj = scObj.optJSONObject("account");
        accountComponentConfig.parse(accountObj);
        JSONObject payObj = scObj.optJSONObject("pay");
        payComponentConfig.parse(payObj);
        JSONObject adObj = scObj.optJSONObject("ad");
        adComponentConfig.parse(adObj);
    }

    // core
    public CoreComponentConfig coreComponentConfig = new CoreComponentConfig();
    // service
    public ServiceComponentConfig serviceComponentConfig = new ServiceComponentConfig();
    // 账号
    public AccountComponentConfig accountComponentConfig = new AccountComponentConfig();
    // 支付
    public PayComponentConfig payComponentConfig = new PayComponentConfig();
    // 广告
    public AdComponentConfig adComponentConfig = new AdComponentConfig();

}
