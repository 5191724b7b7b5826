/*
 * Tracks how much paid listening time is left and counts it down while audio plays. VIP time comes
 * from a persistent balance plus dated per-day records, and gift time likewise from a balance plus
 * dated records; each is cached in fields and mirrored to SPHelperTemp, with daily records saved
 * as a date, an underscore and milliseconds so only today's value reloads. startCountDown runs an
 * Android CountDownTimer over the VIP total, and each one-second tick deducts elapsed time from
 * VIP records or balance and from gift time, then saves state. Local broadcasts tell the player
 * panel about ticks, finishes and updates. Changes such as addMinutes stop and restart the timer
 * so its length matches the new total.
 */
package fendevia.timer;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.torbedor.iReader.DB.PreferenceHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.privilege.PrivilegeControl;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.media.VoiceMediaManager;
import com.torbedor.iReader.voice.util.AudioRecoverUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SoundTimer {

    private static final String SOUND_VIP_KEY = "sound_vip";

    /**
     * A balance tied to the day it was created; the date is fixed at construction from server time
     * when available, else phone time, and DATE.isSameDate later decides whether it still counts
     * as today.
     */
    private class DailyRecord {
        String date;
        long duration;

        public DailyRecord(long duration) {
            this.date = AdUtil.getDate(PluginRely.getServerTimeOrPhoneTime());
            this.duration = duration;
        }
    }

    /**
     * vip听书剩余时间(毫秒)
     */
    private long vipTimeRemain = 0;
    /**
     * Dated VIP balances in insertion order; consumeVipRecords spends them front to back, and
     * addVipDuration merges into the entry dated today, so it creates at most one record per day.
     */
    private final List<DailyRecord> vipRecords = new ArrayList<>();
    /**
     * 听书tts赠送时间剩余
     */
    private long giftTimeRemain = 0;
    /**
     * Dated gift balances, handled the same way as vipRecords by addGiftDuration and
     * consumeGiftRecords.
     */
    private final List<DailyRecord> giftRecords = new ArrayList<>();
    /**
     * Only stored and returned by setPlayFlag and getPlayFlag; nothing else here reads it.
     */
    private boolean playFlag;
    /**
     * Last state passed to onPlayStateChanged; starting at -1 makes the first 0 or 1 count as a
     * change.
     */
    private int playState = -1;

    /**
     * Adds to today's gift record if one exists, otherwise appends a new one dated today, and
     * returns today's total, which callers persist as the temp value. Example: today's record at
     * 60000 plus 30000 returns 90000.
     */
    private synchronized long addGiftDuration(long duration) {
        if (!Util.isEmpty(giftRecords)) {
            for (DailyRecord giftRecord : giftRecords) {
                if (giftRecord != null && DATE.isSameDate(giftRecord.date)) {
                    giftRecord.duration += duration;
                    return giftRecord.duration;
                }
            }
        }
        giftRecords.add(new DailyRecord(duration));
        return duration;
    }

    /**
     * Reloads today's hidden gift balance from the string written by saveGiftTempDuration; the
     * first segment is the date and the last the milliseconds. Missing text, no underscore, a date
     * other than today or an unparsable number all yield 0, so yesterday's leftover is dropped.
     */
    private long readGiftTempDuration() {
        String old_day_key = SPHelperTemp.getInstance().getString("sp_key_give_tts_duration_reamain_temp", "");
        if (TextUtils.isEmpty(old_day_key) || !old_day_key.contains("_")) {
            return 0;
        }
        String[] split = old_day_key.split("_");
        if (split.length <= 0) {
            return 0;
        }
        try {
            if (!DATE.isSameDate(split[0])) {
                return 0;
            }
            return Long.parseLong(split[split.length - 1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Same parsing as readGiftTempDuration, for the VIP temp key written by saveVipTempDuration.
     */
    private long readVipTempDuration() {
        String old_day_key = SPHelperTemp.getInstance().getString("tts_vip_temp_time", "");
        if (TextUtils.isEmpty(old_day_key) || !old_day_key.contains("_")) {
            return 0;
        }
        String[] split = old_day_key.split("_");
        if (split.length <= 0) {
            return 0;
        }
        try {
            if (!DATE.isSameDate(split[0])) {
                return 0;
            }
            return Long.parseLong(split[split.length - 1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Spends duration from the gift records in list order. Null or empty records are dropped on
     * the way; a record no larger than what is left is removed and its amount subtracted, and the
     * first larger one is reduced and ends the walk. Example: records of 300 and 500 ms with 400
     * to spend: the first is removed, 100 remains, and the second drops to 400.
     */
    private synchronized void consumeGiftRecords(long duration) {
        if (Util.isEmpty(giftRecords)) {
            return;
        }
        Iterator<DailyRecord> iterator = giftRecords.iterator();
        while (iterator.hasNext()) {
            DailyRecord record = iterator.next();
            if (record == null || record.duration <= 0) {
                iterator.remove();
            } else {
                if (duration < record.duration) {
                    record.duration -= duration;
                    break;
                } else {
                    duration -= record.duration;
                    iterator.remove();
                }
            }
        }
    }

    private boolean isPrivilegeActive() {
        return PrivilegeControl.getInstance().hasPrivilege(false);
    }

    /**
     * Takes played time out of gift time: from the dated gift records when any hold time, saving
     * today's leftover as the temp value, otherwise from the visible gift balance.
     */
    private void deductPlayedTime(long remain) {
        if (sumGiftRecords() > 0) {
            // 需要根据日期扣减
            consumeGiftRecords(remain);
            saveGiftTempDuration(Math.max(getTodayGiftDuration(), 0));
        } else {
            if (giftTimeRemain > 0) {
                giftTimeRemain -= remain;
                // Less than one second left is rounded down to zero so the balance does not linger
                // on a sub-second remainder.
                if (giftTimeRemain < 1000) {
                    giftTimeRemain = 0;
                }
                SPHelperTemp.getInstance().setLong("sp_key_give_tts_duration_reamain", Math.max(giftTimeRemain, 0));
            }
        }
    }

    /**
     * Type 2 is the only value the book checks below act on; -1 means no type is saved, and
     * startCountDown then skips timing.
     */
    private int getLastTaskFloatType() {
        return PreferenceHelper.getInstance().getInt("SP_TING_LAST_TASK_FLOAT_TYPE", -1);
    }

    /**
     * True when the task type is 2, a last book id is saved, and that book's status is anything
     * but 3; startCountDown treats this as a case that needs no timing.
     */
    private boolean isLastBookUnfinished(int taskFloatType) {
        if (taskFloatType == 2) {
            int bookId = AudioRecoverUtils.getLastTingBookId();
            if (bookId != -1) {
                if (3 != VoiceMediaManager.getInstance().getBookStatus(bookId)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isLastBookPlayable() {
        return isLastBookPlayableType(getLastTaskFloatType());
    }

    /**
     * True only for task type 2 with a saved book whose current chapter exists and
     * VoiceMediaManager reports as free; such playback needs no paid time.
     */
    private boolean isLastBookPlayableType(int taskFloatType) {
        if (taskFloatType == 2) {
            int bookId = AudioRecoverUtils.getLastTingBookId();
            if (bookId != -1) {
                ChapterBean chapterBean = VoiceMediaManager.getInstance().getChapterByBookId(bookId);
                if (chapterBean != null) {
                    return VoiceMediaManager.getInstance().isChapterFree(chapterBean);
                }
            }
        }
        return false;
    }

    /**
     * For any type other than 2, playback counts as free when the free-time feature is off or the
     * current moment falls in free time; type 2 is never treated this way.
     */
    private boolean isFreeTtsScene(int taskFloatType) {
        if (taskFloatType == 2) {
            return false;
        }
        return !com.torbedor.iReader.read.TtsNew.TtsTimeManager.isFreeTimeEnabled()
                || com.torbedor.iReader.read.TtsNew.TtsTimeManager.isInFreeTime();
    }

    /**
     * Tells the panel the remaining milliseconds on a tick; the status flag is true only when no
     * gift time is left.
     */
    private void sendTickBroadcast(long time) {
        Intent intent = new Intent();
        intent.setAction("voice_play_sound_time_on_tick");
        intent.putExtra("param_sound_time_tick_time", time);
        intent.putExtra("param_sound_timer_finish_show_status", !hasGiftRemain());
        PluginRely.sendLocalBroadcast(intent);
    }

    /**
     * Same front-to-back spending as consumeGiftRecords, applied to the VIP records.
     */
    private synchronized void consumeVipRecords(long duration) {
        if (Util.isEmpty(vipRecords)) {
            return;
        }
        Iterator<DailyRecord> iterator = vipRecords.iterator();
        while (iterator.hasNext()) {
            DailyRecord record = iterator.next();
            if (record == null || record.duration <= 0) {
                iterator.remove();
            } else {
                if (duration < record.duration) {
                    record.duration -= duration;
                    break;
                } else {
                    duration -= record.duration;
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Reports the VIP total at finish; computeVipRemain may reload balances from storage before
     * the value is sent.
     */
    private void sendFinishBroadcast() {
        Intent intent = new Intent();
        intent.setAction("voice_play_sound_time_on_finish");
        intent.putExtra("param_sound_time_tick_time", computeVipRemain());
        intent.putExtra("param_sound_timer_finish_show_status", canShowFinishStatus());
        PluginRely.sendLocalBroadcast(intent);
    }

    /**
     * The finish state is shown only when no privilege, no gift time and no free last chapter
     * would still let playback go on.
     */
    private boolean canShowFinishStatus() {
        return !isPrivilegeActive() && !hasGiftRemain() && !isLastBookPlayable();
    }

    /**
     * Stores remain as today's date, an underscore and the milliseconds, or an empty string when
     * nothing is left, so readGiftTempDuration returns 0 next time.
     */
    private void saveGiftTempDuration(long remain) {
        if (remain <= 0) {
            SPHelperTemp.getInstance().setString("sp_key_give_tts_duration_reamain_temp", "");
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append(DATE.getDateYMD(PluginRely.getServerTimeOrPhoneTime())).append("_").append(remain);
            SPHelperTemp.getInstance().setString("sp_key_give_tts_duration_reamain_temp", builder.toString());
        }
    }

    /**
     * VIP counterpart of saveGiftTempDuration, read back by readVipTempDuration.
     */
    private void saveVipTempDuration(long remain) {
        if (remain <= 0) {
            SPHelperTemp.getInstance().setString("tts_vip_temp_time", "");
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append(DATE.getDateYMD(PluginRely.getServerTimeOrPhoneTime())).append("_").append(remain);
            SPHelperTemp.getInstance().setString("tts_vip_temp_time", builder.toString());
        }
    }

    /**
     * Null whenever no countdown runs; isTimerIdle and stopCountDown rely on every cancel also
     * setting it back to null.
     */
    private CountDownTimer countDownTimer;

    public synchronized void addVipMinutes(int minutes) {
        addMinutes(true, minutes);
    }

    /**
     * Adds minutes as milliseconds, e.g. 5 becomes 300000. When a countdown runs, or storage says
     * audio is playing, the timer is stopped first so elapsed time is saved, then restarted over
     * the new total; otherwise a running timer would keep its old length. isVip adds to the
     * persistent balance, anything else to today's record.
     */
    public synchronized void addMinutes(boolean isVip, int minutes) {
        if (minutes <= 0) {
            return;
        }
        boolean timing = false;
        if (!isTimerIdle()) {
            timing = true;
        } else {
            timing = PreferenceHelper.getInstance().getBoolean("sp_ting_cur_is_playing", false);
        }
        if (timing) {
            stopCountDown();
        }

        if (isVip) {
            vipTimeRemain += minutes * 60000L;
            SPHelperTemp.getInstance().setLong("tts_vip_time_remain", vipTimeRemain);
        } else {
            // Today's dated record absorbs the time and its new total is saved as the temp value,
            // so it only survives for the current day.
            long remain = addVipDuration(minutes * 60000L);
            saveVipTempDuration(remain);
        }

        if (timing) {
            startCountDown(computeVipRemain());
        }

        sendPanelUpdateBroadcast();
    }

    /**
     * Reacts only when the first entry names the unlock countdown status; a second entry must then
     * be present. Action 3 starts timing if idle, or sends the finish broadcast when no time
     * remains; any other action stops a running timer.
     */
    public void onPayloadUpdate(ArrayList<String> payload) {
        if (payload != null && !payload.isEmpty()) {
            String field = payload.get(0);
            if ("payload_update_unlock_time_count_down_status".equals(field)) {
                String action = payload.get(1);
                if (String.valueOf(3).equals(action)) {
                    if (isTimerIdle()) {
                        long remain = computeVipRemain();
                        if (remain == 0) {
                            finishIfExhausted();
                        } else {
                            startCountDown(remain);
                        }
                    }
                } else {
                    if (!isTimerIdle()) {
                        stopCountDown();
                    }
                }
            }
        }
    }

    /**
     * Zeroes both balances and both record lists in memory and in storage; onFinish uses it when
     * the countdown runs out, and stopCountDown when the total is already zero.
     */
    public synchronized void clearAll() {
        vipTimeRemain = 0;
        SPHelperTemp.getInstance().setLong("tts_vip_time_remain", 0);
        vipRecords.clear();
        saveVipTempDuration(0);

        giftTimeRemain = 0;
        giftRecords.clear();
        saveGiftTempDuration(0);
    }

    /**
     * 只清除vip日期不满足的
     */
    public synchronized void purgeExpiredVipRecords() {
        // Drops records dated other than today. A running timer is stopped before the first
        // removal, which saves its progress, and restarted afterwards over the recomputed total so
        // the countdown no longer includes the purged time.
        if (Util.isEmpty(vipRecords)) {
            return;
        }
        boolean stopped = false;
        Iterator<DailyRecord> iterator = vipRecords.iterator();
        while (iterator.hasNext()) {
            DailyRecord record = iterator.next();
            if (record == null || !DATE.isSameDate(record.date)) {
                if (!isTimerIdle()) {
                    stopped = true;
                    stopCountDown();
                }
                iterator.remove();
            }
        }
        if (stopped) {
            startCountDown(computeVipRemain());
        }

        sendPanelUpdateBroadcast();
    }

    /**
     * Purges gift records first, then VIP records; only the VIP pass touches the timer and sends a
     * panel update.
     */
    public synchronized void purgeExpiredRecords() {
        purgeExpiredGiftRecords();
        purgeExpiredVipRecords();
    }

    /**
     * Removes gift records not dated today; unlike the VIP purge it leaves the timer and panel
     * alone.
     */
    public synchronized void purgeExpiredGiftRecords() {
        if (Util.isEmpty(giftRecords)) {
            return;
        }
        Iterator<DailyRecord> iterator = giftRecords.iterator();
        while (iterator.hasNext()) {
            DailyRecord record = iterator.next();
            if (record == null || !DATE.isSameDate(record.date)) {
                iterator.remove();
            }
        }
    }

    public long getGiftRemain() {
        return computeGiftRemain();
    }

    public int getPlayState() {
        return playState;
    }

    /**
     * Total gift time: the visible balance, reloaded from storage when the field is zero or less,
     * plus the dated records. When the list sums to zero, today's temp value is read back and put
     * into the list, so after a restart the first call restores it and later calls use memory.
     */
    public long computeGiftRemain() {
        if (giftTimeRemain <= 0) {
            giftTimeRemain = SPHelperTemp.getInstance().getLong("sp_key_give_tts_duration_reamain", 0);
            if (giftTimeRemain < 0) {
                giftTimeRemain = 0;
                SPHelperTemp.getInstance().getLong("sp_key_give_tts_duration_reamain", 0);
            }
        }
        long tempGiftRemain = sumGiftRecords();
        if (tempGiftRemain <= 0) {
            tempGiftRemain = readGiftTempDuration();
            if (tempGiftRemain < 0) {
                saveGiftTempDuration(0);
                tempGiftRemain = 0;
            } else if (tempGiftRemain > 0) {
                addGiftDuration(tempGiftRemain);
            }
        }
        return giftTimeRemain + tempGiftRemain;
    }

    /**
     * VIP counterpart of computeGiftRemain; the sum is what startCountDown counts down from and
     * what each tick compares against. A negative stored balance is reset to 0 in storage too.
     */
    public synchronized long computeVipRemain() {
        if (vipTimeRemain <= 0) {
            vipTimeRemain = SPHelperTemp.getInstance().getLong("tts_vip_time_remain", 0);
            if (vipTimeRemain < 0) {
                vipTimeRemain = 0;
                SPHelperTemp.getInstance().setLong("tts_vip_time_remain", 0);
            }
        }
        long tempVipRemain = sumVipRecords();
        if (tempVipRemain <= 0) {
            tempVipRemain = readVipTempDuration();
            if (tempVipRemain < 0) {
                saveVipTempDuration(0);
                tempVipRemain = 0;
            } else if (tempVipRemain > 0) {
                addVipDuration(tempVipRemain);
            }
        }
        return vipTimeRemain + tempVipRemain;
    }

    /**
     * Visible gift balance only, reloaded from storage when the field is zero or less;
     * grantGiftTime builds on it.
     */
    public long getGiftTimeRemain() {
        if (giftTimeRemain <= 0) {
            giftTimeRemain = SPHelperTemp.getInstance().getLong("sp_key_give_tts_duration_reamain", 0);
            if (giftTimeRemain < 0) {
                giftTimeRemain = 0;
                SPHelperTemp.getInstance().getLong("sp_key_give_tts_duration_reamain", 0);
            }
        }
        return giftTimeRemain;
    }

    /**
     * Returns the first record dated today, or 0; the add methods keep it the only one.
     */
    public long getTodayGiftDuration() {
        if (Util.isEmpty(giftRecords)) {
            return 0;
        }
        for (DailyRecord giftRecord : giftRecords) {
            if (giftRecord != null && DATE.isSameDate(giftRecord.date)) {
                return giftRecord.duration;
            }
        }
        return 0;
    }

    public long getTodayVipDuration() {
        if (Util.isEmpty(vipRecords)) {
            return 0;
        }
        for (DailyRecord vipRecord : vipRecords) {
            if (vipRecord != null && DATE.isSameDate(vipRecord.date)) {
                return vipRecord.duration;
            }
        }
        return 0;
    }

    /**
     * Negative durations count as zero and null entries are skipped.
     */
    public long sumGiftRecords() {
        if (Util.isEmpty(giftRecords)) {
            return 0;
        }
        int remain = 0;
        for (DailyRecord giftRecord : giftRecords) {
            if (giftRecord != null) {
                remain += Math.max(giftRecord.duration, 0);
            }
        }
        return remain;
    }

    /**
     * VIP counterpart of addGiftDuration; returns today's total for saveVipTempDuration.
     */
    private synchronized long addVipDuration(long duration) {
        if (!Util.isEmpty(vipRecords)) {
            for (DailyRecord vipRecord : vipRecords) {
                if (vipRecord != null && DATE.isSameDate(vipRecord.date)) {
                    vipRecord.duration += duration;
                    return vipRecord.duration;
                }
            }
        }
        vipRecords.add(new DailyRecord(duration));
        return duration;
    }

    public boolean hasVipTime() {
        return computeVipRemain() > 0;
    }

    public long sumVipRecords() {
        if (Util.isEmpty(vipRecords)) {
            return 0;
        }
        int remain = 0;
        for (DailyRecord vipRecord : vipRecords) {
            if (vipRecord != null) {
                remain += Math.max(vipRecord.duration, 0);
            }
        }
        return remain;
    }

    public boolean hasGiftRemain() {
        return computeGiftRemain() > 0;
    }

    /**
     * A running countdown is the only thing that makes this false.
     */
    public boolean isTimerIdle() {
        return countDownTimer == null;
    }

    public boolean getPlayFlag() {
        return playFlag;
    }

    /**
     * Refreshes the panel with the current VIP total and the finish-status flag; sent after
     * balance changes and on ticks while gift time remains.
     */
    public void sendPanelUpdateBroadcast() {
        Intent intent = new Intent();
        intent.setAction("action_update_play_panel");
        intent.putExtra("param_sound_time_tick_time", computeVipRemain());
        intent.putExtra("param_sound_timer_finish_show_status", canShowFinishStatus());
        PluginRely.sendLocalBroadcast(intent);
    }

    public void setPlayFlag(boolean playFlag) {
        this.playFlag = playFlag;
    }

    /**
     * Starts a one-second countdown over millisInFuture, usually computeVipRemain. Timing is
     * skipped, and any running timer stopped, when there is nothing to count, no saved task type,
     * an active privilege, a free last chapter, a last book whose status is not 3, or a free-time
     * TTS case; only the privilege and free-chapter cases also broadcast finish.
     */
    public void startCountDown(long millisInFuture) {
        int taskFloatType = getLastTaskFloatType();
        if (millisInFuture == 0 || taskFloatType == -1 || isPrivilegeActive() || isLastBookPlayableType(taskFloatType) || isLastBookUnfinished(taskFloatType) || isFreeTtsScene(taskFloatType)) {
            // 不需要开启计时
            stopCountDown();
            if (isPrivilegeActive() || isLastBookPlayableType(taskFloatType)) {
                sendFinishBroadcast();
            }
            return;
        }
        // Cancelling first keeps a single live timer, so two countdowns never deduct the same
        // seconds.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        countDownTimer = new CountDownTimer(millisInFuture, 1000) {
            @Override
            public void onFinish() {
                // 声音结束
                clearAll();
                // clearAll has already zeroed storage, so computeVipRemain there returns 0 and the
                // finish broadcast goes out.
                finishIfExhausted();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Gaining privilege or a free chapter during playback ends timing at once.
                boolean privilegeActive = isPrivilegeActive();
                boolean lastBookPlayable = isLastBookPlayableType(taskFloatType);
                if (privilegeActive || lastBookPlayable) {
                    // 清除时间和特权的判定
                    stopCountDown();
                    sendFinishBroadcast();
                } else {
                    if (hasGiftRemain()) {
                        sendPanelUpdateBroadcast();
                    } else {
                        sendTickBroadcast(millisUntilFinished);
                    }

                    // Elapsed time since the last save: the saved total minus what the timer still
                    // shows. Example: total 120000 ms and millisUntilFinished 119000 gives 1000 to
                    // deduct; after saving, the total drops to 119000, so the next tick again
                    // deducts only the new second.
                    long timeToDeduct = computeVipRemain() - millisUntilFinished;
                    long vipRecordSum = sumVipRecords();
                    // Dated records are spent before the balance; the balance is set straight to
                    // the timer's figure only when no records remain.
                    if (vipRecordSum > 0) {
                        consumeVipRecords(timeToDeduct);
                    } else {
                        vipTimeRemain = millisUntilFinished;
                    }
                    // 免费的，需要扣赠送时长
                    deductPlayedTime(timeToDeduct);
                    // 保存
                    saveVipState(vipTimeRemain, vipRecordSum > 0 ? getTodayVipDuration() : 0);
                }
            }
        };

        // 预先加载赠送时长
        computeGiftRemain();

        // computeGiftRemain runs just before start so today's gift temp value is already in
        // giftRecords when the first tick deducts.
        countDownTimer.start();
    }

    /**
     * Cancels the countdown and saves the balance so a later start resumes from it; the panel gets
     * the remaining time, or everything is cleared when none is left. Does nothing when idle.
     */
    public void stopCountDown() {
        if (isTimerIdle()) {
            return;
        }
        countDownTimer.cancel();
        countDownTimer = null;
        long remain = computeVipRemain();
        if (remain != 0) {
            saveVipState(vipTimeRemain, getTodayVipDuration());
            sendTickBroadcast(remain);
        } else {
            clearAll();
        }
    }

    /**
     * Visible time goes to the persistent gift balance; hidden time goes to today's dated record,
     * saved only for the current day.
     */
    public void grantGiftTime(boolean isVisibleDuration, long duration) {
        if (isVisibleDuration) {
            giftTimeRemain = getGiftTimeRemain();
            giftTimeRemain += duration;
            SPHelperTemp.getInstance().setLong("sp_key_give_tts_duration_reamain", Math.max(giftTimeRemain, 0));
        } else {
            long sumGiftRecords = addGiftDuration(duration);
            saveGiftTempDuration(sumGiftRecords);
        }
    }

    /**
     * Negative balances are stored as 0; todayDuration becomes today's VIP temp value.
     */
    public synchronized void saveVipState(long vipTimeRemain, long todayDuration) {
        // 保存
        this.vipTimeRemain = vipTimeRemain;
        if (vipTimeRemain < 0) {
            this.vipTimeRemain = 0;
        }
        SPHelperTemp.getInstance().setLong("tts_vip_time_remain", this.vipTimeRemain);
        saveVipTempDuration(todayDuration < 0 ? 0 : todayDuration);
    }

    /**
     * Acts only while storage says audio is playing and the state really changes: 0 stops and
     * saves, 1 starts over the full VIP total. The new state is recorded either way.
     */
    public void onPlayStateChanged(int playState) {
        if (PreferenceHelper.getInstance().getBoolean("sp_ting_cur_is_playing", false)) {
            if (this.playState != playState) {
                if (playState == 0) {
                    stopCountDown();
                } else if (playState == 1) {
                    startCountDown(computeVipRemain());
                }
            }
        }
        this.playState = playState;
    }

    /**
     * Sends the finish broadcast only when no VIP time is left, cancelling any timer first;
     * otherwise it returns without effect.
     */
    private void finishIfExhausted() {
        long remain = computeVipRemain();
        if (remain != 0) {
            return;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        sendFinishBroadcast();
    }
}
