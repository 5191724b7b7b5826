package com.torbedor.iReader.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;

import org.json.JSONObject;

import fendevia.bridge.JsBridge;

/**
 * The app's web view. Its page reaches the app through the JS object "JsBridge":
 * JsBridge.request('{"Action":"login","Data":{"Type":"ireader"}}'). The actions are login,
 * changePhone, changePwd, bindPhone, listeningApp, thirdAuth, authorize (with a "Callback" the
 * result is handed to), updateAccount, the read orders (onlineReader, download, order,
 * chapPackDownload, QRDownload, readNow: to OrderDispatcher), isValidOrder and isSupported (these
 * two answer "true" or "false"); each runs on the main thread. Only the two questions are answered
 * to a page that is not on the app's server.
 */
@SuppressLint("AddJavascriptInterface")
public class AbsDownloadWebView extends WebView
{
	public static final String JS_INTERFACE_NAME = "JsBridge";

	private final JsBridge mJsBridge = new JsBridge();

	public AbsDownloadWebView(Context context)
	{
		this(context, null);
	}

	public AbsDownloadWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		addJavascriptInterface(new PageInterface(), JS_INTERFACE_NAME);
	}

	private Activity getActivity()
	{
		Context context = getContext();
		while (context instanceof ContextWrapper && !(context instanceof Activity))
		{
			context = ((ContextWrapper) context).getBaseContext();
		}
		return context instanceof Activity ? (Activity) context : APP.getCurrActivity();
	}

	/** Runs one call of the page; the answer of the two questions, else "". */
	String dispatch(String action, final JSONObject data)
	{
		if ("isValidOrder".equals(action))
		{
			return String.valueOf(mJsBridge.isValidOrder(data));
		}
		if ("isSupported".equals(action))
		{
			return String.valueOf(mJsBridge.isSupported(data));
		}
		Activity activity = getActivity();
		if ("login".equals(action))
		{
			mJsBridge.login(activity, data);
		}
		else if ("changePhone".equals(action))
		{
			mJsBridge.openChangePhone(activity, data);
		}
		else if ("changePwd".equals(action))
		{
			mJsBridge.openChangePwd(activity, data);
		}
		else if ("bindPhone".equals(action))
		{
			mJsBridge.openBindPhone(activity, data);
		}
		else if ("listeningApp".equals(action))
		{
			JsBridge.openListeningApp(activity, this, data);
		}
		else if ("thirdAuth".equals(action))
		{
			mJsBridge.thirdAuthLogin(data);
		}
		else if ("authorize".equals(action))
		{
			mJsBridge.authorizeAndCallback(data.optString("Type", ""), data, this);
		}
		else if ("updateAccount".equals(action))
		{
			mJsBridge.updateAccount(data);
		}
		else if ("onlineReader".equals(action) || "download".equals(action) || "order".equals(action)
				|| "chapPackDownload".equals(action) || "QRDownload".equals(action) || "readNow".equals(action))
		{
			// A book's or a chapter's read order goes to the chapter orders.
			try
			{
				fendevia.epub.OrderDispatcher.getInstance().handleDownloadMessage(new JSONObject().put("Action", action).put("Data", data.toString()));
			}
			catch (org.json.JSONException e)
			{
			}
		}
		return "";
	}

	private class PageInterface
	{
		@JavascriptInterface
		public String request(String json)
		{
			final String action;
			final JSONObject data;
			try
			{
				JSONObject message = new JSONObject(json);
				action = message.optString("Action", "");
				data = message.optJSONObject("Data") == null ? new JSONObject() : message.optJSONObject("Data");
			}
			catch (Exception e)
			{
				return "";
			}
			if ("isValidOrder".equals(action) || "isSupported".equals(action))
			{
				return dispatch(action, data);
			}
			post(new Runnable()
			{
				@Override
				public void run()
				{
					// Only a page of the app's own server may sign in, authorize or change the account.
					String url = getUrl();
					if (url != null && url.startsWith(URL.URL_BASE_PHP + "/"))
					{
						dispatch(action, data);
					}
				}
			});
			return "";
		}
	}
}
