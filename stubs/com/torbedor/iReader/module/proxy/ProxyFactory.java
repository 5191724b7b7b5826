/*
 * Stand-in for the app's ad module bridge. There is no ad network here: the ad module answers
 * with plain ads. Commands (key "transact_command"):
 *   get_video_data: the reward video's button text ("param_get_text": "看视频");
 *   get_ad_tactic: the tactic of "ad_position" as JSON ("ad_tactic"), set by a test or empty;
 *   COMMAND_GET_FLOAT_WINDOW_MAX_SHOW_COUNT: the float window's daily count
 *   ("param_float_window_type"), set by a test, else 0 (no float window);
 *   show_video: shows a plain reward video, which plays to its end, and replies on the main
 *   thread with "reward_video_result" true. An empty position is an error (no reward).
 */
package com.torbedor.iReader.module.proxy;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.torbedor.iReader.module.idriver.Callback;

import java.util.HashMap;
import java.util.Map;

public class ProxyFactory
{
	/** the ad strategy's daily count of the "back to reading" float window (0: none), set by a test */
	public static int sFloatWindowMaxShowCount;

	/** tactic JSON by position, as the ad server would give it */
	public static final Map<String, String> TACTICS = new HashMap<String, String>();

	private static final AdProxy AD_PROXY = new AdProxy()
	{
		@Override
		public Bundle transact(Bundle bundle, final Callback callback)
		{
			String command = bundle.getString("transact_command", "");
			final Bundle reply = new Bundle();
			reply.putString("transact_command", command);
			if ("get_video_data".equals(command))
			{
				reply.putString("param_get_text", "看视频");
			}
			else if ("get_ad_tactic".equals(command))
			{
				String tactic = TACTICS.get(bundle.getString("ad_position", ""));
				reply.putString("ad_tactic", tactic == null ? "{}" : tactic);
			}
			else if ("COMMAND_GET_FLOAT_WINDOW_MAX_SHOW_COUNT".equals(command))
			{
				reply.putInt("param_float_window_type", sFloatWindowMaxShowCount);
			}
			else if ("show_video".equals(command))
			{
				reply.putBoolean("reward_video_result", !TextUtils.isEmpty(bundle.getString("reward_video_position")));
				if (callback != null)
				{
					new Handler(Looper.getMainLooper()).post(new Runnable()
					{
						@Override
						public void run()
						{
							callback.onReply(reply);
						}
					});
				}
			}
			return reply;
		}
	};

	@SuppressWarnings("unchecked")
	public static <T extends Proxy> T createProxy(Class<T> type)
	{
		return type == AdProxy.class ? (T) AD_PROXY : null;
	}
}
