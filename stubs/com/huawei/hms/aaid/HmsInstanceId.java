// Stand-in for Huawei Mobile Services' push token source. Only Huawei and Honor devices
// (Build.MANUFACTURER) with an app id have the services; there getToken hands back a token made on
// the device and kept in its preferences, elsewhere it throws ApiException.
package com.huawei.hms.aaid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.huawei.hms.common.ApiException;

import java.util.UUID;

public class HmsInstanceId
{
	private final Context mContext;

	private HmsInstanceId(Context context)
	{
		mContext = context.getApplicationContext();
	}

	public static HmsInstanceId getInstance(Context context)
	{
		return new HmsInstanceId(context);
	}

	public String getToken(String appId, String scope) throws ApiException
	{
		String m = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
		if (!m.equals("huawei") && !m.equals("honor"))
		{
			throw new ApiException(907135000, "HMS Core not available");
		}
		if (TextUtils.isEmpty(appId))
		{
			throw new ApiException(907135702, "no app id");
		}
		SharedPreferences sp = mContext.getSharedPreferences("hms_push", Context.MODE_PRIVATE);
		String token = sp.getString(appId + scope, null);
		if (token == null)
		{
			token = "HMS_" + UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString(appId + scope, token).apply();
		}
		return token;
	}
}
