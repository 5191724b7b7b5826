/*
 * Stand-in for a UI component library that is not part of this program: a loading / empty /
 * error state shown in a container, whose error state retries on a tap.
 */
package com.dj.api.component.ui;

import android.view.ViewGroup;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface EmptyUI
{
	interface Factory
	{
		EmptyUI create(ViewGroup container);
	}

	void setNoneTipText(String text);

	void onLoading();

	void onErrorClick(Function1<EmptyUI, Unit> onClick);

	void onError();

	void onNone();

	void hide();
}
