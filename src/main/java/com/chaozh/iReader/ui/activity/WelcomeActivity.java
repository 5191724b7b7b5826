package com.chaozh.iReader.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.chaozh.iReaderFree.R;

/**
 * The splash: shown when the app comes back after a long stay in the background
 * (APP.onHotLauncher), then closes and leaves the screen it covered.
 */
public class WelcomeActivity extends Activity
{
	public static final String KEY_HOT_LAUNCH = "hot_launch";
	public static final long SPLASH_DURATION = 1500;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mSplashFinished;

	private final Runnable mFinishSplash = new Runnable()
	{
		@Override
		public void run()
		{
			mSplashFinished = true;
			finish();
		}
	};

	public static void startHot(Activity from)
	{
		Intent intent = new Intent(from, WelcomeActivity.class);
		intent.putExtra(KEY_HOT_LAUNCH, true);
		from.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_activity);
		mHandler.postDelayed(mFinishSplash, SPLASH_DURATION);
	}

	@Override
	protected void onDestroy()
	{
		mHandler.removeCallbacks(mFinishSplash);
		mSplashFinished = true;
		super.onDestroy();
	}

	public boolean isSplashFinished()
	{
		return mSplashFinished;
	}
}
