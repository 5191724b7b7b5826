/*
 * Stand-in for the app's ad module reward videos, over the ad bridge stand-in (ProxyFactory): a
 * video is there for any named position, plays to its end and rewards.
 */
package com.torbedor.iReader.ad.video;

import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;

public class RewardVideoHelper
{
	public static boolean isVideoAvailable(String pos50, String pos40, int feeUnit)
	{
		return !TextUtils.isEmpty(pos50) || !TextUtils.isEmpty(pos40);
	}

	/**
	 * The reward video's texts for the position, or null when none is there.
	 */
	public static Bundle getVideoBundle(String pos50, String pos40, int adType)
	{
		if (!isVideoAvailable(pos50, pos40, adType))
		{
			return null;
		}
		Bundle bundle = new Bundle();
		bundle.putString("reward_video_position", pos50);
		bundle.putString("param_video_tactic_pos", pos40);
		return bundle;
	}

	/**
	 * The TTS unlock tactic (AdVideoConfig), empty when there is none.
	 */
	public static Bundle getTtsVideoBundle()
	{
		Bundle tactic = AdVideoConfig.getTtsUnlockTacticInfo();
		return tactic == null ? new Bundle() : tactic;
	}

	public static void showRewardVideo(String position, String tacticPos, String entrance, int feeUnit, Callback callback)
	{
		Bundle bundle = new Bundle();
		bundle.putString("transact_command", "show_video");
		bundle.putString("reward_video_position", position);
		bundle.putString("param_video_tactic_pos", tacticPos);
		bundle.putString("param_video_entrance", entrance);
		bundle.putInt("param_fee_unit", feeUnit);
		ProxyFactory.createProxy(AdProxy.class).transact(bundle, callback);
	}

	public static boolean isValidResult(Bundle bundle)
	{
		return bundle != null && bundle.containsKey("reward_video_result");
	}
}
