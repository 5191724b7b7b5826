// Stand-in for the Umeng push SDK's setting callback.
package com.umeng.message.api;

public interface UPushSettingCallback
{
	void onSuccess();

	void onFailure(String code, String message);
}
