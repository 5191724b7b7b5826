/*
 * Stand-in for the app's ad module bridge: a command channel to the ad module.
 */
package com.torbedor.iReader.module.proxy;

import android.os.Bundle;

import com.torbedor.iReader.module.idriver.Callback;

public interface Proxy
{
	Bundle transact(Bundle bundle, Callback callback);
}
