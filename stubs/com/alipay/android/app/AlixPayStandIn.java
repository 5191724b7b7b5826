// Stand-in for the Alipay app's payment service: no payment can be made here, so every order is
// answered as cancelled by the user (result status 6001), and the registered callback hears
// payEnd(false, ...).
package com.alipay.android.app;

import android.os.RemoteException;

public class AlixPayStandIn extends IAlixPay.Stub
{
	public static final String RESULT_CANCELLED = "resultStatus={6001};memo={操作已经取消。};result={}";

	private IRemoteServiceCallback mCallback;

	@Override
	public String Pay(String orderInfo) throws RemoteException
	{
		if (mCallback != null) mCallback.payEnd(false, RESULT_CANCELLED);
		return RESULT_CANCELLED;
	}

	@Override
	public void registerCallback(IRemoteServiceCallback callback)
	{
		mCallback = callback;
	}

	@Override
	public void unregisterCallback(IRemoteServiceCallback callback)
	{
		if (mCallback == callback) mCallback = null;
	}
}
