package com.torbedor.iReader.bookLibrary.model;

/**
 * A user's bookstore channels: the channels chosen (myChannel) and the others (moreChannel), each
 * a JSON array of names.
 */
public class ChannelModel
{
	public String myChannel;
	public String moreChannel;
	public String activity;
	public String actDel;
	public String preferenceKey;
	public String navList;
	public long   timestamp;
}
