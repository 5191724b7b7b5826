package com.ss.union.game.sdk.common.net;

import java.util.Map;

/**
 * The parameters every SDK request carries (app id and the SDK's common parameters).
 */
public class CommonParams {
    public static Map<String, String> getCommonParams() {
        return BookEndLoader.params();
    }
}
