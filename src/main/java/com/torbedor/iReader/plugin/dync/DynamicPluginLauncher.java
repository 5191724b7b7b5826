package com.torbedor.iReader.plugin.dync;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.online.ui.ActivityWeb;
import com.torbedor.iReader.ui.fragment.ClearCacheFragment;
import com.torbedor.iReader.ui.fragment.LoginForgetpwdFragment;
import com.torbedor.iReader.ui.fragment.LoginFragment;
import com.torbedor.iReader.ui.fragment.LoginSetpwdFragment;
import com.torbedor.iReader.ui.fragment.MessageFragment;
import com.torbedor.iReader.ui.fragment.MessageListFragment;
import com.torbedor.iReader.read.history.ui.ReadHistoryFragment;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

import fendevia.plugin.GroupDetailPlugin;
import fendevia.plugin.PluginRouteBase;
import fendevia.plugin.WebFragmentRoute;
import fendevia.webdiff.BookDetailUrlHandler;
import fendevia.webdiff.PluginUrlHandler;
import fendevia.webdiff.WebDiffConfig;
import fendevia.webdiff.WebDiffGroupConfig;
import fendevia.webdiff.WebDiffPluginBase;

/**
 * The router. "page://main/&lt;SimpleName&gt;" opens the app's screen of that name: an activity by
 * Intent, a BaseFragment on the current ActivityBase's cover stack. http(s) URLs open a web page.
 * "plugin://&lt;name&gt;/..." names a plugin that is not part of this program: a stand-in page
 * says so. Query parameters of a page URL go into the screen's arguments.
 */
public class DynamicPluginLauncher
{
	public static final String PAGE_MAIN = "page://main/";
	public static final String PLUGIN = "plugin://";

	private static final HashMap<String, Class<?>> PAGES = new HashMap<>();

	static
	{
		register(ClearCacheFragment.class);
		register(com.torbedor.iReader.cloud3.ui.CloudFragment.class);
		register(com.torbedor.iReader.cloud3.ui.BookNoteListFragment.class);
		register(com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT.class);
		register(com.torbedor.iReader.bookshelf.ui.PriceRemindFragment.class);
		register(com.torbedor.iReader.bookshelf.ui.SubscribeListFragment.class);
		register(com.torbedor.iReader.local.filelocal.LocalBookFragment.class);
		register(com.torbedor.iReader.ui.fragment.WifiSendlistFragment.class);
		register(ReadHistoryFragment.class);
		register(WebFragment.class);
		register(MessageFragment.class);
		register(MessageListFragment.class);
		register(LoginFragment.class);
		register(LoginForgetpwdFragment.class);
		register(LoginSetpwdFragment.class);
		register(com.torbedor.iReader.setting.ui.FragmentSetting.class);
		register(com.torbedor.iReader.ui.activity.ActivityAbout.class);
		register(ActivityWeb.class);
		register(ClubPlayerActivity.class);
		register(com.torbedor.iReader.batch.ui.DownloadFragment.class);
		register(com.torbedor.iReader.batch.ui.DownloadDetailFragment.class);
		register(com.torbedor.iReader.batch.ui.SelectionsFragment.class);
		register(com.torbedor.iReader.read.TtsNew.ui.fragment.TTSPlayerFragment.class);
	}

	private static void register(Class<?> page)
	{
		PAGES.put(page.getSimpleName(), page);
	}

	public static String buildFragmentUrl(String simpleName)
	{
		return PAGE_MAIN + simpleName;
	}

	public static String buildPluginUrl(String simpleName)
	{
		return PAGE_MAIN + simpleName;
	}

	public static String getPluginPath(String pluginName)
	{
		return PLUGIN + pluginName;
	}

	/**
	 * The screen class a page URL names, or null.
	 */
	public static Class<?> resolve(String url)
	{
		if (url == null || !url.startsWith(PAGE_MAIN)) return null;
		String name = url.substring(PAGE_MAIN.length());
		int end = name.indexOf('?');
		if (end >= 0) name = name.substring(0, end);
		return PAGES.get(name);
	}

	private static final PluginUrlHandler[] URL_HANDLERS = {new BookDetailUrlHandler()};
	private static final WebDiffPluginBase[] WEB_DIFF_PLUGINS = {new WebDiffGroupConfig(), new WebDiffConfig()};
	private static final PluginRouteBase[] PLUGIN_ROUTES = {new GroupDetailPlugin(), new WebFragmentRoute()};

	/**
	 * The page that a plugin shows for a web address, or null: the app's own page of that name
	 * when it has one, else the plugin's. The page's extra JSON goes into args.
	 */
	static String routeWebUrl(String url, Bundle args)
	{
		Uri uri = Uri.parse(url);
		String[] info = null;
		for (PluginUrlHandler h : URL_HANDLERS)
		{
			int type = h.matchType(url, uri);
			if (info == null && type > 0) info = h.buildPluginParams(url, uri, type);
		}
		for (WebDiffPluginBase p : WEB_DIFF_PLUGINS)
		{
			int type = p.matchUrl(url, uri);
			if (info == null && type > 0) info = p.getFragmentParams(url, uri, type);
		}
		for (PluginRouteBase r : PLUGIN_ROUTES)
		{
			int type = r.getFragmentType(url, uri);
			if (info == null && type > 0)
			{
				info = r.getFragmentInfo(url, uri, type);
				Bundle routeArgs = r.getFragmentArguments(url, uri, new Bundle(), type);
				if (routeArgs != null) args.putAll(routeArgs);
			}
		}
		if (info == null) return null;
		try
		{
			JSONObject extra = new JSONObject(TextUtils.isEmpty(info[3]) ? "{}" : info[3]);
			for (Iterator<String> keys = extra.keys(); keys.hasNext(); )
			{
				String key = keys.next();
				args.putString(key, extra.optString(key));
			}
		}
		catch (Exception e)
		{
		}
		String page = info[2].substring(info[2].lastIndexOf('.') + 1);
		return resolve(PAGE_MAIN + page) != null ? PAGE_MAIN + page : PLUGIN + info[0] + "/" + page;
	}

	public static boolean startActivityOrFragment(Activity activity, String url, Bundle bundle)
	{
		if (activity == null || TextUtils.isEmpty(url)) return false;
		if (url.startsWith("http://") || url.startsWith("https://"))
		{
			Bundle pluginArgs = bundle == null ? new Bundle() : new Bundle(bundle);
			String pluginPage = routeWebUrl(url, pluginArgs);
			if (pluginPage != null)
			{
				return startActivityOrFragment(activity, pluginPage, pluginArgs);
			}
			return openWebPage(activity, url, bundle, -1, false);
		}
		if (url.startsWith(PLUGIN))
		{
			return startFragment(activity, AbsentPluginFragment.newInstance(url));
		}
		Class<?> page = resolve(url);
		if (page == null) return false;
		Bundle args = bundle == null ? new Bundle() : new Bundle(bundle);
		Uri uri = Uri.parse(url);
		for (String key : uri.getQueryParameterNames())
		{
			args.putString(key, uri.getQueryParameter(key));
		}
		if (Activity.class.isAssignableFrom(page))
		{
			Intent intent = new Intent(activity, page);
			intent.putExtras(args);
			activity.startActivity(intent);
			return true;
		}
		try
		{
			BaseFragment fragment = (BaseFragment) page.newInstance();
			fragment.setArguments(args);
			return startFragment(activity, fragment);
		}
		catch (Exception e)
		{
			return false;
		}
	}

	private static boolean startFragment(Activity activity, BaseFragment fragment)
	{
		if (!(activity instanceof ActivityBase)) return false;
		((ActivityBase) activity).getCoverFragmentManager().startFragment(fragment);
		return true;
	}

	public static boolean startFragment(Activity activity, String url, Bundle bundle)
	{
		return startActivityOrFragment(activity, url, bundle);
	}

	public static boolean startPlugin(Activity activity, String url, Bundle bundle)
	{
		return startActivityOrFragment(activity, url, bundle);
	}

	public static boolean launch(Activity activity, String url, Bundle bundle)
	{
		return startActivityOrFragment(activity, url, bundle);
	}

	public static boolean openPage(Activity activity, String url, Bundle bundle)
	{
		return startActivityOrFragment(activity, url, bundle);
	}

	public static boolean openWebPage(Activity activity, String url, Bundle bundle, int requestCode, boolean hideRightIcon)
	{
		if (activity == null || TextUtils.isEmpty(url)) return false;
		Intent intent = new Intent(activity, ActivityWeb.class);
		if (bundle != null) intent.putExtras(bundle);
		intent.putExtra("url", url);
		intent.putExtra("hideRightIcon", hideRightIcon);
		if (requestCode >= 0)
		{
			activity.startActivityForResult(intent, requestCode);
		}
		else
		{
			activity.startActivity(intent);
		}
		return true;
	}
}
