package fendevia.menu;

import android.os.Bundle;

import com.torbedor.iReader.adThird.AdThirdStats;
import com.torbedor.iReader.plugin.PluginRely;

import java.util.ArrayList;

import fendevia.timer.SoundTimer;

/**
 * The free listening time: minutes unlocked by rewards and gifts, counted down by a SoundTimer
 * while audio plays. The gift time shown to the user is kept apart from the unlocked minutes.
 */
public class UnlockPrivilege {
    private final SoundTimer timer = new SoundTimer();
    private ArrayList<String> privilegeList;
    private boolean autoUnlock;

    /**
     * The countdown follows the audio player: it runs while a chapter plays (state 3).
     */
    public UnlockPrivilege() {
        PluginRely.addPlayStateCallback(new PluginRely.OnPlayStateChangedListener() {
            @Override
            public void onPlayerStateChanged(Bundle bundle, int flag) {
                timer.onPlayStateChanged(flag == 3 ? 1 : 0);
            }

            @Override
            public void onMediaParepared(Bundle bundle, int flag) {
            }

            @Override
            public void cancel(int reason, int flag) {
                timer.onPlayStateChanged(0);
            }

            @Override
            public void onMediaError(int errorNum, int errorCode, Exception e) {
                timer.onPlayStateChanged(0);
            }

            @Override
            public void onPlayPositionChanged(Bundle bundle, int flag) {
            }

            @Override
            public void onBufferingProgressChanged(Bundle bundle, int flag) {
            }

            @Override
            public void loadPlayTasker(int chapNum, int chapIndex) {
            }

            @Override
            public void loadPlayTaskerFinish(Bundle bundle) {
            }

            @Override
            public void loadFeeTasker(Bundle bundle) {
            }
        });
    }

    public void addMinutes(int minutes) {
        timer.addVipMinutes(minutes);
    }

    /**
     * newReward: minutes kept until used; else minutes for today only.
     */
    public void addGiftMinutes(boolean newReward, int minutes) {
        timer.addMinutes(newReward, minutes);
    }

    /**
     * visible: gift time shown to the user until used; else for today only.
     */
    public void addDuration(boolean visible, long millis) {
        timer.grantGiftTime(visible, millis);
    }

    public long getRemainingTime() {
        return timer.computeVipRemain();
    }

    public long getGiftRemainingTime() {
        return timer.computeGiftRemain();
    }

    public long getFirstGiftRemainingTime() {
        return timer.getGiftTimeRemain();
    }

    public boolean isTimeRunning() {
        return !timer.isTimerIdle();
    }

    public boolean isUnlocked() {
        return timer.hasVipTime();
    }

    /**
     * 0 would be a permanent unlock, which is never granted here; 1 while minutes remain, else 2.
     */
    public int getUnlockState() {
        return isUnlocked() ? 1 : 2;
    }

    public void reportUnlockSource(int type) {
        AdThirdStats.trackEvent("tts_unlock_source_" + type, null);
    }

    public void setPrivilegeList(ArrayList<String> list) {
        privilegeList = list;
    }

    public void setAutoUnlock(boolean autoUnlock) {
        this.autoUnlock = autoUnlock;
    }

    public void reset() {
        timer.stopCountDown();
        timer.clearAll();
    }

    public void release() {
        timer.stopCountDown();
    }
}
