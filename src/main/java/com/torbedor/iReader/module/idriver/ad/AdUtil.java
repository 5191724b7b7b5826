package com.torbedor.iReader.module.idriver.ad;

import com.ss.union.game.sdk.ad.client_bidding.api.ICBAdNetwork;
import com.torbedor.iReader.privilege.PrivilegeControl;
import com.torbedor.iReader.tools.DATE;

/**
 * The reader app's ad module as the game SDK's client bidding reaches it.
 */
public class AdUtil {

    /**
     * The app's own bidding network; the reader brings none, so the SDK's CP network stays empty.
     */
    public static ICBAdNetwork getAdNetwork() {
        return null;
    }

    /**
     * The day of the time as yyyy-MM-dd.
     */
    public static String getDate(long time) {
        return DATE.getDateYMD(time);
    }

    /**
     * Ads are kept away from a user in VIP time.
     */
    public static boolean isPreventAd() {
        return PrivilegeControl.getInstance().isInVipTimeChecked(true);
    }
}
