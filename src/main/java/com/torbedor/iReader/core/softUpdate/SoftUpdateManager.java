package com.torbedor.iReader.core.softUpdate;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.net.HttpEvent;

import org.json.JSONObject;

/**
 * Checks the server for a newer version of the app. When there is one, the current screen gets
 * MSG_SHOW_UPDATE_DIALOG and shows it with showUpdateDialog; the download page opens in the
 * browser.
 */
public class SoftUpdateManager
{
	public static final int MSG_SHOW_UPDATE_DIALOG = 1111113;
	public static final String URL_CHECK_UPDATE = URL.URL_BASE_PHP + "/api/update/check";

	private static JSONObject sNewVersion;

	public static String getVersionName()
	{
		try
		{
			PackageInfo info = APP.getAppContext().getPackageManager().getPackageInfo(APP.getPackageName(), 0);
			return info.versionName == null ? "" : info.versionName;
		}
		catch (Exception e)
		{
			return "";
		}
	}

	public static void checkForUpdate()
	{
		String url = URL.appendURLParam(URL_CHECK_UPDATE + "?version=" + getVersionName());
		PluginRely.getUrlString(false, url, new PluginRely.IPluginHttpListener()
		{
			@Override
			public void onHttpEvent(int what, Object msg, Object... extra)
			{
				if (what != HttpEvent.EVENT_ON_RESPONSE)
				{
					APP.showToast("网络异常，请稍后重试～");
					return;
				}
				try
				{
					JSONObject body = new JSONObject(String.valueOf(msg)).getJSONObject("body");
					if (body.optBoolean("hasUpdate"))
					{
						sNewVersion = body;
						APP.sendEmptyMessage(MSG_SHOW_UPDATE_DIALOG);
					}
					else
					{
						APP.showToast("已是最新版本");
					}
				}
				catch (Exception e)
				{
					APP.showToast("网络异常，请稍后重试～");
				}
			}
		}, null);
	}

	public static void showUpdateDialog(Activity activity)
	{
		final JSONObject version = sNewVersion;
		if (version == null || activity == null)
		{
			return;
		}
		APP.showDialog("发现新版本 " + version.optString("version"), version.optString("desc"), new IDefaultFooterListener()
		{
			@Override
			public void onEvent(int eventType, Object tag)
			{
				if (eventType == 11)
				{
					APP.openURLByBrowser(version.optString("url"));
				}
			}
		});
	}
}
