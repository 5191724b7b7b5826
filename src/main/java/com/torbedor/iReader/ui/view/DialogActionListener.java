package com.torbedor.iReader.ui.view;

import android.view.View;

/**
 * Button taps of the dialog content views.
 */
public interface DialogActionListener
{
	void onClickClose(View v);

	void onClickLeftBtn(View v);

	void onClickRightBtn(View v);
}
