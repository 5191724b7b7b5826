package com.torbedor.iReader.theme.listener;

/**
 * Implemented by views that redraw their themed colours and drawables when day/night mode changes.
 */
public interface OnThemeChangedListener
{
	void onThemeChanged(boolean isDay);
}
