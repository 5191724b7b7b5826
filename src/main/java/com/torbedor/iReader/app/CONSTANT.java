package com.torbedor.iReader.app;

public class CONSTANT
{
	// Bundle keys for opening the TTS player.
	public static final String TTS_VOICE_FIX_KEY = "tts_voice_fix_key";
	public static final String TTS_NEED_SYNCHRO_SERVER_READPOS = "tts_need_synchro_server_readpos";
	public static final String TTS_OPEN_TIME_STAMP = "tts_open_time_stamp";
	public static final String TTS_OPEN_IS_FIRST = "tts_open_is_first";

	// showUserType of a menu banner meant for users without VIP.
	public static final String VALUE_NOVIP = "novip";
}
