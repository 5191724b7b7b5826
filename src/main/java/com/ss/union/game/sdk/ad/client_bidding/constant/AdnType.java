package com.ss.union.game.sdk.ad.client_bidding.constant;

import android.content.Context;

import com.ss.union.game.sdk.ad.client_bidding.api.ICBAdNetwork;
import com.ss.union.game.sdk.ad.client_bidding.api.ICBSplashAd;
import com.ss.union.game.sdk.ad.client_bidding.bean.CBAdnConfigBean;
import com.ss.union.game.sdk.ad.cp.CPAdNetwork;
import com.ss.union.game.sdk.ad.ks.KSAdNetwork;
import com.ss.union.game.sdk.ad.ylh.YLHAdNetwork;

/**
 * The networks of the client bidding, by their adn_type in the config. Each holds one network.
 */
public enum AdnType {
    CP(1, "cp"), KS(2, "ks"), YLH(3, "ylh");

    public final int type;
    public final String adnName;
    private ICBAdNetwork network;

    AdnType(int type, String adnName) {
        this.type = type;
        this.adnName = adnName;
    }

    public static AdnType fromType(int type) {
        for (AdnType adnType : values()) {
            if (adnType.type == type) {
                return adnType;
            }
        }
        throw new IllegalArgumentException("unknown adn_type " + type);
    }

    private synchronized ICBAdNetwork network() {
        if (network == null) {
            network = this == CP ? new CPAdNetwork() : this == KS ? new KSAdNetwork() : new YLHAdNetwork();
        }
        return network;
    }

    public void init(Context context, CBAdnConfigBean bean) {
        network().init(context, bean);
    }

    public ICBSplashAd createSplashAd() {
        return network().createSplashAd();
    }

    @Override
    public String toString() {
        return adnName;
    }
}
