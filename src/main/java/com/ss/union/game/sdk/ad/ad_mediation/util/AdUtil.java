/*
 * Turns the per-format ad request DTOs into the ad SDK's AdSlot objects and provides small JSON,
 * Bundle and eCPM helpers around them. Each build method first runs checkConfigDTOInValid and
 * returns null on a failed check. It then takes shared settings (mute, bid notify, extra objects)
 * from getMediationAdSlotBuilder, adds the format's own fields and logs the code id and expected
 * image size. The JSON helpers swallow JSONException and return what they could build, so callers
 * get an object or string instead of an exception.
 */
package com.ss.union.game.sdk.ad.ad_mediation.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationSplashRequestInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;
import com.ss.union.game.sdk.ad.ad_mediation.AdMediationConstants;
import com.ss.union.game.sdk.ad.ad_mediation.dto.LGMediationAdBaseConfigAdDTO;
import com.ss.union.game.sdk.ad.ad_mediation.dto.LGMediationAdInterstitialFullAdDTO;
import com.ss.union.game.sdk.ad.ad_mediation.dto.LGMediationAdNativeAdDTO;
import com.ss.union.game.sdk.ad.ad_mediation.dto.LGMediationAdNativeBannerAdDTO;
import com.ss.union.game.sdk.ad.ad_mediation.dto.LGMediationAdRewardVideoAdDTO;
import com.ss.union.game.sdk.ad.ad_mediation.dto.LGMediationAdSplashAdDTO;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdUtil {

    public static final String KEY_IS_CACHE_VIDEO_ONLY_WIFI = "isCacheVideoOnlyWifi";

    private AdUtil() {
    }

    /**
     * 构建穿山甲rewardVideoAd需要的AdSlot
     *
     * @param configDTO :
     *                  必需：context,codeId,
     *                  可选：rewardName,rewardAmount,customDataJsonStr,userID,userData,videoPlayOrientation, mediaExtra
     * @return AdSlot，配置无效时返回null
     */
    public static AdSlot buildRewardVideoAdSlot(LGMediationAdRewardVideoAdDTO configDTO) {
        // Returns null instead of throwing; the reason has already been logged by the check.
        if (checkConfigDTOInValid(configDTO)) {
            AdLogger.log("buildRewardVideoAdSlot configDTO is inValid");
            return null;
        }
        // Reward name, amount and the custom JSON string ride on the mediation slot, while user
        // id, user data and media extra go on the outer AdSlot.
        MediationAdSlot.Builder mediationAdSlotBuilder = getMediationAdSlotBuilder(configDTO)
                .setRewardName(configDTO.rewardName)
                .setRewardAmount(configDTO.rewardAmount)
                .setExtraObject("gromoreExtra", configDTO.customDataJsonStr);
        // The orientation maps 2 to 2 and every other value to 1; for example, 0 or 3 both request
        // 1.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(configDTO.codeID)
                .setOrientation(configDTO.videoPlayOrientation != 2 ? 1 : 2)
                .setUserID(configDTO.userID)
                .setUserData(configDTO.userData)
                .setMediaExtra(configDTO.mediaExtra)
                .setMediationAdSlot(mediationAdSlotBuilder.build())
                .build();
        AdLogger.log("codeID:" + configDTO.codeID + ",height:" + configDTO.expectedImageSize.height + ",width:" + configDTO.expectedImageSize.width);
        return adSlot;
    }

    /**
     * 构建穿山甲interstitialFullAd需要的AdSlot
     */
    public static AdSlot buildInterstitialFullAdSlot(LGMediationAdInterstitialFullAdDTO configDTO) {
        // Same validation and orientation rule as the reward slot, but with no reward fields,
        // media extra or image size.
        if (checkConfigDTOInValid(configDTO)) {
            AdLogger.log("buildInterstitialFullAdSlot configDTO is inValid");
            return null;
        }
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(configDTO.codeID)
                .setOrientation(configDTO.videoPlayOrientation != 2 ? 1 : 2)
                .setUserID(configDTO.userID)
                .setUserData(configDTO.userData)
                .setMediationAdSlot(getMediationAdSlotBuilder(configDTO).build())
                .build();
        AdLogger.log("codeID:" + configDTO.codeID + ",height:" + configDTO.expectedImageSize.height + ",width:" + configDTO.expectedImageSize.width);
        return adSlot;
    }

    public static AdSlot buildBannerVideoAdSlot(LGMediationAdNativeBannerAdDTO configDTO){
            if (checkConfigDTOInValid(configDTO)) {
                AdLogger.log("buildBannerVideoAdSlot configDTO is inValid");
                return null;
            }
            // Adds only the close-button flag on top of the shared mediation settings.
            MediationAdSlot.Builder mediationAdSlotBuilder = getMediationAdSlotBuilder(configDTO)
                    .setAllowShowCloseBtn(configDTO.allowShowCloseBtn);
            // Unlike the full-screen slots, banner and native slots send the expected image size
            // and no orientation or user id.
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(configDTO.codeID)
                    .setImageAcceptedSize(configDTO.expectedImageSize.width, configDTO.expectedImageSize.height)
                    .setMediationAdSlot(mediationAdSlotBuilder.build())
                    .setUserData(configDTO.userData)
                    .build();
            AdLogger.log("codeID:" + configDTO.codeID + ",height:" + configDTO.expectedImageSize.height + ",width:" + configDTO.expectedImageSize.width);
            return adSlot;
    }


    /**
     * 构建穿山甲nativeAd需要的AdSlot
     */
    public static AdSlot buildNativeAdSlot(LGMediationAdNativeAdDTO configDTO) {
        if (checkConfigDTOInValid(configDTO)) {
            AdLogger.log("buildNativeAdSlot configDTO is inValid");
            return null;
        }
        // adCount asks the SDK for that many native ads in one request.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(configDTO.codeID)
                .setImageAcceptedSize(configDTO.expectedImageSize.width, configDTO.expectedImageSize.height)
                .setAdCount(configDTO.adCount)
                .setMediationAdSlot(getMediationAdSlotBuilder(configDTO).build())
                .setUserData(configDTO.userData)
                .build();
        AdLogger.log("codeID:" + configDTO.codeID + ",height:" + configDTO.expectedImageSize.height + ",width:" + configDTO.expectedImageSize.width);
        return adSlot;
    }

    /**
     * 创建穿山甲splashAd需要的AdSlot
     */
    public static AdSlot buildSplashAdSlot(LGMediationAdSplashAdDTO configDTO) {
        if (checkConfigDTOInValid(configDTO)) {
            AdLogger.log("buildSplashAdSlot configDTO is inValid");
            return null;
        }
        // The DTO's network name and default rit id are placed in an anonymous subclass instance
        // of the request info, together with the constant default splash type.
        MediationSplashRequestInfo mediationSplashRequestInfo = new MediationSplashRequestInfo(configDTO.adnName, configDTO.defaultAdRitId, AdMediationConstants.DEFAULT_SPLASH_TYPE, "") {
        };

        MediationAdSlot.Builder mediationAdSlotBuilder = getMediationAdSlotBuilder(configDTO);
        // preLoad and the request info are set on the builder returned by
        // getMediationAdSlotBuilder, so the shared mute and extra settings stay in place.
        mediationAdSlotBuilder.setSplashPreLoad(configDTO.preLoad)
                .setMediationSplashRequestInfo(mediationSplashRequestInfo);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(configDTO.codeID)
                .setImageAcceptedSize(configDTO.expectedImageSize.width, configDTO.expectedImageSize.height)
                .setMediationAdSlot(mediationAdSlotBuilder.build())
                .setUserData(configDTO.userData)
                .build();
        AdLogger.log("codeID:" + configDTO.codeID + ",height:" + configDTO.expectedImageSize.height + ",width:" + configDTO.expectedImageSize.width);
        return adSlot;
    }

    /**
     * Copies the top-level keys of the Bundle into a new map; a null bundle yields an empty map,
     * never null.
     */
    public static HashMap<String, Object> bundleToHashMap(@Nullable Bundle bundle) {
        HashMap<String, Object> map = new HashMap<>();
        if (bundle == null) {
            return map;
        }
        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            Object value = bundle.get(key);
            map.put(key, value);
        }
        return map;
    }

    /**
     * Returns true when the DTO is unusable, checking null DTO, then null context, then an empty
     * code id, and logging only the first failure.
     */
    private static boolean checkConfigDTOInValid(@Nullable LGMediationAdBaseConfigAdDTO configDTO) {
        if (configDTO == null) {
            AdLogger.log("configDTO can't be null, please init it");
            return true;
        }
        if (configDTO.context == null) {
            AdLogger.log("configDTO.context can't be null, please init it");
            return true;
        }
        if (TextUtils.isEmpty(configDTO.codeID)) {
            AdLogger.log("configDTO.codeID can't be empty");
            return true;
        }

        return false;
    }

    /**
     * Yields "" when the manager is null or it has no eCPM info for the shown ad.
     */
    public static String convertEcpmInfoToString(MediationBaseManager manager) {
        String value = "";
        if (manager != null) {
            MediationAdEcpmInfo ecpmInfo = manager.getShowEcpm();
            if (ecpmInfo != null) {
                value = convertEcpmInfoToString(ecpmInfo);
            }
        }
        return value;
    }

    /**
     * Walks the ContextWrapper chain through getBaseContext until it reaches an Activity; a chain
     * that ends in a non-Activity, non-wrapper context returns null.
     */
    @Nullable
    public static Activity getActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return getActivity(((ContextWrapper) context).getBaseContext());
        }

        return null;
    }

    @NonNull
    private static MediationAdSlot.Builder getMediationAdSlotBuilder(@Nullable LGMediationAdBaseConfigAdDTO adBaseConfigAdDTO) {
        MediationAdSlot.Builder builder = new MediationAdSlot.Builder();
        if (adBaseConfigAdDTO == null) {
            return builder;
        }
        builder.setMuted(adBaseConfigAdDTO.mMuted);
        // Bid notification is turned on for every non-null DTO regardless of its fields.
        builder.setBidNotify(true);

        Object gdtVideoOption = adBaseConfigAdDTO.gdtVideoOption;
        // Each extra object is attached only when non-null, so absent options add no keys to the
        // slot.
        if (gdtVideoOption != null) {
            builder.setExtraObject("key_gdt_video_option", gdtVideoOption);
        }
        Object baiduRequestParameters = adBaseConfigAdDTO.baiduRequestParameters;
        if (baiduRequestParameters != null) {
            builder.setExtraObject("key_baidu_request_parameters", baiduRequestParameters);
        }

        Map<String, Object> usePolicyMap = adBaseConfigAdDTO.usePolicyMap;
        if (usePolicyMap != null) {
            builder.setExtraObject("usePolicy", usePolicyMap);
        }

        return builder;
    }

    /**
     * Renames snake_case keys from the SDK info to the camelCase keys used by
     * convertEcpmInfoToString, with "" for any missing key.
     */
    public static JSONObject parseAdInfo(JSONObject info) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("adnName", info.optString("adn_name", ""));
            jsonObject.put("slotID", info.optString("slot_id", ""));
            jsonObject.put("ecpm", info.optString("ecpm", ""));
            jsonObject.put("adRitType", info.optString("ad_rit_type", ""));
            // JSONObject.put with a null value removes the key, so scenarioId and abtestId never
            // appear in the result.
            jsonObject.put("scenarioId", null);
            jsonObject.put("segmentId", info.optString("segment_id", ""));
            jsonObject.put("abtestId", null);
            jsonObject.put("channel", info.optString("channel", ""));
            jsonObject.put("subChannel", info.optString("sub_channel", ""));
        } catch (JSONException e) {
        }
        return jsonObject;
    }

    @Nullable
    public static JSONObject parseJSONObject(@Nullable String jsonString) {
        // Null or empty input returns null without trying to parse; malformed JSON also ends as
        // null.
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonString);
        } catch (Exception ignored) {
        }
        return jsonObject;
    }

    @NonNull
    public static JSONObject parseJSONObjectNonNull(@Nullable String jsonString) {
        JSONObject jsonObject = parseJSONObject(jsonString);
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        return jsonObject;
    }

    /**
     * A null object is replaced by a new one, so callers must use the returned object; putOpt
     * ignores a null key or value.
     */
    public static JSONObject putSafely(JSONObject jsonObject, String key, Object value) {
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        try {
            jsonObject.putOpt(key, value);
        } catch (JSONException e) {

        }
        return jsonObject;
    }

    public static String convertEcpmInfoToString(MediationAdEcpmInfo ecpmInfo) {
        return convertEcpmInfoToString(ecpmInfo, null);
    }

    /**
     * Builds the eCPM JSON string from the SDK info; if a put throws, the fields written before it
     * are still returned.
     */
    public static String convertEcpmInfoToString(MediationAdEcpmInfo ecpmInfo, @Nullable String adRitType) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("adnName", ecpmInfo.getSdkName()); // 广告网络平台的名称
            jsonObject.put("customSdkName", ecpmInfo.getCustomSdkName()); // 自定义渠道的名称
            jsonObject.put("slotID", ecpmInfo.getSlotId()); // adn的ritId
            jsonObject.put("ecpm", ecpmInfo.getEcpm()); // 广告ecpm信息
            // 广告位类型为空时使用调用方传入的类型
            if (ecpmInfo.getRitType() == null) {
                // When both the SDK rit type and adRitType are null the key is left out, since put
                // with null removes it.
                jsonObject.put("adRitType", adRitType);
            } else {
                jsonObject.put("adRitType", ecpmInfo.getRitType());
            }
            // The remaining getters that return null also leave their keys out of the JSON.
            jsonObject.put("reqBiddingType", ecpmInfo.getReqBiddingType());
            jsonObject.put("requestId", ecpmInfo.getRequestId());
            jsonObject.put("scenarioId", ecpmInfo.getScenarioId());
            jsonObject.put("segmentId", ecpmInfo.getSegmentId()); // 流量分层id
            jsonObject.put("abtestId", ecpmInfo.getAbTestId()); // 流量分组实验ID
            jsonObject.put("channel", ecpmInfo.getChannel()); // 流量分组渠道号
            jsonObject.put("subChannel", ecpmInfo.getSubChannel()); // 流量分组子渠道号
            jsonObject.put("customData", ecpmInfo.getCustomData());
            jsonObject.put("levelTag", ecpmInfo.getLevelTag());
            jsonObject.put("errorMsg", ecpmInfo.getErrorMsg());
        } catch (JSONException e) {
        }
        return jsonObject.toString();
    }
}
