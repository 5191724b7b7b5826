/*
 * Parses an ad type and its list of slot id strings from JSON; on any failure, including a missing
 * ad_type or rit key, it logs the object and returns null.
 */
package com.ss.union.game.sdk.ad.client_bidding.bean;

import android.text.TextUtils;

import com.ss.union.game.sdk.ad.client_bidding.util.AdLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CBAdnAppRitBean {

    /**
     * 广告类型
     */
    public int ad_type;

    /**
     * 广告位列表
     */
    public List<String> rits;

    @Override
    public String toString() {
        return "CBAdnAppRitBean{" +
                ", ad_type=" + ad_type +
                ", rits=" + rits +
                '}';
    }

    public static CBAdnAppRitBean parse(JSONObject object) {
        try {
            CBAdnAppRitBean bean = new CBAdnAppRitBean();
            bean.ad_type = object.getInt("ad_type");
            bean.rits = new ArrayList<>();
            JSONArray rit = object.getJSONArray("rit");
            for (int i = 0; i < rit.length(); i++) {
                // Each element is read as text and empty strings are skipped, so ["a", "", "b"]
                // gives a list of two, and a numeric element is kept in its text form.
                String rits = rit.optString(i);
                if (!TextUtils.isEmpty(rits)) {
                    bean.rits.add(rits);
                }
            }
            return bean;
        } catch (Throwable e) {
            AdLogger.error("CBAdnAppRitBean", "parse ADNRitInfoBean fail: ", object + "", e);
        }

        return null;
    }
}
