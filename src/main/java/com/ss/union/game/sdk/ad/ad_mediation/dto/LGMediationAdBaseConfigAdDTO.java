package com.ss.union.game.sdk.ad.ad_mediation.dto;

import android.content.Context;

import java.util.Map;

/**
 * What every ad request of the game names: context and code id are required.
 */
public class LGMediationAdBaseConfigAdDTO {
    public Context context;
    public String codeID;
    public boolean mMuted;
    public Object gdtVideoOption;
    public Object baiduRequestParameters;
    public Map<String, Object> usePolicyMap;
    public String userData;
    public ExpectedImageSize expectedImageSize = new ExpectedImageSize(0, 0);

    public static class ExpectedImageSize {
        public int width;
        public int height;

        public ExpectedImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
