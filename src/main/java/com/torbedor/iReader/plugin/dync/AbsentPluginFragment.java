package com.torbedor.iReader.plugin.dync;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * The page a plugin URL opens: plugins are not part of this program, so it says which one was
 * asked for.
 */
public class AbsentPluginFragment extends BaseFragment
{
	private static final String KEY_URL = "url";

	public static AbsentPluginFragment newInstance(String url)
	{
		AbsentPluginFragment fragment = new AbsentPluginFragment();
		Bundle args = new Bundle();
		args.putString(KEY_URL, url);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		TextView text = new TextView(getContext());
		text.setGravity(Gravity.CENTER);
		text.setBackgroundColor(0xFFFFFFFF);
		text.setText(getString(R.string.plugin_absent, getArguments().getString(KEY_URL)));
		return text;
	}
}
