package com.torbedor.iReader.account;

import android.os.Bundle;

public interface IAccountQueryCallback
{
	void onStart();

	void onComplete(boolean success, Bundle data);
}
