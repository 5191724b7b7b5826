package com.torbedor.iReader.ui.view.widget.dialog;

import android.content.DialogInterface;

public interface IDismissListener
{
	void onDismiss(DialogInterface dialog, Object extraInfo);
}
