package com.torbedor.iReader.read.TtsNew;

import android.os.Bundle;

import com.torbedor.iReader.ad.video.AdVideoConfig;
import com.torbedor.iReader.tools.Util;

/**
 * Whether read-aloud time is limited: it is when the ad side gives a TTS unlock tactic; a free
 * window of that tactic (param_tts_free_time_end, ms) lifts the limit until it ends.
 */
public class TtsTimeManager
{
	public static boolean isFreeTimeEnabled()
	{
		return AdVideoConfig.getTtsUnlockTacticInfo() != null;
	}

	public static boolean isInFreeTime()
	{
		Bundle tactic = AdVideoConfig.getTtsUnlockTacticInfo();
		return tactic != null && tactic.getLong("param_tts_free_time_end", 0) > Util.getServerTimeOrPhoneTime();
	}
}
