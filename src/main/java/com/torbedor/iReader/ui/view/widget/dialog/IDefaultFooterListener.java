package com.torbedor.iReader.ui.view.widget.dialog;

/**
 * Result of an alert dialog. which is 11 for the confirm button, 12 for the cancel button, 13 for
 * a third button, and 1 when the dialog was closed without a button (back key, outside touch).
 */
public interface IDefaultFooterListener
{
	void onEvent(int which, Object data);
}
