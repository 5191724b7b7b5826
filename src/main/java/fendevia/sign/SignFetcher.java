package fendevia.sign;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.sign.SignManager;
import com.torbedor.net.HttpEvent;

import org.json.JSONObject;

/**
 * Fetches the user's sign-in state (URL_SIGN_INFO) and keeps it in SignManager.
 */
public class SignFetcher
{
	public SignData getSignData()
	{
		return SignManager.getInstance().getSignData();
	}

	/**
	 * Answers from the kept state unless there is none or force is set; else asks the server.
	 */
	public void fetch(final SignCallback callback, boolean force)
	{
		SignData kept = getSignData();
		if (kept != null && !force)
		{
			callback.onResult(kept);
			return;
		}
		PluginRely.getUrlString(false, PluginRely.appendURLParam(URL.URL_SIGN_INFO), new PluginRely.IPluginHttpListener()
		{
			@Override
			public void onHttpEvent(int event, Object data, Object... tag)
			{
				if (event == HttpEvent.EVENT_ON_RESPONSE)
				{
					SignData signData = null;
					try
					{
						JSONObject obj = new JSONObject(String.valueOf(data));
						if (obj.optInt("code", -1) == 0)
						{
							signData = SignData.parse(obj.optJSONObject("body"));
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					SignManager.getInstance().setSignData(signData);
					callback.onResult(signData);
				}
				else if (event == HttpEvent.EVENT_ON_ERROR)
				{
					callback.onResult(null);
				}
			}
		}, null);
	}
}
