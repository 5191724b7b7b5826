package com.torbedor.iReader.online.ui;

import android.os.Bundle;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.ui.fragment.WebFragment;

/**
 * The app's web page, over one WebFragment. Extras: "url", "hideRightIcon".
 */
public class ActivityWeb extends ActivityBase
{
	private WebFragment mWebFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		mWebFragment = WebFragment.newInstance(getIntent().getStringExtra("url"), true,
				getIntent().getBooleanExtra("hideRightIcon", false));
		getSupportFragmentManager().beginTransaction().replace(R.id.web_container, mWebFragment).commitNow();
	}

	public WebFragment getWebFragment()
	{
		return mWebFragment;
	}

	@Override
	public void onBackPressed()
	{
		if (getCoverFragmentManager().getTopFragment() == null && mWebFragment.onBackPress())
		{
			return;
		}
		super.onBackPressed();
	}
}
