package fendevia.vip;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.tools.Util;

import java.util.Date;

public class VipTimeManager {

    private long vipTime = 0;
    private Date vipDate = new Date();

    public VipTimeManager() {
    }

    public void clearVipTime() {
        vipTime = 0;
        SPHelperTemp.getInstance().setLong("video_vip_time", vipTime);
    }

    public long getVipTime() {
        if (vipTime > 0) {
            return vipTime;
        } else {
            vipTime = SPHelperTemp.getInstance().getLong("video_vip_time", 0);
        }
        return vipTime;
    }

    public boolean isVip() {
        long systemTime = Util.getServerTimeOrPhoneTime();
        long vipTime = getVipTime();
        if (vipTime > 0 && vipTime <= systemTime) {
            clearVipTime();
            return false;
        }
        vipDate.setTime(vipTime);
        return ((systemTime > 0) && (vipTime > systemTime));
    }

    public void addVipMinutes(int vipMinute) {
        vipTime = getVipTime();
        if (vipTime > 0) {
            vipTime += vipMinute * 60 * 1000L;
        } else {
            vipTime = 0;
            vipTime = Util.getServerTimeOrPhoneTime() + vipMinute * 60 * 1000L;
        }
        SPHelperTemp.getInstance().setLong("video_vip_time", vipTime);
        vipDate.setTime(vipTime);
    }
}
