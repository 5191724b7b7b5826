package com.ss.union.game.sdk.ad.ad_mediation;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ss.union.game.sdk.ad.ad_mediation.dto.LGMediationAdInterstitialFullAdDTO;
import com.ss.union.game.sdk.ad.ad_mediation.dto.LGMediationAdNativeAdDTO;
import com.ss.union.game.sdk.ad.ad_mediation.dto.LGMediationAdNativeBannerAdDTO;
import com.ss.union.game.sdk.ad.ad_mediation.dto.LGMediationAdRewardVideoAdDTO;
import com.ss.union.game.sdk.ad.ad_mediation.dto.LGMediationAdSplashAdDTO;
import com.ss.union.game.sdk.ad.ad_mediation.impl.LGMediationAdServiceImpl;
import com.ss.union.game.sdk.ad.ad_mediation.type.LGMediationAdInterstitialFullAd;
import com.ss.union.game.sdk.ad.ad_mediation.type.LGMediationAdSplashAd;

import fendevia.privacy.AdPrivacyConfig;

/**
 * The game's ad service: the mediation service, with the interstitial and splash ads it loads
 * wrapped so that their shows and interactions are reported for their slot.
 */
public final class TrackedMediationAdService implements LGMediationAdService {
    private static final TrackedMediationAdService INSTANCE = new TrackedMediationAdService();
    private final LGMediationAdServiceImpl service = LGMediationAdServiceImpl.getInstance();

    public static TrackedMediationAdService getInstance() {
        return INSTANCE;
    }

    @Override
    public void loadRewardAd(Activity activity, LGMediationAdRewardVideoAdDTO params, @NonNull MediationRewardVideoAdListener listener) {
        service.loadRewardAd(activity, params, listener);
    }

    @Override
    public void loadSplashAd(Activity activity, LGMediationAdSplashAdDTO params, final MediationSplashAdListener listener) {
        final String slotId = params == null ? null : params.codeID;
        service.loadSplashAd(activity, params, new MediationSplashAdListener() {
            @Override
            public void onSplashAdLoad(LGMediationAdSplashAd splashAd) {
                listener.onSplashAdLoad(new TrackedSplashAd(slotId, splashAd));
            }

            @Override
            public void onSplashRenderSuccess(LGMediationAdSplashAd splashAd) {
                listener.onSplashRenderSuccess(new TrackedSplashAd(slotId, splashAd));
            }

            @Override
            public void onError(int code, String message) {
                listener.onError(code, message);
            }
        });
    }

    @Override
    public void loadInterstitialFullAd(Activity activity, LGMediationAdInterstitialFullAdDTO params, final MediationInterstitialFullAdListener listener) {
        final String slotId = params == null ? null : params.codeID;
        service.loadInterstitialFullAd(activity, params, new MediationInterstitialFullAdListener() {
            @Override
            public void onInterstitialFullCached(LGMediationAdInterstitialFullAd ad) {
                listener.onInterstitialFullCached(new TrackedInterstitialFullAd(slotId, ad));
            }

            @Override
            public void onInterstitialFullAdLoad(LGMediationAdInterstitialFullAd ad) {
                listener.onInterstitialFullAdLoad(new TrackedInterstitialFullAd(slotId, ad));
            }

            @Override
            public void onError(int code, String message) {
                listener.onError(code, message);
            }
        });
    }

    @Override
    public void loadBannerAd(Activity activity, LGMediationAdNativeBannerAdDTO params, MediationBannerAdListener listener) {
        service.loadBannerAd(activity, params, listener);
    }

    @Override
    public void loadNativeAd(Activity activity, LGMediationAdNativeAdDTO params, MediationNativeAdListener listener) {
        service.loadNativeAd(activity, params, listener);
    }

    @Override
    public void configPersonalAdsSwitchIsOn(boolean switchOn) {
        service.configPersonalAdsSwitchIsOn(switchOn);
    }

    @Override
    public String personalizedAdsStatus() {
        return service.personalizedAdsStatus();
    }

    @Override
    public void setLocationPermissionSwitch(boolean isAllow) {
        service.setLocationPermissionSwitch(isAllow);
    }

    @Override
    public boolean getLocationPermissionSwitch() {
        return service.getLocationPermissionSwitch();
    }

    @Override
    @Deprecated
    public void blockPersonalizedAds(boolean block) {
        service.blockPersonalizedAds(block);
    }

    @Override
    public String getSDKVersion() {
        return service.getSDKVersion();
    }

    @NonNull
    @Override
    public AdPrivacyConfig getAdPrivacyConfig() {
        return service.getAdPrivacyConfig();
    }

    @Override
    public void setAdPrivacyConfig(@Nullable AdPrivacyConfig adPrivacyConfig) {
        service.setAdPrivacyConfig(adPrivacyConfig);
    }

    @Override
    public void updateAdPrivacyConfigOaid(String oaid) {
        service.updateAdPrivacyConfigOaid(oaid);
    }

    @Override
    public String getUserValueGroup() {
        return service.getUserValueGroup();
    }
}
