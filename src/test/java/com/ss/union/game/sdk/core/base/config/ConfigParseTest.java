package com.ss.union.game.sdk.core.base.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ss.union.game.sdk.GameSdkTestSupport;
import com.ss.union.game.sdk.common.service_config.SdkServiceConfig;
import com.ss.union.game.sdk.core.base.init.bean.GameSDKOption;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigParseTest {
    @Test
    public void serverConfigOverridesResourceDefaults() throws Exception {
        GameSdkTestSupport.startSdk();
        LGOptAdConfigManager ads = LGOptAdConfigManager.getInstance();
        ads.parse(new JSONObject("{\"ad_config\":{\"ad_rit_config\":{\"lg_rit_banner\":[\"905_600_90\",\"\"]},"
                + "\"ad_backup_rit_config\":{\"lg_rit_banner_backup\":\"906_300_250\"}}}"));
        assertEquals("[905]", ads.getNormalRitBanner().toString());
        assertEquals(600, ads.getRitBannerWidth("905"));
        assertEquals(250, ads.getRitBannerHeight("906"));
        assertTrue(ads.checkCPBannerRitIdIsInConfig("905"));
        assertFalse(ads.checkCPBannerRitIdIsInConfig("905_600_90"));
        // Not in the server's answer: the lg_rit_* resources stay.
        assertEquals("[901004]", ads.getNormalRitInterstitial().toString());
        assertEquals("900001", ads.getFallbackRitReward());

        assertNull(GameSDKOption.parse(new JSONObject("{\"status\":1,\"data\":{}}")));
        assertNull(GameSDKOption.parse(new JSONObject("{\"status\":0}")));
        GameSDKOption option = GameSDKOption.parse(new JSONObject(
                "{\"status\":0,\"data\":{\"privacy_config\":{\"privacy_h5_url\":\"https://game.example/privacy\"}}}"));
        assertEquals("https://game.example/privacy", option.privacyConfig.privacyH5Url);
        GameOptionConfig.update(option);
        assertEquals("https://game.example/privacy", GameOptionConfig.GameOption.IdentifyConfig.infoUrl());
        GameOptionConfig.update(GameSDKOption.parse(new JSONObject("{\"status\":0,\"data\":{}}")));

        SdkServiceConfig.getDefault().parse(new JSONObject("{\"service_config\":{\"core\":{\"applog_disabled\":true}}}"));
        assertTrue(SdkServiceConfig.getDefault().coreComponentConfig.appLogDisabled);
        SdkServiceConfig.getDefault().parse(new JSONObject("{\"service_config\":{\"core\":{\"applog_disabled\":false}}}"));
        assertFalse(SdkServiceConfig.getDefault().coreComponentConfig.appLogDisabled);
    }
}
