package com.torbedor.iReader.account;

/**
 * Callbacks for a third-party sign-in.
 */
public class BindOptions
{
	BundCallback           mBundCallback;
	IAccountChangeCallback mAccountChangeCallback;

	public void setBundCallback(BundCallback callback)
	{
		mBundCallback = callback;
	}

	public void setAccountChangeCallback(IAccountChangeCallback callback)
	{
		mAccountChangeCallback = callback;
	}
}
