package com.ss.union.game.sdk.common.service_config;

import org.json.JSONObject;

/**
 * One section of the server's service_config; a missing section keeps what was there.
 */
public class ComponentConfig {
    protected JSONObject data = new JSONObject();

    public void parse(JSONObject object) {
        if (object != null) {
            data = object;
        }
    }
}
