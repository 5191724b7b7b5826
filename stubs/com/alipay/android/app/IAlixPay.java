// Stand-in for the Alipay payment service's interface (an AIDL interface in the SDK); only
// in-process binders are supported. AlixPayStandIn is the service side that answers.
package com.alipay.android.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IAlixPay extends IInterface
{
	String Pay(String orderInfo) throws RemoteException;

	void registerCallback(IRemoteServiceCallback callback) throws RemoteException;

	void unregisterCallback(IRemoteServiceCallback callback) throws RemoteException;

	abstract class Stub extends Binder implements IAlixPay
	{
		private static final String DESCRIPTOR = "com.alipay.android.app.IAlixPay";

		public Stub()
		{
			attachInterface(this, DESCRIPTOR);
		}

		public static IAlixPay asInterface(IBinder binder)
		{
			if (binder == null) return null;
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IAlixPay) return (IAlixPay) local;
			throw new IllegalArgumentException("remote Alipay service not supported by the stand-in");
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}
	}
}
