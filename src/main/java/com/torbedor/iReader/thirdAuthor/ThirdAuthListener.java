package com.torbedor.iReader.thirdAuthor;

/**
 * Result of a third-party authorization: type is the outcome (see ThirdLogin.AUTH_CANCEL), data
 * is null unless it succeeded.
 */
public interface ThirdAuthListener
{
	void onAuthResult(String platform, int type, ThirdAuthData data, String msg);
}
