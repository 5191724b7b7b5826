package com.torbedor.iReader.account;

import java.util.Map;

public class AccountParamHelper
{
	public static void appendParams(Map<String, String> params)
	{
		AccountUtil.addSignParams(params);
	}
}
