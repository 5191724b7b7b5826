package com.torbedor.iReader.account;

import android.os.Bundle;

public interface AccountRequestCallback
{
	void onStart();

	void onComplete(boolean success, Bundle data);
}
