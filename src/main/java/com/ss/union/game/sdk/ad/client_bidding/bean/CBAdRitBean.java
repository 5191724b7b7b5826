/*
 * Turns one JSON object into an ad slot description: parse reads ohayoo_rit_id and ad_type, then
 * hands each element of adn_rits to Rit.parse, which maps one network slot. Both parsers catch
 * every Throwable, log through AdLogger and return null, so callers must null-check. A Rit that
 * fails is left out of the list, while a failure in the outer fields fails the whole bean.
 */
package com.ss.union.game.sdk.ad.client_bidding.bean;

import com.ss.union.game.sdk.ad.client_bidding.constant.AdnType;
import com.ss.union.game.sdk.ad.client_bidding.util.AdLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CBAdRitBean {

    /**
     * 融合广告位id
     */
    public String ohayoo_rit_id;

    /**
     * 广告类型
     */
    public int ad_type;

    /**
     * 广告位列表
     */
    public List<Rit> adn_rits;

    @Override
    public String toString() {
        return "ADNRitInfoBean{" +
                "ohayoo_rit_id='" + ohayoo_rit_id + '\'' +
                ", ad_type=" + ad_type +
                ", adn_rits=" + adn_rits +
                '}';
    }

    public static class Rit {

        /**
         * 广告id
         */
        public String adn_rit_id;

        /**
         * 渠道
         */
        public AdnType adnType;

        /**
         * 渠道名称
         */
        public String adnName;

        @Override
        public String toString() {
            return "Rit{" +
                    "adn_rit_id='" + adn_rit_id + '\'' +
                    ", adnType=" + adnType +
                    "', adnName=" + adnName +
                    '}';
        }

        /**
         * adn_type and adn_rit_id are required because getInt and getString throw when they are
         * absent, while adn_name falls back to an empty string.
         */
        public static Rit parse(JSONObject object) {
            try {
                Rit rit = new Rit();
                rit.adnType = AdnType.fromType(object.getInt("adn_type"));
                rit.adn_rit_id = object.getString("adn_rit_id");
                rit.adnName = object.optString("adn_name", "");
                return rit;
            } catch (Throwable e) {
                AdLogger.error("CBAdRitBean.Rit", "parse rit fail: ", object + "", e);
            }
            return null;
        }
    }

    public static CBAdRitBean parse(JSONObject object) {
        try {
            CBAdRitBean bean = new CBAdRitBean();
            bean.ohayoo_rit_id = object.getString("ohayoo_rit_id");
            bean.ad_type = object.getInt("ad_type");
            // The list is created before the loop, so an empty adn_rits array still gives a
            // non-null, empty list.
            bean.adn_rits = new ArrayList<>();
            JSONArray rit = object.getJSONArray("adn_rits");
            for (int i = 0; i < rit.length(); i++) {
                // getJSONObject throws for a non-object element, which aborts the whole bean, but
                // a null from Rit.parse only drops that entry; for example, three entries where
                // the second lacks adn_rit_id yield a list of two.
                Rit rits = Rit.parse(rit.getJSONObject(i));
                if (rits != null) {
                    bean.adn_rits.add(rits);
                }
            }
            return bean;
        } catch (Throwable e) {
            AdLogger.error("CBAdRitBean", "parse ADNRitInfoBean fail: ", object + "", e);
        }

        return null;
    }
}
