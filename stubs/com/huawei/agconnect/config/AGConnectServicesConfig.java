// Stand-in for Huawei AppGallery Connect's configuration reader: it reads "a/b" paths from the
// app's assets/agconnect-services.json; a missing file or path gives null.
package com.huawei.agconnect.config;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class AGConnectServicesConfig
{
	private JSONObject mJson;

	private AGConnectServicesConfig(JSONObject json)
	{
		mJson = json;
	}

	public static AGConnectServicesConfig fromContext(Context context)
	{
		JSONObject json = null;
		try
		{
			InputStream in = context.getAssets().open("agconnect-services.json");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
			in.close();
			json = new JSONObject(out.toString("UTF-8"));
		}
		catch (Exception e)
		{
		}
		return new AGConnectServicesConfig(json);
	}

	public String getString(String path)
	{
		Object node = mJson;
		for (String part : path.split("/"))
		{
			if (!(node instanceof JSONObject)) return null;
			node = ((JSONObject) node).opt(part);
		}
		return node == null || node instanceof JSONObject ? null : String.valueOf(node);
	}
}
