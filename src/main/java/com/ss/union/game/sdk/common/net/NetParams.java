package com.ss.union.game.sdk.common.net;

import java.util.Map;

/**
 * Another name for CommonParams.
 */
public class NetParams {
    public static Map<String, String> commonParams() {
        return CommonParams.getCommonParams();
    }
}
