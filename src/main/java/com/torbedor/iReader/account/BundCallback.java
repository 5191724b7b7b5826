package com.torbedor.iReader.account;

/**
 * Result of a sign-in or binding with a third-party account.
 */
public interface BundCallback
{
	void onBundStart();

	void onBundComplete(boolean isSuccess, int type, String msg);

	void onBundCancel();
}
