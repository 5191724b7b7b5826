/*
 * Stand-in for the app's ad module configuration (the ad tactics its ad server hands out). There
 * is no ad server here: no tactic is given unless a test sets one.
 */
package com.torbedor.iReader.ad.video;

import android.os.Bundle;

public class AdVideoConfig
{
	private static Bundle sTtsUnlockTactic;

	/**
	 * The TTS unlock tactic (param_tactic_id, param_tts_video_give_duration, ...), or null.
	 */
	public static Bundle getTtsUnlockTacticInfo()
	{
		return sTtsUnlockTactic == null ? null : new Bundle(sTtsUnlockTactic);
	}

	public static void setTtsUnlockTacticInfo(Bundle tactic)
	{
		sTtsUnlockTactic = tactic;
	}
}
