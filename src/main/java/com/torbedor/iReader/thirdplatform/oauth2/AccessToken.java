package com.torbedor.iReader.thirdplatform.oauth2;

/**
 * An OAuth2 access token and the time (ms) it expires at.
 */
public class AccessToken
{
	private String mToken;
	private long mExpiresTime;

	public AccessToken(String token, long expiresTime)
	{
		mToken = token;
		mExpiresTime = expiresTime;
	}

	public String getToken()
	{
		return mToken;
	}

	public boolean isSessionValid()
	{
		return mToken != null && mToken.length() > 0 && System.currentTimeMillis() < mExpiresTime;
	}
}
