package com.torbedor.iReader.thirdAuthor;

/**
 * What a platform hands back after authorizing: the user's id there and the access token.
 */
public class ThirdAuthData
{
	public String uid;
	public String token;
}
