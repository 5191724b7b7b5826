package com.chaozh.iReader.ui.activity;

/**
 * The user's agreement to the privacy policy and the user agreement, kept where UserConsent reads
 * it.
 */
public class PrivacyAgreement
{
	public static void markAgreed()
	{
		UserConsent.setPrivacyAgreed(true);
	}
}
