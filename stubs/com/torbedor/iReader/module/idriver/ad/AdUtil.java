/*
 * Stand-in for the app's ad module bridge (module.idriver.ad.AdUtil): the members its callers use.
 * There is no ad wall here: judgeShowAdWall answers "not shown" and startAdWall grants nothing.
 */
package com.torbedor.iReader.module.idriver.ad;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.ss.union.game.sdk.ad.client_bidding.api.ICBAdNetwork;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.proxy.Proxy;
import com.torbedor.iReader.tools.DATE;

public class AdUtil
{
	/**
	 * The app's own bidding network for the game SDK's client bidding; the reader brings none.
	 */
	public static ICBAdNetwork getAdNetwork()
	{
		return null;
	}

	/**
	 * The day of the time as yyyy-MM-dd.
	 */
	public static String getDate(long time)
	{
		return DATE.getDateYMD(time);
	}

	/**
	 * The ad tactic of a position as JSON, "{}" when there is none.
	 */
	public static String getAdTactic(Proxy proxy, String position)
	{
		if (proxy == null)
		{
			return "{}";
		}
		Bundle bundle = new Bundle();
		bundle.putString("transact_command", "get_ad_tactic");
		bundle.putString("ad_position", position);
		Bundle reply = proxy.transact(bundle, null);
		return reply == null ? "{}" : reply.getString("ad_tactic", "{}");
	}

	public static int getAdWallRewardCount(Bundle bundle)
	{
		return bundle == null ? 0 : bundle.getInt("ad_wall_reward_count", 0);
	}

	public static void judgeShowAdWall(String position, Callback callback)
	{
		reply(callback, new Bundle());
	}

	public static void startAdWall(String position, Bundle extras, Callback callback)
	{
		Bundle result = new Bundle();
		result.putInt("ad_wall_reward_count", 0);
		reply(callback, result);
	}

	private static void reply(final Callback callback, final Bundle bundle)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				callback.onReply(bundle);
			}
		});
	}

	/**
	 * Ads are kept away from a user in VIP time.
	 */
	public static boolean isPreventAd()
	{
		return com.torbedor.iReader.privilege.PrivilegeControl.getInstance().isInVipTimeChecked(true);
	}

	private static boolean sAdPauseListen;

	/** No-ad time: the same VIP time that keeps ads away. */
	public static boolean isInNoAdTime()
	{
		return isPreventAd();
	}

	/** Set while an ad holds the listening paused. */
	public static void setAdPauseListen(boolean pause)
	{
		sAdPauseListen = pause;
	}

	public static boolean isAdPauseListen()
	{
		return sAdPauseListen;
	}

	public static boolean isDebug()
	{
		return false;
	}

	/** An ad pauses the listening. */
	public static void pauseListen()
	{
		com.torbedor.iReader.read.TtsNew.TTSInstance.pause();
	}

	/** No unlock-time reward video plays outside the reward video stand-in's own flow. */
	public static boolean isPlayUnlockTimeVideo()
	{
		return false;
	}

	/** After an ad the listening goes on, when it is still the book the ad paused. */
	public static void resumeTTSListen(int bookId)
	{
		com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean bean = com.torbedor.iReader.read.TtsNew.TTSInstance.getSavedBean();
		if (bean != null && bean.getBookID() == bookId)
		{
			com.torbedor.iReader.read.TtsNew.TTSInstance.resume();
		}
	}
}
