package com.ss.union.game.sdk.common.net;

import java.util.Map;

/**
 * Another name for CommonParams.
 */
public class CommonParamsProvider {
    public static Map<String, String> getCommonParams() {
        return CommonParams.getCommonParams();
    }
}
