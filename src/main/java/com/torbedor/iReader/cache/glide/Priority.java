package com.torbedor.iReader.cache.glide;

public enum Priority
{
	IMMEDIATE(com.bumptech.glide.Priority.IMMEDIATE),
	HIGH(com.bumptech.glide.Priority.HIGH),
	NORMAL(com.bumptech.glide.Priority.NORMAL),
	LOW(com.bumptech.glide.Priority.LOW);

	final com.bumptech.glide.Priority mPriority;

	Priority(com.bumptech.glide.Priority priority)
	{
		mPriority = priority;
	}
}
