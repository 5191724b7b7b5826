/*
 * Stand-in for a UI component library that is not part of this program: EmptyUI as one centred
 * text ("加载中…", the none tip, or "加载失败，点击重试").
 */
package com.dj.api.component.ui;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class TextEmptyUI implements EmptyUI
{
	public static class Factory implements EmptyUI.Factory
	{
		@Override
		public EmptyUI create(ViewGroup container)
		{
			return new TextEmptyUI(container);
		}
	}

	private final TextView mText;
	private String mNoneTip = "";
	private Function1<EmptyUI, Unit> mOnErrorClick;
	private boolean mError;

	TextEmptyUI(ViewGroup container)
	{
		mText = new TextView(container.getContext());
		mText.setGravity(Gravity.CENTER);
		mText.setTextColor(0xFF666666);
		mText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mError && mOnErrorClick != null)
					mOnErrorClick.invoke(TextEmptyUI.this);
			}
		});
		container.addView(mText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private void show(String text, boolean error)
	{
		mError = error;
		mText.setText(text);
		mText.setVisibility(View.VISIBLE);
	}

	@Override
	public void setNoneTipText(String text)
	{
		mNoneTip = text;
	}

	@Override
	public void onLoading()
	{
		show("加载中…", false);
	}

	@Override
	public void onErrorClick(Function1<EmptyUI, Unit> onClick)
	{
		mOnErrorClick = onClick;
	}

	@Override
	public void onError()
	{
		show("加载失败，点击重试", true);
	}

	@Override
	public void onNone()
	{
		show(mNoneTip, false);
	}

	@Override
	public void hide()
	{
		mText.setVisibility(View.GONE);
	}
}
