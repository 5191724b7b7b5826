package com.torbedor.app.tech.trace;

/**
 * The request tracing's settings from the server: whether traces are sent, and how many are kept
 * for later (compensation) while they can't be.
 */
public class SlsConfig
{
	public boolean enable;
	public int maxCompensationSize;
}
