/*
 * Serves as the process-wide entry point for loading banner, interstitial, native, reward video
 * and splash ads through the ad SDK, and for the personalization and privacy switches around them.
 * Each load method builds an AdSlot from its DTO and fails fast with code -203 when that yields
 * null. It then makes sure the downloader settings are installed, creates a TTAdNative for the
 * activity and hands the request to a listener that relays results. Interstitial, reward and
 * splash results go through separate callback classes that post to the main thread, while banner
 * and native listeners are inline. Personalization state lives in LGMediationAdConfigManager; the
 * privacy config and the location flag are held on the singleton.
 */
package com.ss.union.game.sdk.ad.ad_mediation.impl;

import android.app.Activity;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.ss.android.download.api.config.DownloadSettings;
import com.ss.android.downloadlib.TTDownloader;
import com.ss.android.downloadlib.addownload.GlobalInfo;
import com.ss.union.game.sdk.ad.ad_mediation.LGMediationAdService;
import com.ss.union.game.sdk.ad.ad_mediation.config.LGMediationAdConfigManager;
import com.ss.union.game.sdk.ad.ad_mediation.dto.LGMediationAdInterstitialFullAdDTO;
import com.ss.union.game.sdk.ad.ad_mediation.dto.LGMediationAdNativeAdDTO;
import com.ss.union.game.sdk.ad.ad_mediation.dto.LGMediationAdNativeBannerAdDTO;
import com.ss.union.game.sdk.ad.ad_mediation.dto.LGMediationAdRewardVideoAdDTO;
import com.ss.union.game.sdk.ad.ad_mediation.dto.LGMediationAdSplashAdDTO;
import com.ss.union.game.sdk.ad.ad_mediation.type.LGMediationAdNativeAd;
import com.ss.union.game.sdk.ad.ad_mediation.util.AdLogger;
import com.ss.union.game.sdk.ad.ad_mediation.util.AdUtil;
import com.ss.union.game.sdk.common.util.ContextHolder;
import com.ss.union.game.sdk.common.util.MainThreadExecutor;
import com.ss.union.game.sdk.common.util.logger.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import fendevia.privacy.AdPrivacyConfig;
import fendevia.privacy.PrivacyLocation;

public final class LGMediationAdServiceImpl implements LGMediationAdService {

	/**
	 * Declared volatile so the double-checked locking in getInstance publishes a fully constructed
	 * instance.
	 */
	private static volatile LGMediationAdServiceImpl instance;

	/**
	 * Built lazily by getAdPrivacyConfig unless setAdPrivacyConfig supplies one first.
	 * updateAdPrivacyConfigOaid acts only once this field is non-null.
	 */
	private AdPrivacyConfig adPrivacyConfig;

	/**
	 * Kept as JSON text rather than a nested object: getConfigJson stores it under
	 * download_notification_config as a plain string value.
	 */
	private static final String sDownloadNotificationConfig = "{\"min_resume_failed_interval_time\":10000," +
			"\"min_resume_uninstall_interval_time\":10000," +
			"\"max_resume_failed_notification_show_count\":3," +
			"\"max_resume_uninstall_notification_show_count\":3}";
	private boolean isAllowPermission = false;

	/**
	 * Builds a new JSONObject on every call, so each get() on the DownloadSettings wrapper returns
	 * a fresh object. If a JSONException occurs, it is logged and the partly filled object is
	 * still returned.
	 */
	private JSONObject getConfigJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("download_notification_config", sDownloadNotificationConfig);
			jsonObject.put("hook", 1);
			jsonObject.put("check_hijack", 1);
			// The values that follow are fixed; next_install_min_interval, for example, is 10 *
			// 1000 = 10000.
			jsonObject.put("need_backup", 1);
			//安装过程中重新触发开始安装开关
			jsonObject.put("is_enable_start_install_again", 0);
			//安装过程中重新触发开始安装 最小时间间隔
			jsonObject.put("next_install_min_interval", 10 * 1000);
			// 静默点取消前进行真正取消逻辑
			jsonObject.put("cancel_pause_optimise_button_do_delete", 1);
			// 新的点击按钮文字
			jsonObject.put("cancel_pause_optimise_new_button_text", "取消");
			// 总开关
			jsonObject.put("cancel_pause_optimise_switch", 1);
			// 展示弹框需要点击的次数
			jsonObject.put("cancel_pause_optimise_show_dialog_count", 2);
			// wifi下时否需要展示弹框
			jsonObject.put("cancel_pause_optimise_wifi_retain_switch", 1);
			// 是否展示弹框由apk大小决定开关
			jsonObject.put("cancel_pause_optimise_apk_retain_switch", 1);
			// 展示弹框需要apk大小的值
			jsonObject.put("cancel_pause_optimise_apk_size", 100);
			// 是否展示弹框由下载进度决定开关
			jsonObject.put("cancel_pause_optimise_download_percent_retain_switch", 1);
			// 展示弹框需要下载进度的值
			jsonObject.put("cancel_pause_optimise_download_percent_value", 50);
		} catch (JSONException e) {
			Logger2.error("LGOptAdBase", "JSONException:" + e.getMessage());
		}
		return jsonObject;
	}

	private LGMediationAdServiceImpl() {
	}

	/**
	 * The outer unsynchronized check avoids locking once the instance exists. The inner check
	 * under the class lock stops two threads that both saw null from each building an instance.
	 */
	public static LGMediationAdServiceImpl getInstance() {
		if (instance == null) {
			synchronized (LGMediationAdServiceImpl.class) {
				if (instance == null) {
					instance = new LGMediationAdServiceImpl();
				}
			}
		}
		return instance;
	}

	/**
	 * Installs the settings from getConfigJson only when the downloader's current settings do not
	 * have cancel_pause_optimise_switch equal to 1. For example, a missing key makes optInt return
	 * -1, which differs from 1, so the settings are installed; a value of exactly 1 skips
	 * installation.
	 */
	private void setDownloadSettingIfNeed() {
		JSONObject downloadSettings = GlobalInfo.getDownloadSettings();
		if (downloadSettings.optInt("cancel_pause_optimise_switch", -1) != 1) {
			TTDownloader.inst(ContextHolder.getContext()).getDownloadConfigure().setDownloadSettings(new DownloadSettings() {
				@Override
				public JSONObject get() {
					return getConfigJson();
				}
			});
		}
	}

	/**
	 * Mapping is inverted relative to configPersonalAdsSwitchIsOn: block = true stores "0" and
	 * block = false stores "1". Both methods then push the manager's current data to the ad SDK.
	 */
	@Override
	public void blockPersonalizedAds(boolean block) {
		LGMediationAdConfigManager.syncPersonalizedAds(block ? "0" : "1");
		LGMediationAdConfigManager.updateCustomDataToTTAd(LGMediationAdConfigManager.getData());
	}

	@Keep
	@Override
	public void configPersonalAdsSwitchIsOn(boolean isOn) {
		LGMediationAdConfigManager.syncPersonalizedAds(isOn ? "1" : "0");
		LGMediationAdConfigManager.updateCustomDataToTTAd(LGMediationAdConfigManager.getData());
	}

	/**
	 * Lazily creates an AdPrivacyConfig subclass in which every override returns the superclass
	 * result, so it behaves like the base class. If a config was already supplied through
	 * setAdPrivacyConfig, that one is returned instead.
	 */
	@NonNull
	@Override
	public AdPrivacyConfig getAdPrivacyConfig() {
		if (adPrivacyConfig == null) {
			adPrivacyConfig = new AdPrivacyConfig() {
				@Override
				public boolean canUseAndroidId() {
					return super.canUseAndroidId();
				}

				@Override
				public boolean canReadAppList() {
					return super.canReadAppList();
				}

				@Nullable
				@Override
				public String getAndroidId() {
					return super.getAndroidId();
				}

				@Nullable
				@Override
				public List<String> getAppList() {
					return super.getAppList();
				}

				@Nullable
				@Override
				public String getDevImei() {
					return super.getDevImei();
				}

				@Nullable
				@Override
				public String getDevOaid() {
					return super.getDevOaid();
				}

				@Nullable
				@Override
				public List<String> getInstalledPackages() {
					return super.getInstalledPackages();
				}

				@Nullable
				@Override
				public PrivacyLocation getLocation() {
					return super.getLocation();
				}

				@Nullable
				@Override
				public String getMacAddress() {
					return super.getMacAddress();
				}

				@Override
				public boolean canUseLocation() {
					return super.canUseLocation();
				}

				@Override
				public boolean canUseMacAddress() {
					return super.canUseMacAddress();
				}

				@Override
				public boolean canUseOaid() {
					return super.canUseOaid();
				}

				@Override
				public boolean canUsePhoneState() {
					return super.canUsePhoneState();
				}

				@Override
				public boolean canUseRecordAudio() {
					return super.canUseRecordAudio();
				}

				@Override
				public boolean canUseWifiState() {
					return super.canUseWifiState();
				}

				@Override
				public boolean canUseWriteExternal() {
					return super.canUseWriteExternal();
				}

				@Override
				public boolean isLimitPersonalAds() {
					return super.isLimitPersonalAds();
				}
			};
		}
		return adPrivacyConfig;
	}

	@Override
	public boolean getLocationPermissionSwitch() {
		return isAllowPermission;
	}

	@Override
	public String getSDKVersion() {
		return TTAdSdk.getAdManager().getSDKVersion();
	}

	@Override
	public String getUserValueGroup() {
		// Returns the gm_usb entry of the mediation extra info only when it is a String. A null
		// map, a missing key or a non-string value such as an Integer all yield "{}".
		Map<String, Object> extraInfo = TTAdSdk.getMediationManager().getMediationExtraInfo();
		AdLogger.log("getUserValueGroup() extraInfo = " + extraInfo);
		if (extraInfo != null) {
			Object gm_usb_str = extraInfo.get("gm_usb");
			if (gm_usb_str instanceof String) {
				return (String) gm_usb_str;
			}
		}
		return "{}";
	}

	@Override
	public void loadBannerAd(Activity context, final LGMediationAdNativeBannerAdDTO dto, final MediationBannerAdListener listener) {
		AdLogger.log("loadBannerAd() Start");
		final AdSlot adSlot = AdUtil.buildBannerVideoAdSlot(dto);
		if (adSlot == null) {
			AdLogger.log("adSlot is null...");
			listener.onError(-203, "参数错误");
			return;
		}
		// Runs only after the AdSlot check, so a rejected request never touches the downloader
		// settings; a new TTAdNative is then created from the given activity on every load.
		setDownloadSettingIfNeed();
		TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(context);
		ttAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
			@Override
			public void onError(int code, final String message) {
				AdLogger.log("loadBannerAd() fail errCode: " + code + ", errMsg: " + message);
				MainThreadExecutor.post(new Runnable() {
					@Override
					public void run() {
						listener.onError(code, message);
					}
				});
			}

			@Override
			public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
				// Only the first express ad is wrapped. A null or empty list still reports a load,
				// with a BannerAd holding null.
				if (ads != null && ads.size() > 0) {
					AdLogger.log("banner load success");
					BannerAd bannerAd = new BannerAd(ads.get(0), dto);
					listener.onBannerAdLoad(bannerAd);
				} else {
					AdLogger.log("banner load success, but list is null");
					listener.onBannerAdLoad(new BannerAd(null, dto));
				}
			}
		});
	}

	@Override
	public void loadInterstitialFullAd(Activity context, LGMediationAdInterstitialFullAdDTO dto, final MediationInterstitialFullAdListener listener) {
		AdLogger.log("loadInterstitialFullAd() Start");
		final AdSlot adSlot = AdUtil.buildInterstitialFullAdSlot(dto);
		if (adSlot == null) {
			AdLogger.log("adSlot is null...");
			listener.onError(-203, "参数错误");
			return;
		}
		setDownloadSettingIfNeed();
		TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(context);
		ttAdNative.loadFullScreenVideoAd(adSlot, new InterstitialAdCallback(this, listener, dto));
	}


	@Override
	public void loadNativeAd(Activity context, final LGMediationAdNativeAdDTO dto, final MediationNativeAdListener listener) {
		AdLogger.log("loadNativeAd() Start");
		final AdSlot adSlot = AdUtil.buildNativeAdSlot(dto);
		if (adSlot == null) {
			AdLogger.log("adSlot is null...");
			listener.onError(-203, "参数错误");
			return;
		}
		setDownloadSettingIfNeed();
		TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(context);
		ttAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
			@Override
			public void onError(int code, final String message) {
				AdLogger.log("loadNativeAd() fail  errCode: " + code + ", errMsg: " + message);
				MainThreadExecutor.post(new Runnable() {
					@Override
					public void run() {
						listener.onError(code, message);
					}
				});
			}

			@Override
			public void onFeedAdLoad(final List<TTFeedAd> feedAds) {
				AdLogger.log("loadNativeAd() AdLoaded");
				MainThreadExecutor.post(new Runnable() {
					@Override
					public void run() {

						List<LGMediationAdNativeAd> result = new ArrayList<>();
						if (feedAds != null && feedAds.size() > 0) {
							AdLogger.log("feed load success");

							for (TTFeedAd feedAd : feedAds) {
								NativeAd nativeAd = new NativeAd(feedAd, dto);
								result.add(nativeAd);
							}
						} else {
							AdLogger.log("feed load success, but list is null or empty");
						}
						listener.onNativeAdLoad(result);
					}
				});
			}
		});
	}

	@Override
	public void loadRewardAd(Activity context, LGMediationAdRewardVideoAdDTO dto, @NonNull final MediationRewardVideoAdListener listener) {
		AdLogger.log("loadRewardAd() Start");
		final AdSlot adSlot = AdUtil.buildRewardVideoAdSlot(dto);
		if (adSlot == null) {
			AdLogger.log("adSlot is null...");
			listener.onError(-203, "参数错误");
			return;
		}
		setDownloadSettingIfNeed();
		TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(context);
		ttAdNative.loadRewardVideoAd(adSlot, new RewardVideoAdCallback(this, listener, dto));
	}

	@Override
	public void loadSplashAd(Activity context, final LGMediationAdSplashAdDTO dto, final MediationSplashAdListener listener) {
		AdLogger.log("loadSplashAd() Start");
		final AdSlot adSlot = AdUtil.buildSplashAdSlot(dto);
		if (adSlot == null) {
			AdLogger.log("adSlot is null...");
			listener.onError(-203, "参数错误");
			return;
		}
		setDownloadSettingIfNeed();
		boolean userPreLoad = dto.userPreLoad;
		TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(context);
		// dto.timeOut is passed as the third loadSplashAd argument, the load timeout.
		// SplashAdCallback relays both the load and the render outcomes.
		ttAdNative.loadSplashAd(adSlot, new SplashAdCallback(this, listener, dto), dto.timeOut);
	}

	@Override
	public String personalizedAdsStatus() {
		return LGMediationAdConfigManager.getPersonalizedAdsStatus();
	}

	@Override
	public void setAdPrivacyConfig(@Nullable AdPrivacyConfig adPrivacyConfig) {
		// A null argument is ignored, leaving the existing or lazily created config in place.
		if (adPrivacyConfig != null) {
			this.adPrivacyConfig = adPrivacyConfig;
		}
	}

	@Override
	public void setLocationPermissionSwitch(boolean isAllowLocationPermission) {
		this.isAllowPermission = isAllowLocationPermission;
	}

	@Override
	public void updateAdPrivacyConfigOaid(String oaid) {
		// Does nothing until getAdPrivacyConfig or setAdPrivacyConfig has produced a config, and
		// also does nothing for a null or empty oaid.
		if (adPrivacyConfig != null && !TextUtils.isEmpty(oaid)) {
			adPrivacyConfig.setDevOaid(oaid);
		}
	}
}
