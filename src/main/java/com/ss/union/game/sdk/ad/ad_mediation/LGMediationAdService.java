/*
 * Declares the entry points for loading mediated ads of five kinds (reward video, splash,
 * interstitial full, banner and native), each taking an Activity, a parameter DTO and a listener,
 * plus switches for personalized ads, location permission and the privacy config. Every load
 * method returns void, so results come back only through the nested listener interfaces. Each
 * listener has one or two success callbacks and an onError carrying a code and a message.
 */
package com.ss.union.game.sdk.ad.ad_mediation;

import android.app.Activity;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ss.union.game.sdk.ad.ad_mediation.dto.LGMediationAdInterstitialFullAdDTO;
import com.ss.union.game.sdk.ad.ad_mediation.dto.LGMediationAdNativeAdDTO;
import com.ss.union.game.sdk.ad.ad_mediation.dto.LGMediationAdNativeBannerAdDTO;
import com.ss.union.game.sdk.ad.ad_mediation.dto.LGMediationAdRewardVideoAdDTO;
import com.ss.union.game.sdk.ad.ad_mediation.dto.LGMediationAdSplashAdDTO;
import com.ss.union.game.sdk.ad.ad_mediation.type.LGMediationAdBannerAd;
import com.ss.union.game.sdk.ad.ad_mediation.type.LGMediationAdInterstitialFullAd;
import com.ss.union.game.sdk.ad.ad_mediation.type.LGMediationAdNativeAd;
import com.ss.union.game.sdk.ad.ad_mediation.type.LGMediationAdRewardVideoAd;
import com.ss.union.game.sdk.ad.ad_mediation.type.LGMediationAdSplashAd;

import java.util.List;

import fendevia.privacy.AdPrivacyConfig;

/**
 * 聚合广告服务
 */
public interface LGMediationAdService {

    /**
     * 加载激励视频
     */
    void loadRewardAd(Activity activity, LGMediationAdRewardVideoAdDTO params, @NonNull MediationRewardVideoAdListener listener);

    /**
     * 加载开屏广告
     */
    void loadSplashAd(Activity activity, LGMediationAdSplashAdDTO params, MediationSplashAdListener listener);

    /**
     * 加载插屏广告
     */
    void loadInterstitialFullAd(Activity activity, LGMediationAdInterstitialFullAdDTO params, MediationInterstitialFullAdListener listener);

    /**
     * 加载横幅广告
     */
    void loadBannerAd(Activity activity, LGMediationAdNativeBannerAdDTO params, MediationBannerAdListener listener);

    /**
     * 加载信息流
     */
    void loadNativeAd(Activity activity, LGMediationAdNativeAdDTO params, MediationNativeAdListener listener);

    /**
     * 开启或关闭个性化推荐广告
     */
    void configPersonalAdsSwitchIsOn(boolean switchOn);

    /**
     * 个性化推荐广告状态
     */
    String personalizedAdsStatus();

    /**
     * 是否允许设备定位
     */
    void setLocationPermissionSwitch(boolean isAllow);

    /**
     * Returns the location permission state as a plain boolean, whereas personalizedAdsStatus
     * reports its state as a String.
     */
    boolean getLocationPermissionSwitch();

    /**
     * 屏蔽个性化推荐广告
     */
    @Deprecated
    void blockPersonalizedAds(boolean block);

    /**
     * 获取聚合系统 sdk version（聚合 sdk 版本）
     */
    String getSDKVersion();

    @NonNull
    AdPrivacyConfig getAdPrivacyConfig();

    void setAdPrivacyConfig(@Nullable AdPrivacyConfig adPrivacyConfig);

    /**
     * 更新sdk内的OAID
     *
     * @param oaid OAID，设备开发者匿名标识符
     */
    void updateAdPrivacyConfigOaid(String oaid);

    String getUserValueGroup();

    interface MediationRewardVideoAdListener {

        /**
         * 广告缓存成功
         */
        @MainThread
        void onRewardVideoCached(LGMediationAdRewardVideoAd rewardVideoAd);

        /**
         * 广告加载成功
         */
        @MainThread
        void onRewardVideoAdLoad(LGMediationAdRewardVideoAd rewardVideoAd);

        /**
         * 广告加载失败
         */
        @MainThread
        void onError(int code, String message);
    }


    interface MediationSplashAdListener {

        /**
         * 加载成功
         */
        @MainThread
        void onSplashAdLoad(LGMediationAdSplashAd splashAd);

        /**
         * 渲染成功
         */
        void onSplashRenderSuccess(LGMediationAdSplashAd splashAd);

        /**
         * 加载失败
         */
        @MainThread
        void onError(int code, String message);
    }

    interface MediationInterstitialFullAdListener {

        /**
         * 插屏广告缓存成功
         */
        void onInterstitialFullCached(LGMediationAdInterstitialFullAd interstitialFullAd);

        /**
         * 插屏广告加载成功
         */
        void onInterstitialFullAdLoad(LGMediationAdInterstitialFullAd interstitialFullAd);

        /**
         * 广告加载失败
         */
        @MainThread
        void onError(int code, String message);
    }

    interface MediationBannerAdListener {

        /**
         * 广告加载成功
         */
        @MainThread
        void onBannerAdLoad(LGMediationAdBannerAd bannerAd);

        /**
         * 广告加载失败
         */
        @MainThread
        void onError(int code, String message);
    }

    /**
     * A successful native load delivers a List, so one request can yield several ads; this
     * interface does not fix the list size.
     */
    interface MediationNativeAdListener {

        /**
         * 广告加载成功
         */
        @MainThread
        void onNativeAdLoad(List<LGMediationAdNativeAd> nativeAds);

        /**
         * 广告加载失败
         */
        @MainThread
        void onError(int code, String message);
    }
}
