/*
 * Stand-in for the app's ad module (video ads), which is not part of this program: the listening
 * unlock tactic and whether a reward video may show, as the other ad stand-ins here hold them.
 */
package com.torbedor.iReader.ad.video;

import android.os.Bundle;

public class VideoAdHelper
{
	/** The listening unlock tactic, null when the ad side gives none. */
	public static Bundle getTtsTacticBundle()
	{
		return AdVideoConfig.getTtsUnlockTacticInfo();
	}

	public static boolean isVideoShow(String pos50, String pos40, int feeUnit)
	{
		return RewardVideoHelper.isVideoAvailable(pos50, pos40, feeUnit);
	}
}
