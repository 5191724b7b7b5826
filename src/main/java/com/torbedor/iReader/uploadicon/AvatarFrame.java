package com.torbedor.iReader.uploadicon;

/**
 * The frame drawn round the user's avatar.
 */
public class AvatarFrame
{
	public String frameUrl;
}
