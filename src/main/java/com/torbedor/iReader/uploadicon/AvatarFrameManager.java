package com.torbedor.iReader.uploadicon;

import com.torbedor.iReader.plugin.MineRely;

/**
 * Holds the user's avatar frame and the listener told when it has been loaded.
 */
public class AvatarFrameManager
{
	private static final AvatarFrameManager sInstance = new AvatarFrameManager();

	private AvatarFrame               mFrame;
	private MineRely.IRequestListener mListener;

	public static AvatarFrameManager getInstance()
	{
		return sInstance;
	}

	public void setRequestListener(MineRely.IRequestListener listener)
	{
		mListener = listener;
	}

	public AvatarFrame getAvatarFrame()
	{
		return mFrame;
	}
}
