package com.torbedor.iReader.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.core.softUpdate.SoftUpdateManager;

/**
 * About the app: its name and version.
 */
public class ActivityAbout extends ActivityBase
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_version, SoftUpdateManager.getVersionName()));
	}
}
