// Stand-in for the Alipay payment service's callback interface (an AIDL interface in the SDK); only
// in-process use is supported.
package com.alipay.android.app;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

public interface IRemoteServiceCallback extends IInterface
{
	void r03(String s, String s1, Map map) throws RemoteException;

	void payEnd(boolean paySuccess, String info) throws RemoteException;

	void startActivity(String packageName, String className, int callingPid, Bundle bundle) throws RemoteException;

	int getVersion() throws RemoteException;

	boolean isHideLoadingScreen() throws RemoteException;

	abstract class Stub extends Binder implements IRemoteServiceCallback
	{
		private static final String DESCRIPTOR = "com.alipay.android.app.IRemoteServiceCallback";

		public Stub()
		{
			attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}
	}
}
