package com.torbedor.iReader.account;

import java.util.Map;

public class AccountParams
{
	public static void appendCommonParams(Map<String, String> params)
	{
		AccountUtil.addSignParams(params);
	}

	public static void fillCommonParams(Map<String, String> params)
	{
		AccountUtil.addSignParams(params);
	}
}
