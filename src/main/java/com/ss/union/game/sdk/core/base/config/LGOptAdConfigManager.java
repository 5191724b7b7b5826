/*
 * Holds the ad placement settings in one process-wide singleton. These are the normal placement
 * ids for each ad kind, one fallback id per kind, banner widths and heights, the timeout and
 * cache-check timings, and an A/B group. The Config built with the singleton reads these from
 * Android resources. A later parse(JSONObject) call overlays any values found under "ad_config"
 * and keeps earlier values for keys the payload leaves out. After the resource load and after each
 * overlay, banner entries written as id_width_height are split into bare ids plus two size maps,
 * and the A/B group is fetched again from AppLog.
 */
package com.ss.union.game.sdk.core.base.config;

import android.text.TextUtils;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.ss.union.game.sdk.common.util.logger.Logger2;
import com.ss.union.game.sdk.common.util.ResourceUtil;
import com.ss.union.game.sdk.common.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * AB 测试相关方法
 */
public class LGOptAdConfigManager {

    /**
     * Lazy-holder singleton: Holder is initialized on the first call here, which creates the
     * single instance and so runs the resource-reading Config constructor once.
     */
    public static final LGOptAdConfigManager getInstance() {
        return LGOptAdConfigManager.Holder.INSTANCE;
    }

    /**
     * Linear search with equals. A null rit, a null list or an empty list yields false rather than
     * throwing, so the checks below can be called before any list is configured.
     */
    private boolean isInList(String rit, List<String> list) {
        if(rit != null && list != null && list.size() > 0) {
            for(String item : list) {
                if(rit.equals(item)) {
                    return true;
                }
            }
        }

        return false;
    }

    // 检查广告位是否在配置中
    public boolean checkCPBannerRitIdIsInConfig(String rit) {
        // Compares against the bare ids split out of the banner entries, not the raw strings. So
        // "945" matches an entry "945_640_100", but "945_640_100" itself does not.
        return isInList(rit, getNormalRitBanner());
    }

    // 检查广告位是否在配置中
    public boolean checkCPInterstitialRitIdIsInConfig(String rit) {
        return isInList(rit, getNormalRitInterstitial());
    }

    // 检查广告位是否在配置中
    public boolean checkCPRewardRitIdIsInConfig(String rit) {
        // A reward id counts as configured if it appears in either the first-load list or the
        // reload list.
        return isInList(rit, getNormalRitReward()) || isInList(rit, getNormalRitRewardAgain());
    }

    private static class Holder {
        private static final LGOptAdConfigManager INSTANCE = new LGOptAdConfigManager();
    }

    /**
     * Returns "0" when no Config exists and also when the AppLog lookup left the group null or
     * empty, so callers never receive null from here.
     */
    public String getABTestGroup()  {
        if(mAdConfig == null) {
            return "0";
        } else {
            if(TextUtils.isEmpty(mAdConfig.mAbGroup)) {
                return "0";
            } else {
                return mAdConfig.mAbGroup;
            }
        }
    }

    /**
     * Mutable holder of all settings. Its fields start from resources in the constructor and are
     * overwritten key by key in parse, so each field holds the latest value seen from either
     * source.
     */
    private static final class Config {
        private static final String TAG = "opt_ad_" + LGOptAdConfigManager.class.getSimpleName();

        /**
         * These defaults apply when the matching integer resource is absent, and the manager
         * getters return them when no Config exists.
         */
        private static final int DEFAULT_AD_TIME_OUT = 4;
        private static final int DEFAULT_AD_CACHE_CHECK_TIME_MIN = 60;
        private static final int DEFAULT_AD_CACHE_CHECK_TIME_MAX = 300;
        private static final int DEFAULT_AD_CACHE_CHECK_INCREMENTAL_TIME = 60;

        private String mAbGroup; // 实验组
        private List<String> mLGRitBanner; // 普通广告位Banner（确保有宽高）
        private List<String> mLGRitIdBanner; // 普通广告位Banner，originSDKRitID
        /**
         * The two size maps are only ever added to, never cleared, so ids from an earlier load
         * still resolve to a size after a later parse drops them from the list.
         */
        private Map<String, Integer> mBannerRitWidth = new HashMap<>(); // key 为 originSDKRitID 的 Banner 广告位的宽度
        private Map<String, Integer> mBannerRitHeight = new HashMap<>(); // key 为 originSDKRitID 的 Banner 广告位的高度
        private List<String> mLGRitReward; // 普通广告位1（激励视频）
        private List<String> mLGRitRewardAgain; // 普通广告位（用于二次加载时）
        private List<String> mLGRitInterstitial; // 普通广告位（插屏）
        private List<String> mLGRitNative; // 普通广告位（信息流）

        private String mLGRitFallbackBanner; // 备用广告位（确保有宽高）
        private String mLGRitFallbackRitBanner; // 备用广告位 originSDKRitID
        private String mLGRitFallbackReward; // 备用广告位（激励视频）
        private String mLGRitFallbackInterstitial; // 备用广告位（插屏）
        private String mLGRitFallbackNative; // 备用广告位（信息流）

        private int mLGAdTimeout; // 广告超时时间
        private int mLGAdCacheCheckTimeMin; // 广告缓存检查的最短时间
        private int mLGAdCacheCheckTimeMax; // 广告缓存检查的最大时间
        private int mLGAdCacheCheckIncrementalTime; // 每次广告缓存检查的递增时间

        /**
         * The raw banner list and the fallback banner string must be loaded before
         * updateBannerRitInfo splits them into ids and sizes, so this order matters.
         */
        public Config() {
            Logger2.debug(TAG, "start parse config");

            mLGRitBanner = parseListFromResource("lg_rit_banner");
            mLGRitReward = parseListFromResource("lg_rit_reward");
            mLGRitRewardAgain = parseListFromResource("lg_rit_reward_again");
            mLGRitInterstitial = parseListFromResource("lg_rit_interstial");
            mLGRitNative = parseListFromResource("lg_rit_native");
            // Each fallback id is a single string, with "" when the resource is missing. The
            // banner fallback still carries its width and height and is split later.
            mLGRitFallbackBanner = ResourceUtil.getString("lg_rit_banner_backup", "");
            mLGRitFallbackReward = ResourceUtil.getString("lg_rit_reward_backup", "");
            mLGRitFallbackInterstitial = ResourceUtil.getString("lg_rit_interstial_backup", "");
            mLGRitFallbackNative = ResourceUtil.getString("lg_rit_native_backup", "");
            mLGAdTimeout = ResourceUtil.getInt("lg_ad_timeout", DEFAULT_AD_TIME_OUT);
            mLGAdCacheCheckTimeMin = ResourceUtil.getInt("lg_ad_cache_check_time_min", DEFAULT_AD_CACHE_CHECK_TIME_MIN);
            mLGAdCacheCheckTimeMax = ResourceUtil.getInt("lg_ad_cache_check_time_max", DEFAULT_AD_CACHE_CHECK_TIME_MAX);
            mLGAdCacheCheckIncrementalTime = ResourceUtil.getInt("lg_ad_cache_check_incremental_time", DEFAULT_AD_CACHE_CHECK_INCREMENTAL_TIME);

            updateBannerRitInfo();
            initAbGroup();
            printDebugLog("local ad config result \n");
        }

        /**
         * Asks AppLog for the "ad_opt_test" experiment value with "0" as default. If the call
         * throws, mAbGroup keeps whatever it held before, which is null on the first run.
         */
        private void initAbGroup() {
            try {

                mAbGroup = AppLog.getAbConfig("ad_opt_test", "0");

            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        /**
         * Each of the three sub-objects is optional and handled on its own, and a missing
         * sub-object or key keeps the current value. For example,
         * {"ad_config":{"ad_cache_check_config":{"lg_ad_timeout":6}}} changes only the timeout, to
         * 6.
         */
        private void parse(JSONObject jsonObject) {
            try {
                if(jsonObject != null) {
                    JSONObject adConfig = jsonObject.optJSONObject("ad_config");
                    if(adConfig != null) {

                        JSONObject adRitConfig = adConfig.optJSONObject("ad_rit_config");
                        if(adRitConfig != null) {
                            // parseList replaces a list whenever its key is present, even with an
                            // empty array, so a payload can empty a list by sending [].
                            mLGRitBanner = parseList("lg_rit_banner", adRitConfig, mLGRitBanner);
                            mLGRitReward = parseList("lg_rit_reward", adRitConfig, mLGRitReward);
                            mLGRitRewardAgain = parseList("lg_rit_reward_again", adRitConfig, mLGRitRewardAgain);
                            mLGRitInterstitial = parseList("lg_rit_interstial", adRitConfig, mLGRitInterstitial);
                            mLGRitNative = parseList("lg_rit_native", adRitConfig, mLGRitNative);
                        } else {
                            Logger2.debug(TAG, " ad rit config is null");
                        }

                        JSONObject adBackupConfig = adConfig.optJSONObject("ad_backup_rit_config");
                        if(adBackupConfig != null) {
                            // optString takes the current value as its default, so a missing key
                            // keeps the previous fallback id.
                            mLGRitFallbackBanner = adBackupConfig.optString("lg_rit_banner_backup", mLGRitFallbackBanner);
                            mLGRitFallbackReward = adBackupConfig.optString("lg_rit_reward_backup", mLGRitFallbackReward);
                            mLGRitFallbackInterstitial = adBackupConfig.optString("lg_rit_interstial_backup", mLGRitFallbackInterstitial);
                            mLGRitFallbackNative = adBackupConfig.optString("lg_rit_native_backup", mLGRitFallbackNative);
                        } else {
                            Logger2.debug(TAG, " ad backup config is null");
                        }

                        JSONObject adCacheCheckConfig = adConfig.optJSONObject("ad_cache_check_config");
                        if(adCacheCheckConfig != null) {
                            // optInt keeps the current value when a key is missing or its value
                            // cannot be read as a number.
                            mLGAdTimeout = adCacheCheckConfig.optInt("lg_ad_timeout", mLGAdTimeout);
                            mLGAdCacheCheckTimeMin = adCacheCheckConfig.optInt("lg_ad_cache_check_time_min", mLGAdCacheCheckTimeMin);
                            mLGAdCacheCheckTimeMax = adCacheCheckConfig.optInt("lg_ad_cache_check_time_max", mLGAdCacheCheckTimeMax);
                            mLGAdCacheCheckIncrementalTime = adCacheCheckConfig.optInt("lg_ad_cache_check_incremental_time", mLGAdCacheCheckIncrementalTime);
                        } else {
                            Logger2.debug(TAG, " ad cache check config is null");
                        }
                    } else {
                        Logger2.debug(TAG, " ad config is null");
                    }
                } else {
                    Logger2.debug(TAG, "config is null");
                }
            } catch (Throwable e) {
                // An exception here skips the overlays not yet applied, but the post-processing
                // below still runs on whatever values were set.
                Logger2.debug(TAG, "parse init config failure \n" + Log.getStackTraceString(e));
            }

            // Re-derives banner ids and sizes from the possibly new raw list, and re-queries the
            // A/B group in case it has changed since the constructor ran.
            updateBannerRitInfo();
            initAbGroup();
            printDebugLog("final ad config result \n");
        }

        /**
         * Splits an entry on "_" and reads only the first three parts, so "945_640_100" gives rit
         * "945", width 640 and height 100. Any parts after the third are ignored. Fewer than three
         * parts, or a null string, throw inside the try and the method returns null.
         */
        private BannerRitConfig parseBannerRit(String bannerInfoString) {
            try {
                String[] bannerInfos = bannerInfoString.split("_");
                BannerRitConfig bannerRitConfig = new BannerRitConfig();
                bannerRitConfig.rit = bannerInfos[0];
                bannerRitConfig.width = StringUtil.parseInt(bannerInfos[1], 0);
                bannerRitConfig.height = StringUtil.parseInt(bannerInfos[2], 0);

                return bannerRitConfig;
            } catch (Throwable e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Returns defaultValue only when the key is absent. When the key is present, the result is
         * a fresh list: empty if the value is not a JSON array, with empty strings skipped, and
         * keeping any elements read before an exception.
         */
        private List<String> parseList(String rit, JSONObject config, List<String> defaultValue) {
            if(config != null && config.has(rit)) {
                List<String> result = new ArrayList<>();
                try {
                    JSONArray origin = config.optJSONArray(rit);
                    if(origin != null) {
                        for(int i = 0; i < origin.length(); i++) {
                            // optString turns a non-string element into its string form, and the
                            // "" default is dropped by the next check.
                            String ritId = origin.optString(i, "");
                            if(ritId != null && ritId.length() > 0) {
                                result.add(ritId);
                            }
                        }
                    }
                } catch (Throwable e) {
                    // keep the entries parsed so far
                }

                return result;
            }

            return defaultValue;
        }

        /**
         * Reads a string-array resource into a new list, dropping null and empty items. A missing
         * resource gives an empty list, so the result is never null.
         */
        private List<String> parseListFromResource(String rit) {
            List<String> result = new ArrayList<>();
            try {
                String[] list = ResourceUtil.getStringArray(rit, null);
                if(list != null && list.length > 0) {
                    for(String item : list) {
                        if(item != null && item.length() > 0) {
                            result.add(item);
                        }
                    }
                }

                return result;
            } catch (Throwable e) {

            }

            return result;
        }

        /**
         * The dump is built only when Logger2.DEBUG is true, so no string work is done otherwise.
         */
        private void printDebugLog(String text) {
            if(Logger2.DEBUG) {
                StringBuilder stringBuilder = new StringBuilder(text);
                stringBuilder.append("mAbGroup=").append(mAbGroup).append("\n");
                stringBuilder.append("mLGRitBanner=").append(mLGRitBanner).append("\n");
                stringBuilder.append("mLGRitIdBanner=").append(mLGRitIdBanner).append("\n");
                stringBuilder.append("mBannerRitWidth=").append(mBannerRitWidth).append("\n");
                stringBuilder.append("mBannerRitHeight=").append(mBannerRitHeight).append("\n");
                stringBuilder.append("mLGRitReward=").append(mLGRitReward).append("\n");
                stringBuilder.append("mLGRitRewardAgain=").append(mLGRitRewardAgain).append("\n");
                stringBuilder.append("mLGRitInterstitial=").append(mLGRitInterstitial).append("\n");
                stringBuilder.append("mLGRitNative=").append(mLGRitNative).append("\n");
                stringBuilder.append("mLGRitFallbackBanner=").append(mLGRitFallbackBanner).append("\n");
                stringBuilder.append("mLGRitFallbackRitBanner=").append(mLGRitFallbackRitBanner).append("\n");
                stringBuilder.append("mLGRitFallbackReward=").append(mLGRitFallbackReward).append("\n");
                stringBuilder.append("mLGRitFallbackInterstitial=").append(mLGRitFallbackInterstitial).append("\n");
                stringBuilder.append("mLGRitFallbackNative=").append(mLGRitFallbackNative).append("\n");
                stringBuilder.append("mLGAdTimeout=").append(mLGAdTimeout).append("\n");
                stringBuilder.append("mLGAdCacheCheckTimeMin=").append(mLGAdCacheCheckTimeMin).append("\n");
                stringBuilder.append("mLGAdCacheCheckTimeMax=").append(mLGAdCacheCheckTimeMax).append("\n");
                stringBuilder.append("mLGAdCacheCheckIncrementalTime=").append(mLGAdCacheCheckIncrementalTime).append("\n");
                Logger2.debug(TAG, stringBuilder.toString());
            }
        }

        /**
         * Rebuilds mLGRitIdBanner only when the raw list is non-empty. A null or empty list leaves
         * the previous id list, which stays null until a non-empty list has been processed.
         * Entries that fail to parse or have an empty id are skipped, so ["945_640_100","bad"]
         * gives ids ["945"].
         */
        private void updateBannerRitInfo() {
            if(mLGRitBanner != null && mLGRitBanner.size() > 0) {
                List<String> result = new ArrayList<>();
                for(String item : mLGRitBanner) {
                    BannerRitConfig bannerRitConfig = parseBannerRit(item);
                    if(bannerRitConfig != null && bannerRitConfig.rit != null && bannerRitConfig.rit.length() > 0) {
                        result.add(bannerRitConfig.rit);
                        // If two entries share an id, the later entry's width and height overwrite
                        // the earlier ones.
                        mBannerRitWidth.put(bannerRitConfig.rit, bannerRitConfig.width);
                        mBannerRitHeight.put(bannerRitConfig.rit, bannerRitConfig.height);
                    }
                }

                mLGRitIdBanner = result;
            }

            // The fallback banner uses the same id_width_height format. With the default "", the
            // split yields one part and parsing fails, so mLGRitFallbackRitBanner keeps its
            // previous value, which is null at first.
            BannerRitConfig bannerRitConfig = parseBannerRit(mLGRitFallbackBanner);
            if(bannerRitConfig != null && bannerRitConfig.rit != null && bannerRitConfig.rit.length() > 0) {
                mLGRitFallbackRitBanner = bannerRitConfig.rit;
                mBannerRitWidth.put(mLGRitFallbackRitBanner, bannerRitConfig.width);
                mBannerRitHeight.put(bannerRitConfig.rit, bannerRitConfig.height);
            }
        }
    }

    /**
     * Short-lived result of parseBannerRit. Its fields are copied into the id list and the size
     * maps, and the object itself is not kept.
     */
    private static final class BannerRitConfig {
        String rit; // originSDKRitID
        int width; // 广告位宽度
        int height; // 广告位高度
    }
    // locate to value "ad_config" in json
    private Config mAdConfig = new Config(); // opt 广告相关配置

    /**
     * Private, so the only instance is the one Holder creates.
     */
    private LGOptAdConfigManager() {}

    // 固定返回 true
    public boolean isHitOptAdTest() {
        return true;
    }

    /**
     * 获取普通广告位（信息流）
     */
    public List<String> getNormalRitNative() {
        // Returns the Config's own list object rather than a copy, so a change made by a caller is
        // seen by every later read.
        return mAdConfig == null ? null : mAdConfig.mLGRitNative;
    }

    /**
     * 获取普通广告位（Banner）
     */
    public List<String> getNormalRitBanner() {
        // Returns the bare ids derived from the banner entries. The result is null until a
        // non-empty raw banner list has been processed, and empty if none of its entries parsed.
        return mAdConfig == null ? null : mAdConfig.mLGRitIdBanner;
    }

    /**
     * 获取普通广告位1（激励视频）
     */
    public List<String> getNormalRitReward() {
        return mAdConfig == null ? null : mAdConfig.mLGRitReward;
    }

    /**
     * 获取可用的普通广告位1（激励视频）
     */
    public String getAvailableNormalRitReward() {
        // Returns the first non-empty id in list order, so the list order acts as the priority. ""
        // means no usable id is configured.
        List<String> result = getNormalRitReward();
        if(result != null && result.size() > 0) {
            for(String item : result) {
                if(item != null && item.length() > 0) {
                    return item;
                }
            }
        }

        return "";
    }

    /**
     * 获取普通广告位1（用于二次加载时）
     */
    public List<String> getNormalRitRewardAgain() {
        return mAdConfig == null ? null : mAdConfig.mLGRitRewardAgain;
    }

    /**
     * 获取可用的普通广告位1（激励视频）（用于二次加载时）
     */
    public String getAvailableNormalRitRewardAgain() {
        // Same first-non-empty rule, applied to the reload list.
        List<String> result = getNormalRitRewardAgain();
        if(result != null && result.size() > 0) {
            for(String item : result) {
                if(item != null && item.length() > 0) {
                    return item;
                }
            }
        }

        return "";
    }

    /**
     * 获取普通广告位（插屏）
     */
    public List<String> getNormalRitInterstitial() {
        return mAdConfig == null ? null : mAdConfig.mLGRitInterstitial;
    }

    /**
     * 获取可用的普通广告位（插屏）
     */
    public String getAvailableNormalRitInterstitial() {
        List<String> result = getNormalRitInterstitial();
        if(result != null && result.size() > 0) {
            for(String item : result) {
                if(item != null && item.length() > 0) {
                    return item;
                }
            }
        }

        return "";
    }

    /**
     * 获取可用的普通广告位（Banner）
     */
    public String getAvailableNormalRitBanner() {
        // Works on the bare banner ids, so the result never carries the width and height suffix.
        List<String> result = getNormalRitBanner();
        if(result != null && result.size() > 0) {
            for(String item : result) {
                if(item != null && item.length() > 0) {
                    return item;
                }
            }
        }

        return "";
    }

    /**
     * 获取广告位宽
     */
    public int getRitBannerWidth(String rit) {
        // An id with no entry reads as 0, as does a null rit or an id mapped to null by
        // updateCPSBannerRitIdWidthHeight.
        int width = 0;
        if(mAdConfig != null && mAdConfig.mBannerRitWidth != null) {
            Integer tempWidth = mAdConfig.mBannerRitWidth.get(rit);
            width = tempWidth == null ? 0 : tempWidth;
        }

        return width;
    }

    /**
     * Copies the size of a configured banner id onto a second id, so the width and height getters
     * answer for both. If originRit has no size, the new key maps to null, which the getters
     * report as 0.
     */
    public void updateCPSBannerRitIdWidthHeight(String originRit, String cpsRit) {
        if(mAdConfig != null) {
            if(mAdConfig.mBannerRitHeight != null) {
                mAdConfig.mBannerRitHeight.put(cpsRit, mAdConfig.mBannerRitHeight.get(originRit));
            }

            if(mAdConfig.mBannerRitWidth != null) {
                mAdConfig.mBannerRitWidth.put(cpsRit, mAdConfig.mBannerRitWidth.get(originRit));
            }
        }
    }

    /**
     * 获取广告位高
     */
    public int getRitBannerHeight(String rit) {
        int height = 0;
        if(mAdConfig != null && mAdConfig.mBannerRitHeight != null) {
            Integer tempHeight = mAdConfig.mBannerRitHeight.get(rit);
            height = tempHeight == null ? 0 : tempHeight;
        }

        return height;
    }

    /**
     * 获取备用广告位（Banner）
     */
    public String getFallbackRitBanner() {
        // Returns the bare fallback banner id, or null if the configured fallback entry could not
        // be split into id, width and height.
        return mAdConfig == null ? "" : mAdConfig.mLGRitFallbackRitBanner;
    }

    /**
     * 获取备用广告位（插屏）
     */
    public String getFallbackRitInterstitial() {
        return mAdConfig == null ? "" : mAdConfig.mLGRitFallbackInterstitial;
    }

    /**
     * 获取备用广告位（信息流）
     */
    public String getFallbackRitNative() {
        return mAdConfig == null ? "" : mAdConfig.mLGRitFallbackNative;
    }

    /**
     * 获取备用广告位（激励视频）
     */
    public String getFallbackRitReward() {
        return mAdConfig == null ? "" : mAdConfig.mLGRitFallbackReward;
    }

    public int getAdTimeOut() {
        return mAdConfig == null ? Config.DEFAULT_AD_TIME_OUT : mAdConfig.mLGAdTimeout;
    }

    public int getAdCacheCheckTimeMin() {
        return mAdConfig == null ? Config.DEFAULT_AD_CACHE_CHECK_TIME_MIN : mAdConfig.mLGAdCacheCheckTimeMin;
    }

    public int getAdCacheCheckTimeMax() {
        return mAdConfig == null ? Config.DEFAULT_AD_CACHE_CHECK_TIME_MAX : mAdConfig.mLGAdCacheCheckTimeMax;
    }

    public int getAdCacheCheckIncrementalTime() {
        return mAdConfig == null ? Config.DEFAULT_AD_CACHE_CHECK_INCREMENTAL_TIME : mAdConfig.mLGAdCacheCheckIncrementalTime;
    }

    /**
     * Re-creates the Config only when none exists. Otherwise it overlays the current one in place,
     * so resource values persist for keys the payload omits. A null config only logs, then runs
     * the banner and A/B post-processing again.
     */
    public void parse(JSONObject config) {
        if(mAdConfig == null) {
            mAdConfig = new Config();
        }

        mAdConfig.parse(config);
    }
}
