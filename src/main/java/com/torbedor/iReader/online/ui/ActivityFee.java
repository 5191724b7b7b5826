package com.torbedor.iReader.online.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;

/**
 * The order page (VIP, chapters) of the server, shown in a web view.
 */
public class ActivityFee extends ActivityBase
{
	public static final String KEY_URL        = "url";
	public static final String KEY_FEE_TYPE   = "feeType";
	public static final String KEY_SHOW_VIDEO = "showVideoDialog";
	public static final String KEY_AUTO_TTS   = "needAutoTts";

	public static void startFeeActivity(Activity activity, String url, int feeType, boolean showVideoDialog, boolean needAutoTts, float percent, Bundle extras)
	{
		if (activity == null)
		{
			return;
		}
		Intent intent = new Intent(activity, ActivityFee.class);
		if (extras != null)
		{
			intent.putExtras(extras);
		}
		intent.putExtra(KEY_URL, url);
		intent.putExtra(KEY_FEE_TYPE, feeType);
		intent.putExtra(KEY_SHOW_VIDEO, showVideoDialog);
		intent.putExtra(KEY_AUTO_TTS, needAutoTts);
		activity.startActivity(intent);
	}

	public int getStartFrom()
	{
		return getIntent().getIntExtra("start_from", getIntent().getIntExtra(KEY_FEE_TYPE, -1));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		String url = getIntent().getStringExtra(KEY_URL);
		// The chapter orders (OrderDispatcher) hand the order page as feeUrl.
		webView.loadUrl(URL.appendURLParam(url != null ? url : getIntent().getStringExtra("feeUrl")));
	}
}
