/*
 * Builds a network configuration from JSON, where adn_app_id and adn_type are required and app
 * key, user name and user id default to empty strings. Any exception is logged and yields null
 * rather than a partly filled bean. isOpenPersonalAds is never read from the JSON, so parsed beans
 * keep its default of true until a caller changes it.
 */
package com.ss.union.game.sdk.ad.client_bidding.bean;

import com.ss.union.game.sdk.ad.client_bidding.constant.AdnType;
import com.ss.union.game.sdk.ad.client_bidding.util.AdLogger;

import org.json.JSONObject;

/**
 * adn配置信息
 */
public class CBAdnConfigBean {

    /**
     * ADN AppId
     */
    public String adn_app_id;

    /**
     * ADN AppKey
     */
    public String adn_app_key;

    /**
     * ADNType
     */
    public AdnType adn_type;

    /**
     * 是否开启个性化广告
     */
    public boolean isOpenPersonalAds = true;

    /**
     * ADN 用户名称
     */
    public String adn_user_name;

    /**
     * ADN 用户id
     */
    public String adn_user_id;

    @Override
    public String toString() {
        return "ADNConfigBean{" +
                "adn_app_id='" + adn_app_id + '\'' +
                ", adn_app_key='" + adn_app_key + '\'' +
                ", adn_type=" + adn_type +
                ", isOpenPersonalAds=" + isOpenPersonalAds +
                ", adn_user_name='" + adn_user_name + '\'' +
                ", adn_user_id='" + adn_user_id + '\'' +
                '}';
    }

    public static CBAdnConfigBean parse(JSONObject object) {
        try {
            CBAdnConfigBean bean = new CBAdnConfigBean();
            bean.adn_app_id = object.getString("adn_app_id");
            bean.adn_app_key = object.optString("adn_app_key", "");
            // The int code goes through AdnType.fromType, and any exception from it is caught
            // below just like a missing field.
            bean.adn_type = AdnType.fromType(object.getInt("adn_type"));
            bean.adn_user_name = object.optString("adn_user_name", "");
            bean.adn_user_id = object.optString("adn_user_id", "");
            return bean;
        } catch (Throwable e) {
            AdLogger.error("CBAdnConfigBean", "", "parse adn config fail ", e);
        }
        return null;
    }
}
