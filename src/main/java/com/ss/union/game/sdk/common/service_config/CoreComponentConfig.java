package com.ss.union.game.sdk.common.service_config;

import org.json.JSONObject;

public class CoreComponentConfig extends ComponentConfig {
    public boolean appLogDisabled;

    @Override
    public void parse(JSONObject object) {
        super.parse(object);
        if (object != null) {
            appLogDisabled = object.optBoolean("applog_disabled", appLogDisabled);
        }
    }
}
