package fendevia.menu;

import com.torbedor.iReader.tools.Util;

import fendevia.vip.VipTimeManager;

/**
 * The VIP time won by watching videos: in force until the end VipTimeManager keeps.
 */
public class VideoVipPrivilege {
    private final VipTimeManager manager = new VipTimeManager();

    public boolean isInVideoVipTime() {
        return manager.isVip();
    }

    public void setDuration(int minutes) {
        manager.addVipMinutes(minutes);
    }

    public long getRemainingTime() {
        return manager.isVip() ? manager.getVipTime() - Util.getServerTimeOrPhoneTime() : 0;
    }
}
