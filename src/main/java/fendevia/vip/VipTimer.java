/*
 * Tracks a VIP expiry timestamp in milliseconds, cached in memory and persisted under
 * video_vip_time. extendVip pushes the expiry forward by a number of minutes, and checkVip clears
 * an expired value.
 */
package fendevia.vip;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.tools.Util;

import java.util.Date;

public class VipTimer {
    //VIP时效
    private long vipTime = 0;
    private Date vipDate;

    public VipTimer() {
        vipDate = new Date();
    }

    public void clearVip() {
        vipTime = 0;
        SPHelperTemp.getInstance().setLong("video_vip_time", vipTime);
    }

    public long getVipTime() {
        // Zero means not cached, so each call re-reads the stored value until a positive one is
        // found.
        if (vipTime > 0) {
            return vipTime;
        }
        vipTime = SPHelperTemp.getInstance().getLong("video_vip_time", 0);
        return vipTime;
    }

    public boolean checkVip() {
        long time = Util.getServerTimeOrPhoneTime();
        long vip = getVipTime();
        // A value of 0 or a future expiry keeps the current state, while a past expiry is cleared.
        if (vip <= 0 || vip > time) {
            vipDate.setTime(vip);
            return true;
        }
        clearVip();
        return true;
    }

    public void extendVip(int time) {
        vipTime = getVipTime();
        if (vipTime > 0) {
            // Example: 30 minutes adds 1,800,000 ms to the existing expiry. With no expiry, it
            // becomes the current server or phone time plus that amount.
            vipTime += time * 60000L;//time单位分钟
        } else {
            vipTime = 0;
            vipTime = Util.getServerTimeOrPhoneTime() + time * 60000L;//time单位分钟
        }
        SPHelperTemp.getInstance().setLong("video_vip_time", vipTime);
        vipDate.setTime(vipTime);
    }
}
