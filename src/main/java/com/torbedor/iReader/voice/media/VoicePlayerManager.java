package com.torbedor.iReader.voice.media;

import com.torbedor.iReader.voice.entity.ChapterBean;

/**
 * The audio player as the listening-time dialogs see it: VoicePlayer's current chapter.
 */
public class VoicePlayerManager
{
	private static final VoicePlayerManager INSTANCE = new VoicePlayerManager();

	public static VoicePlayerManager getInstance()
	{
		return INSTANCE;
	}

	public ChapterBean getCurrentChapter()
	{
		return VoicePlayer.getInstance().getCurrentChapter();
	}
}
