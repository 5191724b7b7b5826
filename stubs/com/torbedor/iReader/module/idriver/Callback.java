/*
 * Stand-in for the app's ad module bridge: the reply of an ad command.
 */
package com.torbedor.iReader.module.idriver;

import android.os.Bundle;

public interface Callback
{
	void onReply(Bundle bundle, Object... args);
}
