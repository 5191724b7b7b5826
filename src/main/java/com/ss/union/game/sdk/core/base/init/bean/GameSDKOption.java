/*
 * Turns the JSON reply of a config request into one object that holds a typed section for each
 * feature. parse accepts the reply only when "status" is 0 and a "data" object is present, then
 * hands that same data object to each section's parser in turn; any Throwable along the way makes
 * the whole result null. Each section looks up its own key in data and leaves its fields at their
 * initial values when that key is missing. The share-video entries also implement Parcelable so
 * they can be passed in a Parcel.
 */
package com.ss.union.game.sdk.core.base.init.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameSDKOption {
    /**
     * Starts at -1 so a reply with no "status" key is treated as a failure.
     */
    private int status = -1;
    private long serverTimestamp;
    public VideoConfig videoConfig = new VideoConfig();
    public ShareVideosConfig shareVideosConfig = new ShareVideosConfig();
    public SplashAdConfig splashAdConfig = new SplashAdConfig();
    public AntiAddictionConfig antiAddictionConfig = new AntiAddictionConfig();
    public UpgradeConfig upgradeConfig = new UpgradeConfig();
    public AgeTipsConfig ageTipsConfig = new AgeTipsConfig();
    public AwardConfig awardConfig = new AwardConfig();
    public AnnouncementConfig announcementConfig = new AnnouncementConfig();
    public PrivacyConfig privacyConfig = new PrivacyConfig();
    public OtherConfig otherConfig = new OtherConfig();


    private GameSDKOption() {

    }

    /**
     * Builds a fresh instance each time; a caller gets either a fully parsed object or null, never
     * a half-filled one, because an error in any section parser is caught here.
     */
    public static GameSDKOption parse(JSONObject options) {
        try {
            GameSDKOption gameSDKOption = new GameSDKOption();
            gameSDKOption.status = options.optInt("status", -1);
            if (gameSDKOption.status != 0) { // status 非 0 时直接返回空
                return null;
            }
            // When the server sends no timestamp, the device clock at parse time is used instead.
            gameSDKOption.serverTimestamp = options.optLong("server_timestamp", System.currentTimeMillis());
            JSONObject data = options.optJSONObject("data");
            if (data == null) {
                return null;
            }
            gameSDKOption.videoConfig.parse(data);
            gameSDKOption.shareVideosConfig.parse(data);
            gameSDKOption.splashAdConfig.parse(data);
            gameSDKOption.antiAddictionConfig.parse(data);
            gameSDKOption.upgradeConfig.parse(data);
            gameSDKOption.ageTipsConfig.parse(data);
            gameSDKOption.awardConfig.parse(data);
            gameSDKOption.announcementConfig.parse(data);
            gameSDKOption.privacyConfig.parse(data);
            gameSDKOption.otherConfig.parse(data);
            return gameSDKOption;
        } catch (Throwable t) {
            return null;
        }
    }

    public static class OtherConfig {
        public boolean enableCatch = false;
        public boolean enableAdnDetect = true;
        public boolean enableSkipCoupon = false;

        /**
         * The values already held act as defaults, so a missing key keeps the initial value, for
         * example enable_adn_detect stays true.
         */
        void parse(JSONObject data) {
            if (data == null) {
                return;
            }
            JSONObject splashAdJSON = data.optJSONObject("OtherConfig");
            if (splashAdJSON == null) {
                return;
            }
            enableCatch = splashAdJSON.optBoolean("enable_catch", enableCatch);
            enableAdnDetect = splashAdJSON.optBoolean("enable_adn_detect", enableAdnDetect);
            enableSkipCoupon = splashAdJSON.optBoolean("enable_skip_coupon", enableSkipCoupon);
        }
    }

    public static class PrivacyConfig {
        public static final String KEY_PRIVACY_H5_URL = "privacy_h5_url";
        /**
         * Stays null when the "privacy_config" object is absent, but becomes "" when only the URL
         * key is missing.
         */
        public String privacyH5Url;

        void parse(JSONObject data) {
            if (data == null) {
                return;
            }
            JSONObject appConfig = data.optJSONObject("privacy_config");
            if (appConfig == null) {
                return;
            }
            privacyH5Url = appConfig.optString(KEY_PRIVACY_H5_URL, "");
        }
    }

    public static class AnnouncementConfig {
        public static final String KEY_ANNOUNCEMENT_URL = "announcement_url";
        /**
         * Same null versus empty rule as PrivacyConfig: null without "announcement_config", ""
         * without the key.
         */
        public String announcementUrl;

        void parse(JSONObject data) {
            if (data == null) {
                return;
            }
            JSONObject appConfig = data.optJSONObject("announcement_config");
            if (appConfig == null) {
                return;
            }
            announcementUrl = appConfig.optString(KEY_ANNOUNCEMENT_URL, "");
        }
    }

    public static class AwardConfig {
        public static final String KEY_AWARD_ENABLE = "award_enable";
        public static final String KEY_AWARD_NAME = "award_name";
        public static final String KEY_AWARD_ICON = "award_icon";
        public static final String KEY_AWARD_BANNER = "award_banner";
        public static final String KEY_AWARD_NAME_FOR_BANNER = "award_name_for_banner";
        public static final String KEY_AWARD_CUSTOM_INFO = "award_custom_info";

        /**
         * 是否开启奖励
         */
        public boolean enabled;
        /**
         * 奖励名称
         */
        public String name;
        /**
         * 奖励图标
         */
        public String icon;
        /**
         * 奖励横幅
         */
        public String banner;
        /**
         * 奖励名称（横幅）
         */
        public String nameForBanner;
        /**
         * 自定义奖励信息
         */
        public String customInfo;

        /**
         * Reads from "identify_award_config"; when that object exists, every field is overwritten,
         * missing keys giving false or "".
         */
        void parse(JSONObject data) {
            if (data == null) {
                return;
            }
            JSONObject appConfig = data.optJSONObject("identify_award_config");
            if (appConfig == null) {
                return;
            }
            enabled = appConfig.optBoolean(KEY_AWARD_ENABLE, false);
            name = appConfig.optString(KEY_AWARD_NAME, "");
            icon = appConfig.optString(KEY_AWARD_ICON, "");
            banner = appConfig.optString(KEY_AWARD_BANNER, "");
            nameForBanner = appConfig.optString(KEY_AWARD_NAME_FOR_BANNER, "");
            customInfo = appConfig.optString(KEY_AWARD_CUSTOM_INFO, "");
        }
    }

    public static class AgeTipsConfig {
        public String ageTips;

        /**
         * Unlike the other sections, this reads a plain string straight from data, so after any
         * parse with non-null data ageTips is non-null.
         */
        void parse(JSONObject data) {
            if (data == null) {
                return;
            }
            ageTips = data.optString("age_tips", "");
        }
    }

    public static class UpgradeConfig {
        private static final String KEY_UPGRADE_CONFIG = "upgrade_config";
        public static final String KEY_APK_URL = "ApkUrl";
        public static final String KEY_LANDING_PAGE = "LandingPage";

        /**
         * 版本更新信息
         */
        public String info;
        public String upgradeType;
        /**
         * 版本号
         */
        public String version;
        /**
         * 下载地址
         */
        public String url;
        /**
         * 是否强制更新
         */
        public boolean forced;

        /**
         * When the object exists, all five fields are overwritten, missing keys giving "" or
         * false.
         */
        void parse(JSONObject data) {
            if (data == null) {
                return;
            }
            JSONObject appConfig = data.optJSONObject(KEY_UPGRADE_CONFIG);
            if (appConfig == null) {
                return;
            }
            info = appConfig.optString("info", "");
            version = appConfig.optString("version", "");
            upgradeType = appConfig.optString("upgrade_type", "");
            url = appConfig.optString("url", "");
            forced = appConfig.optBoolean("is_forced", false);
        }
    }

    public static class AntiAddictionConfig {
        private static final String KEY_ANTI_ADDICTION_CONFIG = "anti_addiction_config";

        public IdentifyPopupConfig accountConfig = new IdentifyPopupConfig();
        public IdentifyPopupConfig deviceConfig = new IdentifyPopupConfig();
        public IdentifyStyleConfig identifyConfig = new IdentifyStyleConfig();

        /**
         * Passes each nested object to its own parser even when absent; those parsers return at
         * once on null and keep their defaults.
         */
        public void parse(JSONObject data) {
            if (data == null) {
                return;
            }
            JSONObject antiAddictionConfig = data.optJSONObject(KEY_ANTI_ADDICTION_CONFIG);
            if (antiAddictionConfig == null) {
                return;
            }
            accountConfig.parse(antiAddictionConfig.optJSONObject("account_config"));
            deviceConfig.parse(antiAddictionConfig.optJSONObject("device_config"));
            identifyConfig.parse(antiAddictionConfig.optJSONObject("identify_config"));
        }
    }

    public static class IdentifyStyleConfig {
        public String identifyStyle = "default2";
        public String awemeIdentifyDialogText = "";

        /**
         * Missing keys keep the current values, so the style stays "default2" unless the server
         * sends one.
         */
        void parse(JSONObject data) {
            if (data == null) {
                return;
            }
            identifyStyle = data.optString("identify_style", identifyStyle);
            awemeIdentifyDialogText = data.optString("aweme_identify_dialog_text", awemeIdentifyDialogText);

        }
    }

    public static class IdentifyPopupConfig {
        public boolean show = true;
        public boolean closable = false;
        public int deviceLinkExpire;

        /**
         * show and closable are reset to true and false whenever the popup object is present
         * without those keys, while deviceLinkExpire is read from the outer object and keeps its
         * old value (initially 0) when missing.
         */
        void parse(JSONObject data) {
            if (data == null) {
                return;
            }
            JSONObject values = data.optJSONObject("identify_validate_popup_config");
            if (values != null) {
                show = values.optBoolean("show", true);
                closable = values.optBoolean("closable", false);
            }
            deviceLinkExpire = data.optInt("device_identify_link_expire", deviceLinkExpire);
        }
    }

    public static class SplashAdConfig {
        private static final String KEY_SPLASH_AD = "splash_ad";
        private static final String KEY_GROUP = "group";
        private static final String KEY_ENABLE = "enable";
        private static final String KEY_FREQUENCY = "frequency";
        public String group;
        public int enable;
        public int frequency;
        /**
         * The whole "splash_ad" object as received, kept so toJsonString can return it;
         * toJsonString returns "" until a section has been parsed.
         */
        private JSONObject rawJson;
        /**
         * Only ever set to true, never reset, so a later parse with another group keeps an earlier
         * true.
         */
        private boolean inGroupTest;

        String toJsonString() {
            return rawJson != null ? rawJson.toString() : "";
        }

        void parse(JSONObject data) {
            if (data == null) {
                return;
            }
            try {
                JSONObject splashAdJSON = data.optJSONObject(KEY_SPLASH_AD);
                if (splashAdJSON == null) {
                    return;
                }
                rawJson = splashAdJSON;
                // optString and optInt give "" and 0 for missing keys, so an absent "enable" means
                // disabled.
                group = splashAdJSON.optString(KEY_GROUP);
                enable = splashAdJSON.optInt(KEY_ENABLE);
                frequency = splashAdJSON.optInt(KEY_FREQUENCY);
                // Exact, case-sensitive match against the four enum names: "B2" marks the test,
                // "b2" or "C" does not.
                if (Group2.A.name().equals(group) || Group2.B1.name().equals(group) || Group2.B2.name().equals(group) || Group2.B3.name().equals(group)) {
                    inGroupTest = true;
                }
            } catch (Exception e) {
                //解析异常时忽略
            }
        }

        public boolean isEnabled() {
            // Only the value 1 counts as enabled; 2 or -1 read as disabled.
            return enable == 1;
        }

        public boolean isInGroupTest() {
            return inGroupTest;
        }

        /**
         * Any unknown or empty group falls back to A; for example "B3" returns B3, while "" or "X"
         * return A.
         */
        public Group2 getGroup() {
            if (!TextUtils.isEmpty(group)) {
                if (Group2.A.name().equals(group) || Group2.B1.name().equals(group) || Group2.B2.name().equals(group) || Group2.B3.name().equals(group)) {
                    return Group2.valueOf(group);
                }
            }
            return Group2.A;
        }

        public enum Group2 {
            /**
             * Each constant's value string is the same as its name.
             */
            A("A"), B1("B1"), B2("B2"), B3("B3");

            String value;

            private Group2(String v) {
                value = v;
            }

            public String getValue() {
                return value;
            }
        }
    }

    public static class VideoConfig {
        private static final String KEY_VIDEO_CONFIG = "video_config";
        private static final String KEY_SHARING_TOPIC = "sharing_topic";

        private static final String KEY_EDITING_CONFIG = "editing_config";

        private static final String KEY_USE_HUAWEI_ENCODING = "use_huawei_encoding";

        private static final String KEY_EFFECT = "effect";
        private static final String KEY_BGM = "bgm";

        private static final String KEY_DOWNLOAD_URL = "download_url";
        private static final String KEY_CHECKSUM = "checksum";
        public String sharingTopic;

        public boolean useHuaweiEncoding = true;

        public String effectDownloadUrl;
        public String effectChecksum;

        public String bgmDownloadUrl;
        public String bgmChecksum;

        /**
         * Builds the same nesting that parse reads: sharing_topic at the top and editing_config
         * holding the encoding flag plus effect and bgm objects, each with download_url and
         * checksum.
         */
        JSONObject toJson() {
            JSONObject object = new JSONObject();
            try {
                object.put(KEY_SHARING_TOPIC, sharingTopic);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(KEY_USE_HUAWEI_ENCODING, useHuaweiEncoding);
                JSONObject effectJson = new JSONObject();
                effectJson.put(KEY_DOWNLOAD_URL, effectDownloadUrl);
                effectJson.put(KEY_CHECKSUM, effectChecksum);
                JSONObject bgmJson = new JSONObject();
                bgmJson.put(KEY_DOWNLOAD_URL, bgmDownloadUrl);
                bgmJson.put(KEY_CHECKSUM, bgmChecksum);

                jsonObject.put(KEY_EFFECT, effectJson);
                jsonObject.put(KEY_BGM, bgmJson);

                object.put(KEY_EDITING_CONFIG, jsonObject);
            } catch (JSONException ignore) {
            }
            return object;
        }

        void parse(JSONObject data) {
            if (data == null) {
                return;
            }
            JSONObject videoConfig = data.optJSONObject(KEY_VIDEO_CONFIG);
            if (videoConfig == null) {
                return;
            }
            // Set to "" when the key is missing, as long as the video_config object exists.
            sharingTopic = videoConfig.optString(KEY_SHARING_TOPIC);

            JSONObject editingConfig = videoConfig.optJSONObject(KEY_EDITING_CONFIG);
            // Without editing_config the encoding flag keeps its default of true and the effect
            // and bgm fields stay null.
            if (editingConfig == null) {
                return;
            }
            // A present editing_config without this key also gives true.
            useHuaweiEncoding = editingConfig.optBoolean(KEY_USE_HUAWEI_ENCODING, true);

            JSONObject effect = editingConfig.optJSONObject(KEY_EFFECT);
            if (effect != null) {
                effectDownloadUrl = effect.optString(KEY_DOWNLOAD_URL);
                effectChecksum = effect.optString(KEY_CHECKSUM);
            }
            JSONObject bgm = editingConfig.optJSONObject(KEY_BGM);
            if (bgm != null) {
                bgmDownloadUrl = bgm.optString(KEY_DOWNLOAD_URL);
                bgmChecksum = bgm.optString(KEY_CHECKSUM);
            }
        }
    }


    public static class ShareVideosConfig {
        private static final String KEY_SHARE_VIDEOS = "share_videos";
        private int shareCount;
        /**
         * Null until a "share_videos" object has been parsed; after that, parseList makes it
         * non-null, though possibly empty.
         */
        private List<VideoShareConfig> videos;

        public int getShareCount() {
            return shareCount;
        }

        void parse(JSONObject data) {
            if (data == null) {
                return;
            }
            JSONObject videoConfig = data.optJSONObject(KEY_SHARE_VIDEOS);
            if (videoConfig == null) {
                return;
            }

            // Defaults to 0 when the key is missing.
            shareCount = videoConfig.optInt("share_count");
            videos = VideoShareConfig.parseList(videoConfig.optJSONArray("video_list"));
        }

        public List<VideoShareConfig> getVideos() {
            return videos;
        }
    }

    public static class VideoShareConfig implements Parcelable {

        static final String KEY_VIDEO_URL = "video_url";
        static final String KEY_VIDEO_ID = "video_id";
        static final String KEY_COVER_IMAGE = "cover_image";
        public int videoId;
        public String videoUrl;
        public String coverImage;

        public static final int TYPE_ONE = 1;
        public static final int TYPE_TWO = 2;
        /**
         * Not read from JSON by parseList, so parsed entries keep 0 here and isTypeTwo is false
         * for them unless type is assigned elsewhere.
         */
        public int type;

        public static boolean isTypeTwo(int type) {
            return type == TYPE_TWO;
        }

        public VideoShareConfig() {
        }

        static List<VideoShareConfig> parseList(JSONArray array) {
            if (array == null) {
                // Collections.emptyList is immutable, so callers must not add to the list returned
                // for a missing array.
                return Collections.emptyList();
            }
            List<VideoShareConfig> videoConfigs = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                try {
                    VideoShareConfig config = new VideoShareConfig();
                    // getJSONObject throws for an element that is not an object; the catch below
                    // skips that element, so [ {..}, 5, {..} ] yields two entries.
                    JSONObject jsonObject = array.getJSONObject(i);
                    // Missing keys give 0 or "".
                    config.videoId = jsonObject.optInt(KEY_VIDEO_ID);
                    config.videoUrl = jsonObject.optString(KEY_VIDEO_URL);
                    config.coverImage = jsonObject.optString(KEY_COVER_IMAGE);
                    videoConfigs.add(config);
                } catch (JSONException ignore) {
                }
            }
            return videoConfigs;
        }


        @Override
        public int describeContents() {
            // 0 means the parcel carries no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.videoId);
            dest.writeString(this.videoUrl);
            dest.writeString(this.coverImage);
            dest.writeInt(this.type);
        }

        VideoShareConfig(Parcel in) {
            this.videoId = in.readInt();
            this.videoUrl = in.readString();
            this.coverImage = in.readString();
            this.type = in.readInt();
        }

        /**
         * Used by the Parcel framework to rebuild instances and typed arrays from parcelled data.
         */
        public static final Parcelable.Creator<VideoShareConfig> CREATOR = new Parcelable.Creator<VideoShareConfig>() {
            @Override
            public VideoShareConfig createFromParcel(Parcel source) {
                return new VideoShareConfig(source);
            }

            @Override
            public VideoShareConfig[] newArray(int size) {
                return new VideoShareConfig[size];
            }
        };
    }
}
