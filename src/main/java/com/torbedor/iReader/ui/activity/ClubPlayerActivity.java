package com.torbedor.iReader.ui.activity;

import com.torbedor.iReader.app.ui.ActivityBase;

/**
 * The audio player's host screen. The player itself is the bookstore plugin's ClubPlayerFragment,
 * which is not part of this program; callers build its extras on an Intent for this class.
 */
public class ClubPlayerActivity extends ActivityBase
{
}
