package com.chaozh.iReader.ui.activity;

import com.torbedor.iReader.DB.SPHelper;

/**
 * The user's consents: to network use and to the privacy policy. Both are off until given.
 */
public class UserConsent
{
	private static final String KEY_NETWORK = "user_consent_network";
	private static final String KEY_PRIVACY = "user_consent_privacy";

	public static boolean isNetworkAllowed()
	{
		return SPHelper.getInstance().getBoolean(KEY_NETWORK, false);
	}

	public static boolean isPrivacyAgreed()
	{
		return SPHelper.getInstance().getBoolean(KEY_PRIVACY, false);
	}

	public static void setNetworkAllowed(boolean allowed)
	{
		SPHelper.getInstance().setBoolean(KEY_NETWORK, allowed);
	}

	public static void setPrivacyAgreed(boolean agreed)
	{
		SPHelper.getInstance().setBoolean(KEY_PRIVACY, agreed);
	}
}
