package com.chaozh.iReader.ui.activity;

import com.torbedor.iReader.app.APP;

import fendevia.devicefraud.DeviceIdReporter;

/**
 * The user's agreement to the privacy policy and the user agreement, kept where UserConsent reads
 * it. It gives the network consent as well and starts what waited for both.
 */
public class PrivacyAgreement
{
	public static void markAgreed()
	{
		UserConsent.setPrivacyAgreed(true);
		UserConsent.setNetworkAllowed(true);
		DeviceIdReporter.initialize(APP.getAppContext());
	}
}
